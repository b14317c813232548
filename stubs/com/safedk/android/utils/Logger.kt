/*
 * Stand-in for the SafeDK logger (not served by any registry here).
 */
package com.safedk.android.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
