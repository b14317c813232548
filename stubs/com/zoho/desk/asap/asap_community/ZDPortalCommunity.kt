/*
 * Stand-in for the help-desk SDK's community screens (not served by any registry here): each
 * opens the matching community page on the portal's domain.
 */
package com.zoho.desk.asap.asap_community

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl

object ZDPortalCommunity {
    @JvmStatic
    fun launchCommunityHome(activity: Activity, synced: Boolean) = open(activity, "community/home")

    @JvmStatic
    fun launchCommunity(activity: Activity, synced: Boolean) = open(activity, "community")

    @JvmStatic
    fun refreshCommunity(activity: Activity, synced: Boolean) = open(activity, "community?refresh=true")

    @JvmStatic
    fun launchTopic(activity: Activity, topicId: String, isPermalink: Boolean, synced: Boolean) =
        open(activity, if (isPermalink) "community/$topicId" else "community/topic/$topicId")

    /**
     * Every launch opens a browser and ignores synced, while the SDK opens its own community
     * screens.
     */
    private fun open(activity: Activity, path: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ZohoDeskAPIImpl.getDomainFromResponse(activity) + "portal/" + path)))
    }
}
