/*
 * Carries the agree dialog's result to the caller and to storage. LorreRel saves toJSONString
 * under key_gdpr_checked_info, and the String constructor rebuilds the object from it using the
 * same keys, so the keys in both places must change together. The GDPR code list is copied when it
 * is set, and the status keeps -1 as its unset value through a round trip.
 */
package io.lorrerel.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user agreed to in the agree dialog: terms, push, night push, the GDPR codes with their
 * age status (-1 while no age choice was made, 3 over, 4 under) and the verified guardian email.
 * toJSONString is read back by the String constructor.
 */
public class LorreRelAgreeInfo {
    private boolean agree = false;
    private boolean agreePush = false;
    private boolean agreeNight = false;
    /**
     * Empty when no guardian email was verified. The four-argument constructor can set it to null,
     * which toJSONString writes as empty.
     */
    private String emailVerified = "";
    private List<String> agreeGDPR = new ArrayList<String>();
    private int agreeGDPRStatus = -1;

    /**
     * This constructor leaves the GDPR list empty and the status at -1. Set them afterwards with
     * their setters.
     */
    public LorreRelAgreeInfo(boolean agree, boolean agreePush, boolean agreeNight, String emailVerified) {
        this.agree = agree;
        this.agreePush = agreePush;
        this.agreeNight = agreeNight;
        this.emailVerified = emailVerified;
    }

    /**
     * Reads what toJSONString wrote. Missing keys, or text that is not JSON, keep the defaults.
     */
    public LorreRelAgreeInfo(String json) {
        try {
            // If the text is not JSON, this throws before any field is read, so every field keeps
            // its default. The JSONException is logged, not rethrown.
            JSONObject object = new JSONObject(json);
            agree = object.optBoolean("agree", false);
            agreePush = object.optBoolean("agreePush", false);
            agreeNight = object.optBoolean("agreeNight", false);
            emailVerified = object.optString("emailVerified", "");
            agreeGDPRStatus = object.optInt("agreeGDPRStatus", -1);
            JSONArray codes = object.optJSONArray("agreeGDPR");
            if (codes != null) {
                for (int i = 0; i < codes.length(); i++) {
                    // Codes are appended in order to the list created with the field, so text
                    // without an agreeGDPR key gives an empty list, never null.
                    agreeGDPR.add(codes.getString(i));
                }
            }
        } catch (JSONException e) {
            LorreRelLog.e("agree info parse fail!", e);
        }
    }

    public boolean isAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }

    public boolean isAgreePush() {
        return agreePush;
    }

    public void setAgreePush(boolean agreePush) {
        this.agreePush = agreePush;
    }

    public boolean isAgreeNight() {
        return agreeNight;
    }

    public void setAgreeNight(boolean agreeNight) {
        this.agreeNight = agreeNight;
    }

    public String getEmailVerified() {
        return emailVerified;
    }

    /**
     * Never null: an empty list when no codes were set.
     */
    public List<String> getAgreeGDPR() {
        // The list itself is returned, not a copy, so changes made by the caller show up in
        // toJSONString.
        return agreeGDPR;
    }

    /**
     * A null list is kept as an empty one.
     */
    public void setAgreeGDPR(List<String> agreeGDPR) {
        // Copying means later changes to the caller's list do not reach this object.
        this.agreeGDPR = agreeGDPR != null ? new ArrayList<String>(agreeGDPR) : new ArrayList<String>();
    }

    public int getAgreeGDPRStatus() {
        return agreeGDPRStatus;
    }

    public void setAgreeGDPRStatus(int agreeGDPRStatus) {
        this.agreeGDPRStatus = agreeGDPRStatus;
    }

    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("agree", agree);
            json.put("agreePush", agreePush);
            json.put("agreeNight", agreeNight);
            // A null emailVerified is written as an empty string, so the key is always present for
            // the reader.
            json.put("emailVerified", emailVerified != null ? emailVerified : "");
            // new JSONArray(list) writes the codes in list order.
            json.put("agreeGDPR", new JSONArray(agreeGDPR));
            json.put("agreeGDPRStatus", agreeGDPRStatus);
        } catch (JSONException e) {
            LorreRelLog.e("agree info toJSONString fail!", e);
        }
        // If a put fails, the JSON built so far is returned. It may then lack keys, which the
        // String constructor fills with their defaults.
        return json.toString();
    }

    @Override
    public String toString() {
        return "LorreRelAgreeInfo{agree=" + agree + ", agreePush=" + agreePush + ", agreeNight=" + agreeNight
                + ", emailVerified='" + emailVerified + "', agreeGDPR=" + agreeGDPR + ", agreeGDPRStatus=" + agreeGDPRStatus + "}";
    }
}
