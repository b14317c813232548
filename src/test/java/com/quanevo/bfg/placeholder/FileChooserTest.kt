package com.quanevo.bfg.placeholder

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.zoho.desk.filechooser.ZDFileChooserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileChooserTest {
    /** The device's media store: every file in one table, each collection a slice of it. */
    class MediaProvider : ReadOnlyProvider() {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database, so every provider instance
         * starts with the same four rows: two images, one PDF and one MP3.
         */
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, mime_type TEXT, date_added INTEGER)")
            execSQL("INSERT INTO files VALUES (1, 'cat.jpg', 'image/jpeg', 3), (2, 'dog.png', 'image/png', 2), " +
                "(3, 'report.pdf', 'application/pdf', 1), (4, 'song.mp3', 'audio/mpeg', 4)")
        }

        /**
         * Builds the WHERE clause from the collection in the URI plus the caller's selection. For
         * ".../images/..." with selection s, it gives "(mime_type LIKE 'image/%') AND (s)". A
         * segment such as "file" adds no filter, and an empty clause becomes null, so every row
         * matches. Projection, arguments and sort order pass through unchanged.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            // Needs a URI with at least two path segments; the second one picks the collection.
            val collection = mapOf("images" to "image/%", "video" to "video/%", "audio" to "audio/%")[uri.pathSegments[1]]
            val where = listOfNotNull(collection?.let { "mime_type LIKE '$it'" }, s).joinToString(" AND ") { "($it)" }
            return db.query("files", p, where.ifEmpty { null }, a, null, null, o)
        }
    }

    /**
     * Permission is granted unless the test asks otherwise, so the chooser can query at once.
     */
    private fun choose(intent: Intent, granted: Boolean = true): ZDFileChooserActivity {
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        return Robolectric.buildActivity(ZDFileChooserActivity::class.java, intent).setup().get()
    }

    private fun chooserIntent() = Intent(RuntimeEnvironment.getApplication(), ZDFileChooserActivity::class.java)

    /**
     * The !! throws if the view model has not published a list yet, so an empty result shows up as
     * an empty list, not null.
     */
    private fun ZDFileChooserActivity.names() = viewModel.mediaData.value!!.map { it.name }

    @Test
    fun imagesShowAsAGridAndATapReturnsTheChosenUri() {
        val payLoad = Bundle().apply { putString("ticket", "42") }
        val chooser = choose(chooserIntent().setType("image/*").putExtra("payLoad", payLoad))
        // The MIME-type filter for images leaves out the PDF and MP3 rows.
        assertEquals(listOf("cat.jpg", "dog.png"), chooser.names())
        assertEquals(3, (chooser.recyclerView.layoutManager as GridLayoutManager).spanCount)
        assertEquals("Select a file", chooser.titleView.text.toString())

        val row = chooser.adapter.createViewHolder(chooser.recyclerView, 0)
        chooser.adapter.bindViewHolder(row, 1)
        assertEquals("dog.png", (row.itemView as TextView).text.toString())
        row.itemView.performClick()
        assertTrue(chooser.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        val result = shadowOf(chooser).resultIntent
        assertEquals("content://media/external/file/2", result.getStringExtra("uri"))
        // getParcelableExtra with only a key is deprecated on newer APIs, hence the suppression.
        @Suppress("DEPRECATION")
        assertEquals("42", result.getParcelableExtra<Bundle>("payLoad")!!.getString("ticket"))
    }

    @Test
    fun mimeTypesKeepOnlyThoseTypesInAListUnderTheGivenTitle() {
        val chooser = choose(chooserIntent().setType("*/*")
            .putExtra("MIME_TYPES", arrayListOf("application/pdf")).putExtra("title", "Attach a report"))
        assertEquals(listOf("report.pdf"), chooser.names())
        // A list that is not only images is not laid out as a grid.
        assertFalse(chooser.recyclerView.layoutManager is GridLayoutManager)
        assertEquals("Attach a report", chooser.titleView.text.toString())
    }

    @Test
    fun aDeniedPermissionOpensTheAppSettingsAndFinishes() {
        val chooser = choose(chooserIntent().setType("image/*"), granted = false)
        // Delivers a denied result directly, as the system would after the prompt.
        chooser.onRequestPermissionsResult(55, arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(chooser).nextStartedActivity.action)
        assertTrue(chooser.isFinishing)
        // The denial leaves the view model with an empty list, not null, since names would throw
        // on null.
        assertTrue(chooser.names().isEmpty())
    }
}
