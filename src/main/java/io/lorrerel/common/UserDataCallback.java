/*
 * Applies the user-data reply fetched during a full login. The user's data string is parsed as
 * JSON and stored in lorreRel.setting.
 */
package io.lorrerel.common;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class UserDataCallback implements LorreRelNetworkListener<userdata.UserDataResult> {
    final FullLoginCallback parent;

    UserDataCallback(FullLoginCallback parent) {
        this.parent = parent;
    }

    public void handleUserDataResponse(userdata.UserDataResult o) {
        // A null or empty string leaves the stored user data unchanged. Text that is not JSON
        // stores null instead. For example, "{\"a\":1}" is stored as an object, while "abc" clears
        // it.
        String jsonString = o.user.data;
        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null)
                parent.lorreRel.setting.setUserData(jsonObject);
            else
                parent.lorreRel.setting.setUserData(null);
        }
    }

    @Override
    public void onSuccess(userdata.UserDataResult o) {
        handleUserDataResponse(o);
    }

    /**
     * A failed fetch is only logged as JSON. The login itself is not affected, because
     * FullLoginCallback has already reported success.
     */
    @Override
    public void onFailure(LorreRelError error) {
        LorreRelLog.e("userData error = " + error.toJSONString());
    }
}
