/*
 * The base listener for requests whose answer nobody uses. A success is logged at debug level and
 * a failure logs the error's JSON at warning level, both prefixed by the request name.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Listener of a request whose result is only logged.
 */
abstract class LogOnlyCallback implements LorreRelNetworkListener<JSONObject> {
    private final String request;

    LogOnlyCallback(String request) {
        this.request = request;
    }

    @Override
    public void onSuccess(JSONObject o) {
        LorreRelLog.d(request + " success");
    }

    @Override
    public void onFailure(LorreRelError error) {
        LorreRelLog.w(request + " error = " + error.toJSONString());
    }
}
