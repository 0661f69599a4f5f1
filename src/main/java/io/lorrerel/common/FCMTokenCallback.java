package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Callback for the push token request made after a full login. Results are only logged.
 */
class FCMTokenCallback implements LorreRelNetworkListener<JSONObject> {
    final FullLoginCallback parent;

    FCMTokenCallback(FullLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(JSONObject o) {
        LorreRelLog.d("push token success");
    }

    @Override
    public void onFailure(LorreRelError error) {
        LorreRelLog.w("push token error = " + error.toJSONString());
    }
}
