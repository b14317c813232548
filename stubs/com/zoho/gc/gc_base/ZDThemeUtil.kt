/*
 * Stand-in for the help-desk SDK's theme and logging helpers (not served by any registry here):
 * a blue bar with white text over a white window.
 */
package com.zoho.gc.gc_base

import android.graphics.Color
import android.util.Log

object ZDThemeUtil {
    enum class ZDColorEnum { COLOR_PRIMARY, COLOR_PRIMARY_DARK, COLOR_ON_PRIMARY, WINDOW_BACKGROUND }

    /**
     * Fixed colours in this stub, while the SDK takes them from its current theme.
     */
    fun getColor(color: ZDColorEnum): Int = when (color) {
        ZDColorEnum.COLOR_PRIMARY -> 0xFF1565C0.toInt()
        ZDColorEnum.COLOR_PRIMARY_DARK -> 0xFF0D47A1.toInt()
        ZDColorEnum.COLOR_ON_PRIMARY, ZDColorEnum.WINDOW_BACKGROUND -> Color.WHITE
    }
}

object Logger {
    fun checkAndLogMessage(message: String) {
        Log.d("ZohoDesk", message)
    }
}
