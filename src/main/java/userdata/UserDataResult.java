/*
 * Turns the user-data JSON into a UserDataResult whose User always exists; only its data text can
 * be null.
 */
package userdata;

import org.json.JSONObject;

/**
 * Answer of the SDK server's user data: the member's stored data as JSON text, or null.
 */
public class UserDataResult {
    public User user;

    /**
     * Reads the "user" object of the answer.
     */
    public static UserDataResult fromJson(JSONObject json) {
        UserDataResult result = new UserDataResult();
        result.user = new User();
        // isNull is true for both a missing key and a JSON null, so either case gives null instead
        // of text.
        result.user.data = json.isNull("data") ? null : json.optString("data");
        return result;
    }

    public static class User {
        public String data;
    }
}
