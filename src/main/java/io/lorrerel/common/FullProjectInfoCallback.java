package io.lorrerel.common;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Stores the project's dashboard url as key_dashapi, where the GDPR and terms pages are built from.
 */
class FullProjectInfoCallback implements LorreRelNetworkListener<JSONObject> {
    final FullLoginCallback parent;

    FullProjectInfoCallback(FullLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(JSONObject o) {
        String dashboardUrl = o.optString("dashboardUrl");
        if (!TextUtils.isEmpty(dashboardUrl)) {
            LorreRelSharedPref.set(parent.lorreRel.applicationContext, "name_gamepotdevice", "key_dashapi", dashboardUrl);
        }
    }

    @Override
    public void onFailure(LorreRelError error) {
        LorreRelLog.w("projectInfo error = " + error.toJSONString());
    }
}
