/*
 * Reads and writes each value straight through LorreRelSharedPref in the name_gamepotcommon file.
 * The object holds only a context, so separate instances share the same values and see each
 * other's writes. Getters fall back to "" when a key was never set. LorreRelChannel keeps its last
 * login type in the same file.
 */
package io.lorrerel.common;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's stored state: session token and member, pending login, GDPR regions, advertising id,
 * user data, push token and linkings.
 */
public class AgreeSettings {
    private static final String FILE = "name_gamepotcommon";
    private final Context context;

    public AgreeSettings(Context context) {
        this.context = context;
    }

    public String getToken() {
        return LorreRelSharedPref.get(context, FILE, "key_token", "");
    }

    public void setToken(String token) {
        LorreRelSharedPref.set(context, FILE, "key_token", token);
    }

    public String getMemberId() {
        return LorreRelSharedPref.get(context, FILE, "key_memberid", "");
    }

    public void setMemberId(String memberId) {
        LorreRelSharedPref.set(context, FILE, "key_memberid", memberId);
    }

    public void setLoginPendingId(String id) {
        LorreRelSharedPref.set(context, FILE, "key_loginpendingid", id);
    }

    public void setLoginPendingType(String type) {
        LorreRelSharedPref.set(context, FILE, "key_loginpendingtype", type);
    }

    public void setGDPRList(List<String> regions) {
        // Stored as JSON text, so a list of "DE" and "FR" is saved as ["DE","FR"].
        LorreRelSharedPref.set(context, FILE, "key_gdprlist", new JSONArray(regions).toString());
    }

    public void setAdid(String adid) {
        LorreRelSharedPref.set(context, FILE, "key_adid", adid);
    }

    public void setUserData(JSONObject userData) {
        // The JSONObject goes to a LorreRelSharedPref.set overload that takes it as it is, unlike
        // the GDPR list, which is turned into text here.
        LorreRelSharedPref.set(context, FILE, "key_userdata", userData);
    }

    public String getPushToken() {
        return LorreRelSharedPref.get(context, FILE, "key_pushtoken", "");
    }

    public void setPushToken(String pushToken) {
        LorreRelSharedPref.set(context, FILE, "key_pushtoken", pushToken);
    }

    public void setLinkings(JSONArray linkings) {
        LorreRelSharedPref.set(context, FILE, "key_linkings", linkings);
    }
}
