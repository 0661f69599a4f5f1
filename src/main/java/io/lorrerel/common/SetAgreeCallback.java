package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Callback for the setAgree request made after a full login. Results are only logged.
 */
class SetAgreeCallback implements LorreRelNetworkListener<JSONObject> {
    final FullLoginCallback parent;

    SetAgreeCallback(FullLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(JSONObject o) {
        LorreRelLog.d("setAgree success");
    }

    @Override
    public void onFailure(LorreRelError error) {
        LorreRelLog.w("setAgree error = " + error.toJSONString());
    }
}
