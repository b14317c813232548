/*
 * Sync callback that refreshes the community for the stored activity once ASAP sync succeeds; the
 * server-hit and exception notifications do nothing, so a failed sync triggers no refresh.
 */
package com.zoho.desk.asap.asap_community;

import android.app.Activity;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;

public class CommunityRefreshCallback implements ZDPortalCallback.ASAPSyncCallback {

    public final Activity activity;

    public CommunityRefreshCallback(Activity activity){
        this.activity = activity;
    }

    @Override
    public void serverHitNeeded() {


    }

    @Override
    public void onASAPSyncSuccess() {
        ZDPortalCommunity.refreshCommunity(activity, true);
    }

    @Override
    public void onException(ZDPortalException exception) {

    }
}
