package io.lorrerel.common;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Stores the project's dashboard url as key_dashapi, where the GDPR and terms pages are built from.
 */
abstract class DashboardUrlCallback extends LogOnlyCallback {
    private final LorreRel lorreRel;

    DashboardUrlCallback(LorreRel lorreRel) {
        // The label "projectInfo" is what LogOnlyCallback logs with.
        super("projectInfo");
        this.lorreRel = lorreRel;
    }

    @Override
    public void onSuccess(JSONObject o) {
        String dashboardUrl = o.optString("dashboardUrl");
        // An empty or missing dashboardUrl leaves any stored value in place instead of clearing
        // it; key_dashapi lives in name_gamepotdevice, beside key_domain.
        if (!TextUtils.isEmpty(dashboardUrl)) {
            LorreRelSharedPref.set(lorreRel.applicationContext, "name_gamepotdevice", "key_dashapi", dashboardUrl);
        }
    }
}
