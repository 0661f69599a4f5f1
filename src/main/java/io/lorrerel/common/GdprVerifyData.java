/*
 * Turns the gdprVerify field of a GraphQL answer into a VerifyResponse. LorreRelApi.verifyGDPRMail
 * hands that field to fromJson, and the caller checks result.status.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of the SDK server's GDPR mail verification: status 1 when the mail is verified.
 */
public class GdprVerifyData {

    /**
     * Reads the "gdprVerify" object of the answer.
     */
    static VerifyResponse fromJson(JSONObject json) {
        VerifyResponse response = new VerifyResponse();
        // With no "result" object, result stays null and toString prints "null". A result without
        // "status" gets 0 from optInt, which is not the verified value 1.
        JSONObject result = json.optJSONObject("result");
        if (result != null) {
            response.result = new Result();
            response.result.status = result.optInt("status");
        }
        return response;
    }

    public static class VerifyResponse {
        public Result result;

        public Result getResult() {
            return result;
        }

        @Override
        public String toString() {
            return "VerifyResponse{status=" + (result == null ? "null" : String.valueOf(result.status)) + "}";
        }
    }

    public static class Result {
        /** 1 = verified. */
        public int status;
    }
}
