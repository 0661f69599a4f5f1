/*
 * Immutable error value with an int code and a message, which it renders as JSON or as readable
 * text.
 */
package io.lorrerel.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error handed to listeners: a code and a message.
 */
public class LorreRelError {
    private final int code;
    private final String message;

    public LorreRelError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Builds {"code":…,"message":…}; if a put throws, the failure is logged and the partly filled
     * object is still returned, so callers always get a JSON string. A null message drops the key,
     * because JSONObject.put with null removes it.
     */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            LorreRelLog.e("error toJSONString fail!", e);
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "LorreRelError{code=" + code + ", message='" + message + "'}";
    }
}
