/*
 * On success it starts LorreRel.linkings with a ResourceStringCallback built around this object,
 * which is how the wrapped listener is reached; the request's own JSON is not read. A failure
 * skips the linkings request.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Network listener shared by the restore listeners: on success the linkings are refreshed and
 * success_message is handed on; a failure is handed on as it is.
 */
class CommonRequestCallback implements LorreRelNetworkListener<JSONObject> {
    final LorreRel lorreRel;
    final LorreRelListener listener;

    CommonRequestCallback(LorreRel lorreRel, LorreRelListener listener) {
        this.lorreRel = lorreRel;
        this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject o) {
        lorreRel.linkings(new ResourceStringCallback(this));
    }

    @Override
    public void onFailure(LorreRelError error) {
        listener.onFailure(error);
    }
}
