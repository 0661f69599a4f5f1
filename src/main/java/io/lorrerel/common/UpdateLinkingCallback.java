package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Callback for the updateLinking request made after a full login. Results are only logged.
 */
class UpdateLinkingCallback implements LorreRelNetworkListener<JSONObject> {
    final FullLoginCallback parent;

    UpdateLinkingCallback(FullLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(JSONObject o) {
        LorreRelLog.d("updateLinking success");
    }

    @Override
    public void onFailure(LorreRelError error) {
        LorreRelLog.w("updateLinking error = " + error.toJSONString());
    }
}
