package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Callback for the setGDPR request made after a full login. Results are only logged.
 */
class SetGDPRCallback implements LorreRelNetworkListener<JSONObject> {
    final FullLoginCallback parent;

    SetGDPRCallback(FullLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(JSONObject o) {
        LorreRelLog.d("setGDPR success");
    }

    @Override
    public void onFailure(LorreRelError error) {
        LorreRelLog.w("setGDPR error = " + error.toJSONString());
    }
}
