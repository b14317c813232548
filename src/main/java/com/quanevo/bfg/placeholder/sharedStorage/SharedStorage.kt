/*
 * Keeps an in-memory key/value map that merges records read from this app's content provider and
 * from matching providers in other installed apps signed with the same certificate. The first
 * static call creates the single instance and starts an IO upload that queries every provider; the
 * native finish() runs once all of those queries end. Reads serve whatever has been merged so far.
 * setValue writes to the map at once and inserts into this app's own provider on a background
 * coroutine, guarded by a shared mutex.
 */
package com.quanevo.bfg.placeholder.sharedStorage

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.core.net.toUri
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

class SharedStorage(activity: Activity) {
    /**
     * Key to record; the map is synchronized, and merges also lock it so that the check-then-put
     * in parseProviderRecords is one step.
     */
    private val m_allSharedStorageRecords: MutableMap<String, SharedStorageRecord> = Collections.synchronizedMap(mutableMapOf())
    /**
     * Reads one provider's rows and keeps, per key, the record whose m_updated text compares
     * greater as a string, so a row never replaces an equal timestamp.
     */
    suspend fun parseProviderRecords(activity: Activity, crtUri: Uri){
        val records = staticMethods.getAllDBRecords(activity, crtUri)
        for (record in records.entries) synchronized(m_allSharedStorageRecords) {
            if (!m_allSharedStorageRecords.containsKey(record.key)){
                m_allSharedStorageRecords[record.key] = record.value
            } else {
                val existing = m_allSharedStorageRecords[record.key]
                if (existing != null && existing.m_updated < record.value.m_updated) {
                    m_allSharedStorageRecords[record.key] = record.value
                }
            }
        }
    }

    /**
     * Each provider gets its own job in a new IO scope rather than a child of coroutineScope, so
     * this returns before parsing ends. invokeOnCompletion also fires on failure or cancellation,
     * so the counter reaches providers.size either way. With 3 providers, the third completion
     * calls finish() once. The list always holds this app's own URI, so it is never empty.
     */
    suspend fun upload(activity: Activity){
        coroutineScope {
            val providers = staticMethods.getSharedStorageContentProviders(activity)
            val counter = AtomicInteger(0)
            for (provider in providers) {
                val crtUri:Uri = provider.toUri()
                CoroutineScope(Dispatchers.IO).launch {
                    parseProviderRecords(activity, crtUri)
                }.also {job ->
                    job.invokeOnCompletion {
                        if (counter.incrementAndGet() == providers.size){
                            Log.d("SharedStorage", "All records uploading completed")
                            staticMethods.finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * m_updated holds whole seconds as decimal text, as written by setValue or read from a
     * provider row.
     */
    class SharedStorageRecord() {
        var m_value: String = ""
        var m_updated: String = ""
    }

    companion object staticMethods {
        @Volatile
        private var m_instance: SharedStorage? = null
        private val mutex = Mutex()
        val TAG: String? = SharedStorage::class.simpleName

        private fun getInstance(activity: Activity):SharedStorage {
            return m_instance ?: synchronized(SharedStorage::class){
                if (m_instance==null){
                    m_instance = SharedStorage(activity)
                    CoroutineScope(Dispatchers.IO).launch {
                        m_instance?.upload(activity)
                    }
                }

                m_instance!!
            }
        }

        @JvmStatic
        fun hasKey(activity: Activity, _key: String):Boolean {
            return (getInstance(activity).m_allSharedStorageRecords.containsKey(_key))
        }

        @JvmStatic
        fun getValue(activity: Activity, _key: String):String {
            val record = (getInstance(activity).m_allSharedStorageRecords[_key])
            return record?.m_value ?: ""
        }

        @JvmStatic
        fun setValue(activity: Activity, _key: String, _value: String) {
            // Milliseconds cut to seconds, e.g. 1700000000123 becomes 1700000000, matching the
            // unit merged from provider rows.
            val updated: Long = System.currentTimeMillis()/1000
            val instance = getInstance(activity)
            val newRecord = SharedStorageRecord()

            newRecord.m_value = _value
            newRecord.m_updated = updated.toString()

            // The map is updated before the insert runs, so reads in this process see the value at
            // once, even if the insert later fails.
            instance.m_allSharedStorageRecords[_key] = newRecord

            @Suppress("EXPERIMENTAL_API_USAGE")
            CoroutineScope(Dispatchers.IO).launch {
                val values = ContentValues().apply {
                    put(SharedStorageProvider.dbFields._key, _key)
                    put(SharedStorageProvider.dbFields._value, _value)
                    put(SharedStorageProvider.dbFields._updated, updated)
                }
                // The lock is released in the completion handler below
                mutex.lock()
                activity.contentResolver.insert(SharedStorageProvider.staticFields.CONTENT_URI, values)
            }.invokeOnCompletion { cause ->
                mutex.unlock()
                if (cause!=null){
                    Log.d("SharedStorage", "Insert was cancelled ${cause.message}")
                } else {
                    Log.d("SharedStorage", "Insert completed successfully")
                }
            }
        }

        @SuppressLint("Recycle")
        private suspend fun getAllDBRecords(activity: Activity, contentUri: Uri):Map<String, SharedStorageRecord> {
            // A null cursor gives an empty map. On an empty cursor moveToFirst leaves it after the
            // last row, so the loop body never runs.
            return withContext(Dispatchers.IO){
                val records = mutableMapOf<String, SharedStorageRecord>()
                val resolver = activity.contentResolver
                val cursor = resolver.query(contentUri, null, null, null, null)
                        ?: return@withContext records
                cursor.moveToFirst()
                while (!cursor.isAfterLast()) {
                    val newRecord = SharedStorageRecord()
                    // Columns are read by position: 0 is the value, 1 the timestamp and 2 the key.
                    // A provider must return them in that order.
                    val key = cursor.getString(2)

                    newRecord.m_value = cursor.getString(0)
                    newRecord.m_updated = cursor.getString(1)

                    records[key] = newRecord
                    cursor.moveToNext()
                }
                cursor.close()

                return@withContext records
            }
        }

        fun getSharedStorageContentProviders(activity: Activity):ArrayList<String> {
            val providers = arrayListOf<String>()
            val ourAuthority = SharedStorageProvider.staticFields.AUTHORITY
            // Matches authorities containing "com.quanevo.", any text, then the provider class
            // name.
            val sharedStorageRegEx = Regex("com\\.quanevo\\..*" + SharedStorageProvider::class.simpleName)
            val installedApps = activity.packageManager.getInstalledPackages(0)
            for (pkgInfo in installedApps) {
                // Only packages with the shared name prefix and a signature matching this app's
                // are examined for providers.
                if (pkgInfo.packageName.startsWith("com.quanevo.") &&
                        activity.packageManager.checkSignatures(activity.packageName, pkgInfo.packageName) ==
                        PackageManager.SIGNATURE_MATCH){
                    val packageInfo =
                            activity.packageManager.getPackageInfo(pkgInfo.packageName,
                                    PackageManager.GET_PROVIDERS
                            )
                    packageInfo.providers?.forEach {providerInfo ->
                        if (providerInfo!=null) {
                            providerInfo.authority?.let {
                                if (it!=ourAuthority){
                                    // contains matches anywhere in the authority, e.g. an
                                    // authority with the prefix, any middle text and the provider
                                    // class name at its end.
                                    if (it.contains(sharedStorageRegEx)){
                                        providers += SharedStorageProvider.staticFields.fullContentPathFromAuthority(it)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This app's own provider goes first. Its authority was skipped above so that it is
            // not listed twice.
            providers.add(0, SharedStorageProvider.staticFields.CONTENT_STR)

            return providers
        }

        /**
         * Implemented in native code through JNI. upload calls it once all provider jobs have
         * completed.
         */
        external fun finish()
    }
}
