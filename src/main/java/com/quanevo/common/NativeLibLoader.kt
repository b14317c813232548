/*
 * Loads a fixed set of native libraries on a background IO coroutine, then reports success or the
 * link error to registered listeners on the main thread. Callers may register through
 * runOnLibraryReady before or after loading ends. isReady and loadError record the outcome so that
 * late callers get it directly, while earlier callers are queued and cleared once notified.
 */
package com.quanevo.common

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NativeLibLoader {
    private val TAG = NativeLibLoader::class.java.simpleName
    private val isReady = AtomicBoolean(false)
    private val listeners = mutableListOf<NativeLibLoadListener>()
    @Volatile
    private var loadError: UnsatisfiedLinkError? = null

    fun loadLibraries() {
        CoroutineScope(Dispatchers.IO).launch {
            // Local copy of the failure, so the main-thread block reads a stable value rather than
            // the volatile field.
            var error: UnsatisfiedLinkError? = null
            try {
                Log.d(TAG, "gamecore load start")
                // The libraries load in this order, gamecore last; if any load throws, the
                // remaining ones are skipped and isReady stays false.
                System.loadLibrary("openal")
                System.loadLibrary("avformat")
                System.loadLibrary("avcodec")
                System.loadLibrary("avutil")
                System.loadLibrary("swscale")
                System.loadLibrary("gamecore")
                isReady.set(true)
                Log.d(TAG, "gamecore load finish")
            } catch (e: UnsatisfiedLinkError) {
                Log.e(TAG, "ERROR: loadLibrary: " + e.message);
                error = e
                loadError = e
            }
            // Listeners are notified on the main thread
            withContext(Dispatchers.Main) {
                val err = error
                if (err == null) notifyLibraryLoaded() else notifyLibraryError(err)
            }
        }
    }

    fun runOnLibraryReady(listener: NativeLibLoadListener){
        // If loading already finished or failed, the listener runs at once on the caller's thread.
        // Otherwise it waits in the queue for the main-thread notification.
        if (isReady.get()) {
            listener.onLibraryLoaded()
        } else if (loadError != null) {
            listener.onLibraryError(loadError!!)
        } else {
            listeners.add(listener)
        }
    }

    fun isNativeLibLoaded() = isReady.get()

    /**
     * Clearing after the loop means each queued listener is notified only once.
     */
    private fun notifyLibraryLoaded() {
        listeners.forEach { it.onLibraryLoaded() }
        listeners.clear()
    }

    private fun notifyLibraryError(err: UnsatisfiedLinkError) {
        listeners.forEach { it.onLibraryError(err) }
        listeners.clear()
    }
}
