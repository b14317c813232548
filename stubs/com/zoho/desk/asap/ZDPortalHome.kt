/*
 * Stand-in for the help-desk SDK's portal home screen (not served by any registry here): it
 * opens the portal's page.
 */
package com.zoho.desk.asap

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl

object ZDPortalHome {
    @JvmStatic
    fun show(activity: Activity) {
        // Opens the portal in a browser, unlike the SDK, which shows its own in-app home screen.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ZohoDeskAPIImpl.getDomainFromResponse(activity) + "portal")))
    }
}
