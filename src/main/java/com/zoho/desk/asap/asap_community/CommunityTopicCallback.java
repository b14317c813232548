/*
 * Sync callback that keeps an activity, topic id and permalink flag and, after a successful ASAP
 * sync, opens that topic with them. The server-hit and exception notifications do nothing, so a
 * failed sync opens no screen.
 */
package com.zoho.desk.asap.asap_community;

import android.app.Activity;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;

public class CommunityTopicCallback implements ZDPortalCallback.ASAPSyncCallback {

    public final Activity activity;
    public final String topicId;
    public final boolean isPermalink;

    public CommunityTopicCallback(Activity activity, String topicId, boolean isPermalink){
        this.activity = activity;
        this.topicId = topicId;
        this.isPermalink = isPermalink;
    }
    @Override
    public void serverHitNeeded() {


    }

    @Override
    public void onASAPSyncSuccess() {
        ZDPortalCommunity.launchTopic(activity, topicId, isPermalink, true);
    }

    @Override
    public void onException(ZDPortalException exception) {

    }
}
