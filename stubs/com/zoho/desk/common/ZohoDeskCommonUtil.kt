/*
 * Stand-in for the help-desk SDK's common helpers (not served by any registry here).
 */
package com.zoho.desk.common

import android.os.Build

object ZohoDeskCommonUtil {
    @JvmStatic
    fun getUserAgentToSend(): String = "ZohoDeskPortalSDK Android/${Build.VERSION.RELEASE} (${Build.MODEL})"
}
