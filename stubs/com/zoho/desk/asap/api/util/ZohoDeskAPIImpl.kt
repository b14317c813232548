/*
 * Stand-in for the help-desk SDK's API helpers (not served by any registry here): where its
 * network cache lives, and the portal domain that the mobile config named.
 */
package com.zoho.desk.asap.api.util

import android.content.Context
import java.io.File

object ZohoDeskAPIImpl {
    var cacheDir: File? = null
    var dataCenterUrl = ""
    var domain: String? = null

    @JvmStatic
    fun getNetworkCacheDir(): File? = cacheDir

    /**
     * The domain from the mobile config, or the data centre's address before it has answered.
     */
    @JvmStatic
    fun getDomainFromResponse(context: Context): String = domain ?: dataCenterUrl
}

object APIProviderUtil {
    @JvmStatic
    fun getReferer(): String = ZohoDeskAPIImpl.domain ?: ""
}
