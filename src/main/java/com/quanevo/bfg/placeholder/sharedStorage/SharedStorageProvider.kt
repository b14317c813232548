/*
 * Serves a single SQLite table through a ContentProvider. Selection, arguments and sort order go
 * straight to SQLiteDatabase, so callers filter with ordinary SQL on the column names in dbFields.
 * The uri is never matched: every uri reaches the same table. The helper is created in onCreate,
 * and the database file opens on the first read or write.
 */
package com.quanevo.bfg.placeholder.sharedStorage

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import com.quanevo.cc5.BuildConfig

/**
 * This app's share of the storage that the maker's apps read from each other: one table of key,
 * value and update time. The manifest opens it to apps signed with the same certificate.
 */
class SharedStorageProvider : ContentProvider() {
    private lateinit var database: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        // The context is attached before onCreate, so it is present here; returning true reports
        // that the provider loaded.
        database = Database(context!!)
        return true
    }

    /**
     * Without a projection the columns come in the order SharedStorage reads them: value,
     * updated, key.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor = database.readableDatabase.query(
        TABLE, projection ?: arrayOf(dbFields._value, dbFields._updated, dbFields._key),
        selection, selectionArgs, null, null, sortOrder
    )

    /**
     * A record replaces the one stored under the same key.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Because _key is the primary key, CONFLICT_REPLACE deletes the old row and inserts a new
        // one, which gets a new row id, and any column missing from values becomes null. For
        // example, inserting key a with value 1, then key a with only value 2, leaves _updated
        // null.
        val id = database.writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        // A failed insert returns -1, which becomes a null uri.
        return if (id < 0) null else ContentUris.withAppendedId(uri, id)
    }

    /**
     * Returns how many rows changed; a null selection updates every row.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        database.writableDatabase.update(TABLE, values, selection, selectionArgs)

    /**
     * Returns how many rows went; a null selection deletes every row.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        database.writableDatabase.delete(TABLE, selection, selectionArgs)

    override fun getType(uri: Uri): String? = null

    /**
     * The schema is at version 1 and onUpgrade does nothing, so raising the version keeps the
     * existing table unchanged.
     */
    private class Database(context: Context) : SQLiteOpenHelper(context, "shared_storage.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // The _key primary key is what turns insert into a replace; all three columns are
            // text, so update times are stored as strings.
            db.execSQL(
                "CREATE TABLE $TABLE (${dbFields._key} TEXT PRIMARY KEY, ${dbFields._value} TEXT, " +
                    "${dbFields._updated} TEXT)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    object dbFields {
        const val _key = "_key"
        const val _value = "_value"
        const val _updated = "_updated"
    }

    companion object staticFields {
        private const val TABLE = "records"
        /**
         * The authority joins the application id with the provider name, and CONTENT_URI addresses
         * the records table under it.
         */
        const val AUTHORITY = BuildConfig.APPLICATION_ID + ".SharedStorageProvider"
        val CONTENT_STR = fullContentPathFromAuthority(AUTHORITY)
        val CONTENT_URI: Uri = Uri.parse(CONTENT_STR)

        /**
         * Builds the table's uri for any authority, so another app's provider is reached by
         * passing that app's authority.
         */
        fun fullContentPathFromAuthority(authority: String) = "content://$authority/$TABLE"
    }
}
