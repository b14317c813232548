/*
 * Checks that SharedStorage keeps values in this app's SharedStorageProvider and, once its cached
 * instance is dropped, reads them back along with the records of a sibling package. The test gives
 * this app and the sibling the same signature and registers the sibling's provider under
 * "<package>.SharedStorageProvider". Each complete read is marked by a "finish" call logged for
 * the engine, and the test counts these to know when a read has ended.
 */
package com.quanevo.bfg.placeholder

import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.quanevo.bfg.placeholder.sharedStorage.SharedStorage
import com.quanevo.bfg.placeholder.sharedStorage.SharedStorageProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharedStorageTest {
    /** A sibling app's provider, outside this app: its records as value, updated, key. */
    class SiblingProvider : ReadOnlyProvider() {
        /**
         * Its columns are in the order value, updated, key, and the sibling's row for "shared"
         * carries the larger updated number of its two rows.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("value", "updated", "key")).apply {
                addRow(arrayOf("theirs", "9999999999", "shared"))
                addRow(arrayOf("sibling", "1000000000", "sibling_key"))
            }
    }

    @Test
    fun valuesAreKeptInTheProviderAndReadBackFromEveryApp() {
        val app = RuntimeEnvironment.getApplication()
        val sibling = "com.quanevo.sibling"
        val authority = "$sibling.SharedStorageProvider"
        val signature = arrayOf(Signature("0a0b"))
        // Changes this app's own package entry in place, so both packages report the same
        // signature.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = signature
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = sibling
            signatures = signature
            providers = arrayOf(ProviderInfo().also { it.authority = authority; it.packageName = sibling; it.name = "Provider" })
        })
        Robolectric.setupContentProvider(SiblingProvider::class.java, authority)
        val activity = startGame().get()

        // The value reads back at once, while the record reaches the provider later, hence the
        // wait below.
        SharedStorage.setValue(activity, "level", "7")
        assertEquals("7", SharedStorage.getValue(activity, "level"))
        assertTrue(SharedStorage.hasKey(activity, "level"))
        waitUntil("the record in the provider") {
            // Column 0 is the value and column 2 the key in this app's provider.
            app.contentResolver.query(SharedStorageProvider.staticFields.CONTENT_URI, null, null, null, null)!!.use {
                it.moveToFirst() && it.getString(0) == "7" && it.getString(2) == "level"
            }
        }
        waitUntil("the engine's finish") { "finish" in engineCalls() }

        // With the singleton gone, the next call builds a new instance that reads every provider
        // again, which the second "finish" marks.
        forget(SharedStorage::class.java, "m_instance")
        SharedStorage.setValue(activity, "shared", "mine")
        waitUntil("a fresh read of every provider") { engineCalls().count { it == "finish" } == 2 }
        assertEquals("7", SharedStorage.getValue(activity, "level"))
        assertEquals("sibling", SharedStorage.getValue(activity, "sibling_key"))
        // The sibling's "theirs" is expected even though this app has just written "mine" under
        // the same key.
        assertEquals("theirs", SharedStorage.getValue(activity, "shared"))
    }
}
