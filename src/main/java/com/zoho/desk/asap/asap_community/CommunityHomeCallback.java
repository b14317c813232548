/*
 * Sync callback that opens the community home screen for the stored activity once ASAP sync
 * succeeds; the server-hit and exception notifications do nothing, so a failed sync opens nothing.
 */
package com.zoho.desk.asap.asap_community;

import android.app.Activity;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;

public class CommunityHomeCallback implements ZDPortalCallback.ASAPSyncCallback {

    public final Activity activity;

    public CommunityHomeCallback(Activity activity){
        this.activity = activity;
    }
    @Override
    public void serverHitNeeded() {

    }

    @Override
    public void onASAPSyncSuccess() {
        ZDPortalCommunity.launchCommunityHome(activity, true);
    }

    @Override
    public void onException(ZDPortalException exception) {

    }
}
