package com.quanevo.bfg.placeholder

import android.util.Log
import kotlinx.coroutines.CoroutineScope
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
