/*
 * Checks that NativeLibLoader loads the engine's libraries and tells a listener registered before
 * any load exactly once, with no error. Because the listener is queued before GameActivity is
 * created, it runs while the activity's progress bar is still visible; once the main looper idles,
 * the bar is gone.
 */
package com.quanevo.bfg.placeholder

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import com.quanevo.cc5.R
import com.quanevo.common.NativeLibLoadListener
import com.quanevo.common.NativeLibLoader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** On its own, so that the libraries load here for the first time in this JVM. */
@RunWith(RobolectricTestRunner::class)
class NativeLibLoaderTest {
    @Test
    fun librariesLoadAndAQueuedListenerHearsOnce() {
        var loaded = 0
        var errors = 0
        // -1 means "never set", since it matches none of View's visibility values.
        var progressWhileLoading = -1
        // Queued ahead of GameActivity's own listener, so it hears before the progress bar hides.
        NativeLibLoader.runOnLibraryReady(object : NativeLibLoadListener {
            override fun onLibraryLoaded() {
                loaded++
                progressWhileLoading = GameActivity.getGameActivity().findViewById<ProgressBar>(R.id.progress_bar).visibility
            }

            override fun onLibraryError(error: UnsatisfiedLinkError) {
                errors++
            }
        })
        // Only create is run, so the listener sees the activity before it resumes.
        val activity = Robolectric.buildActivity(GameActivity::class.java).create().get()

        waitUntil("the libraries") { loaded > 0 }
        // Idling lets the activity's own listener, queued after the test's, hide the progress bar.
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one call shows the listener is not called again.
        assertEquals(1, loaded)
        assertEquals(0, errors)
        assertEquals(View.VISIBLE, progressWhileLoading)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progress_bar).visibility)
    }
}
