/*
 * Reaches the app status listener through parent.parent, and holds the earlier status data until
 * the store answers.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Finishes the update case of the app status check: the listener gets the update's message and
 * the store's url.
 */
class StoreStatusCallback implements LorreRelNetworkListener<JSONObject> {
    final MaintenanceCallback parent;
    final appstatus.AppStatusData appStatus;

    StoreStatusCallback(MaintenanceCallback parent, appstatus.AppStatusData o) {
        this.parent = parent;
        this.appStatus = o;
    }

    @Override
    public void onSuccess(JSONObject o) {
        // The message comes from the earlier status data and the url from the answer's "url"
        // field, which is empty when absent; both times are null.
        parent.parent.listener.onNeedUpdate(new LorreRelAppStatus(appStatus.getUpdate().getMessage(), o.optString("url"), null, null));
    }

    @Override
    public void onFailure(LorreRelError error) {
        LorreRelLog.w(error.toString());
        parent.parent.listener.onFailure(error);
    }
}
