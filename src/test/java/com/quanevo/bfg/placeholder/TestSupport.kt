/*
 * Holds the tests' shared tools: a wait that keeps the main looper running, a game launch that
 * waits for the native libraries, access to Robolectric's log by tag, reflection that clears
 * static singletons, and a base for content providers that are only read.
 */
package com.quanevo.bfg.placeholder

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import com.quanevo.common.NativeLibLoader
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** Runs the main looper until the condition holds, for up to ten seconds unless told otherwise. */
fun waitUntil(what: String, seconds: Int = 10, condition: () -> Boolean) {
    // A failed wait throws IllegalStateException from check, naming what was awaited; a condition
    // already true returns without idling.
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
        // Idling runs work posted to the main thread, and the short sleep gives background threads
        // time between checks.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Launches GameActivity as Android does and waits for the engine's libraries. */
fun startGame(installer: String? = null): ActivityController<GameActivity> {
    val app = RuntimeEnvironment.getApplication()
    @Suppress("DEPRECATION")
    app.packageManager.setInstallerPackageName(app.packageName, installer)
    val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
    waitUntil("the engine's libraries") { NativeLibLoader.isNativeLibLoaded() }
    return controller
}

/** What the engine stand-in has been told. */
fun engineCalls(): List<String> = logs("gamecore")

/**
 * Returns the message of each entry logged under the tag, in logging order.
 */
fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

/** Drops a singleton held in a static field, as a restarted process would. */
fun forget(owner: Class<*>, field: String) {
    // The field must be static and declared on that exact class; otherwise getDeclaredField throws
    // NoSuchFieldException.
    owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
}

/** Another app's provider that is only read from. */
abstract class ReadOnlyProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Writes are ignored: insert gives no URI, and update and delete report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null
}
