package com.quanevo.bfg.placeholder

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Only cancellation is caught and logged; any other exception from block still reaches the caller.
 */
private suspend fun CoroutineScope.safeLaunch(block: suspend CoroutineScope.() -> Unit) {
    try {
        block()
    } catch (e: CancellationException) {
        Log.d("AsyncPreferences", "Coroutine cancelled", e)
    }
}

/**
 * SharedPreferences read and written off the main thread. Every instance shares one sequential
 * dispatcher, so reads and writes run in the order they were asked for.
 */
class AsyncPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("async_preferences", Context.MODE_PRIVATE)

    /**
     * The callback runs on the main thread when onMainThread is true, otherwise on the
     * background thread that read the value.
     */
    fun getInt(key: String, defValue: Int, onMainThread: Boolean, callback: (Int) -> Unit) {
        scope.launch {
            safeLaunch {
                val value = preferences.getInt(key, defValue)
                if (onMainThread) withContext(Dispatchers.Main) { callback(value) } else callback(value)
            }
        }
    }

    fun putInt(key: String, value: Int) {
        scope.launch {
            safeLaunch { preferences.edit().putInt(key, value).commit() }
        }
    }

    private companion object {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    }
}
