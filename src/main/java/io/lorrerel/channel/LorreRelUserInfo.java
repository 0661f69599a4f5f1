/*
 * Holds one signed-in user's profile and credentials, as passed to login listeners. The
 * constructors copy only non-empty strings, so text fields left unset keep their empty-string
 * defaults. The extra raw JSON object is set separately and reads back as an empty JSONObject when
 * absent. toJSONString and toString write out every field, with the raw object as a nested string.
 */
package io.lorrerel.channel;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.lorrerel.common.LorreRelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelUserInfo {
    private String memberid = "";   //게임팟용 사용자 ID값
    private String userid = "";     //로그인 후 획득한 사용자 ID값
    private String name = "";       //사용자 닉네임
    private String profileUrl = ""; //사용자 프로필이미지 URL값
    private String token = "";      //authentication token
    private String email = "";  //사용자 email
    private String serviceId = "";
    private String playerId = "";
    /**
     * Boxed, so it can hold null when the longer constructor is given null; otherwise it defaults
     * to true.
     */
    private Boolean isAllowedMessage = true;
    private JSONObject kakaoRawData;

    public LorreRelUserInfo() {
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a null or empty argument leaves the field at
     * "" rather than storing null. memberid, playerId and serviceId stay empty with this
     * constructor.
     */
    public LorreRelUserInfo(String userid, String name, String profileUrl, String email, String token) {
        if(!TextUtils.isEmpty(userid)) this.userid = userid;
        if(!TextUtils.isEmpty(name)) this.name = name;
        if(!TextUtils.isEmpty(profileUrl)) this.profileUrl = profileUrl;
        if(!TextUtils.isEmpty(email)) this.email = email;
        if(!TextUtils.isEmpty(token)) this.token = token;
    }

    public LorreRelUserInfo(String userid, String name, String profileUrl, String email, String token , String playerId,String serviceId, Boolean isAllowedMessage) {
        if(!TextUtils.isEmpty(userid)) this.userid = userid;
        if(!TextUtils.isEmpty(name)) this.name = name;
        if(!TextUtils.isEmpty(profileUrl)) this.profileUrl = profileUrl;
        if(!TextUtils.isEmpty(email)) this.email = email;
        if(!TextUtils.isEmpty(token)) this.token = token;
        if(!TextUtils.isEmpty(playerId)) this.playerId = playerId;
        if(!TextUtils.isEmpty(serviceId)) this.serviceId = serviceId;
        // Unlike the strings, this value is stored without a check, so null is kept as given.
        this.isAllowedMessage = isAllowedMessage;
    }
    public String getEmail() {
        return email;
    }

    /**
     * When the field is null, a new empty object is returned on each call and not stored, so
     * changes made to it are lost.
     */
    public JSONObject getKakaoRawData() {
        if (this.kakaoRawData == null) return new JSONObject();
        return this.kakaoRawData;
    }

    @NonNull
    public String getMemberid() {
        return memberid;
    }

    public String getName() {
        return name;
    }

    public String getPlayerId() {
        return playerId;
    }
    public String getProfileUrl() {
        return profileUrl;
    }

    public String getServiceId() { return serviceId; }

    @NonNull
    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userid;
    }

    public Boolean isAllowedMessage() { return isAllowedMessage; }

    public void setKakaoRawData(JSONObject kakaoRawData){
        this.kakaoRawData = kakaoRawData;
    }

    /**
     * No empty check here, unlike the constructors, so null or "" is stored as given; setToken
     * behaves the same.
     */
    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String toJSONString(){
        JSONObject json = new JSONObject();
        try {
            json.put("memberid", memberid);
            json.put("userid", userid);
            json.put("name", name);
            json.put("profileUrl", profileUrl);
            json.put("token", token);
            json.put("email", email);
            json.put("playerId",playerId);
            json.put("serviceId",serviceId);
            // org.json's put removes the key when the value is null, so a null flag leaves
            // isAllowedMessage out of the output.
            json.put("isAllowedMessage",isAllowedMessage);
            // The raw object is stored as its string form, so readers get a JSON string they must
            // parse again; it is "{}" when none is set.
            json.put("kakaorawdata", this.getKakaoRawData().toString());
        } catch (JSONException e) {
            LorreRelLog.e("userinfo toJSONString fail!", e);
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "userinfo{" +
                "memberid='" + memberid + '\'' +
                ", userid='" + userid + '\'' +
                ", name='" + name + '\'' +
                ", profileUrl='" + profileUrl + '\'' +
                ", token='" + token + '\'' +
                ", email='" + email + '\'' +
                ", playerId='" + playerId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", isAllowedMessage='" + isAllowedMessage + '\'' +
                ", kakaorawdata='" + this.getKakaoRawData().toString() + '\'' +
                '}';
    }
}
