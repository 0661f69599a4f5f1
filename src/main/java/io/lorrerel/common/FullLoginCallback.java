/*
 * Finishes a full login from the server's reply. On success it stores the token and member id in
 * lorreRel.setting, then starts several follow-up requests: user data, linkings, project info,
 * device info, advertising ID, push token, stored consent, and linking update. Each follow-up gets
 * its own small callback that holds this object as parent. On failure it branches on the error
 * code. One code shows the void dialog, one shows a withdrawal restore/cancel dialog, and one
 * opens a GDPR web dialog built from the error body. Any other code is handed to the listener.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class FullLoginCallback implements LorreRelNetworkListener<login.LoginData> {
    final LorreRel lorreRel;
    /**
     * provider, userId and email are the ones sent in the linking update after a successful login.
     */
    final String provider;
    final String userId;
    final String email;
    final LorreRelListener listener;
    final Activity activity;
    final String channelToken;
    final String userName;

    FullLoginCallback(LorreRel lorreRel, String provider, String userId, String email, LorreRelListener listener, Activity activity, String channelToken, String userName) {
        this.lorreRel = lorreRel;
        this.provider = provider;
        this.userId = userId;
        this.email = email;
        this.listener = listener;
        this.activity = activity;
        this.channelToken = channelToken;
        this.userName = userName;
    }

    /**
     * Settings are written before any follow-up request, because those requests, and
     * updateLinking's use of getMemberId, read the token and member id stored here. The pending
     * login id and type are cleared so the login no longer counts as pending.
     */
    public void handleFullLoginResponse(login.LoginData loginResponse) {
        LorreRelLog.w("Login Success!!");
        lorreRel.setting.setToken(loginResponse.getLogin().getToken());
        lorreRel.setting.setLoginPendingId("");
        lorreRel.setting.setLoginPendingType("");
        lorreRel.setting.setMemberId(LorreRelUtils.getGraphQLId(loginResponse.getLogin().getMember().id));
        // Each follow-up sits in its own try so that one throwing does not stop the rest or the
        // final onSuccess.
        try {
            lorreRel.graphQLRequest.getUserData(new UserDataCallback(this));
        } catch (Exception e) {
            LorreRelLog.e("userData error = ", e);
        }
        lorreRel.linkings(null);
        lorreRel.graphQLRequest.requestProjectInfo(lorreRel.projectId, new FullProjectInfoCallback(this));
        try {
            lorreRel.graphQLRequest.setDeviceInfo(lorreRel.projectId, "android", lorreRel.deviceInfo.getModel(), lorreRel.deviceInfo.getOsVersion(), lorreRel.deviceInfo.getDeviceId(), new SetDeviceInfoCallback(this));
        } catch (Exception e) {
            LorreRelLog.e("setDeviceInfo error", e);
        }
        try {
            lorreRel.deviceInfo.getAdid(new FullAdidCallback(this));
        } catch (Exception e) {
            LorreRelLog.e("getAdid error", e);
        }
        // The push token is sent with the member object from this reply. Its callback receives
        // this object as parent.
        lorreRel.sendFCMToken(loginResponse.getLogin().getMember(), new FCMTokenCallback(this));

        try {
            // Consent saved on the device as JSON, with "{}" as the default when none is stored,
            // is replayed to the server.
            String agreeCheckInfo = LorreRelSharedPref.get(lorreRel.applicationContext, "name_gamepotdevice", "key_gdpr_checked_info", "{}");
            LorreRelAgreeInfo agreeInfo = new LorreRelAgreeInfo(agreeCheckInfo);
            LorreRelLog.d("setGDPR agreeInfo - " + agreeInfo.toString());
            int regionType = agreeInfo.getAgreeGDPRStatus();
            List<String> regions = agreeInfo.getAgreeGDPR();
            // It is sent only when the status is not -1 and at least one region is listed. For
            // example, status 0 with an empty region list sends nothing.
            if (regionType != -1 && regions.size() > 0)
                lorreRel.graphQLRequest.setGDPR(lorreRel.projectId, regionType, regions, agreeInfo.getEmailVerified(), new SetGDPRCallback(this));

            if (loginResponse.getLogin() != null && loginResponse.getLogin().getMember() != null && loginResponse.getLogin().getMember().getAgreement() != null) {
                List<String> serverRegions = loginResponse.getLogin().getMember().getAgreement().gdpr;
                // The server's region list replaces the local one only when it is non-empty. A
                // null or empty list leaves the stored list as it is.
                if (serverRegions != null && serverRegions.size() > 0) {
                    lorreRel.setting.setGDPRList(serverRegions);
                }
            }
        } catch (Exception e) {
            LorreRelLog.e("setGDPR error", e);
        }
        try {
            // The agreement is sent only if the device flag "key_agree_checked" is true. The
            // stored default is false.
            if (LorreRelSharedPref.get(lorreRel.applicationContext, "name_gamepotdevice", "key_agree_checked", false))
                lorreRel.graphQLRequest.setAgree(lorreRel.projectId, true, true, new SetAgreeCallback(this));
        } catch (Exception e) {
            LorreRelLog.e("setAgree error", e);
        }

        try {
            lorreRel.graphQLRequest.updateLinking(lorreRel.projectId, lorreRel.setting.getMemberId(), provider, userId, email, new UpdateLinkingCallback(this));
        } catch (Exception e) {
            LorreRelLog.e("updateLinking error", e);
        }
        // Success is reported once all requests have been started. Their callbacks are not waited
        // on, so the caller may hear of success before any of them completes.
        listener.onSuccess("");
    }

    @Override
    public void onFailure(LorreRelError error) {
        // The pending login id is cleared for every error code before branching.
        lorreRel.setting.setLoginPendingId("");

        LorreRelLog.w("Login Error = " + error.getCode());

        // The error message is stored as the token before the void dialog opens. The listener is
        // not called on this path; what happens next is left to FullVoidDialogCallback.
        if (error.getCode() == 408) {
            lorreRel.setting.setToken(error.getMessage());
            lorreRel.showVoidDialog(activity, lorreRel.voidBuilder != null ? lorreRel.voidBuilder : new DefaultVoidBuilder(), new FullVoidDialogCallback(this));
            return;
        } else if (error.getCode() == 409) {
            // The error body must be JSON. If it cannot be parsed, the raw error goes to the
            // listener.
            String errorMsg = error.getMessage();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(errorMsg);
            } catch (JSONException e) {
                LorreRelLog.e("json parse error");
                listener.onFailure(error);
                return;
            }

            if (!lorreRel.getShowWithDrawPopup()) {
                listener.onFailure(error);
                return;
            }

            String message = jsonObject.optString("message");
            String sWithDrewAt = jsonObject.optString("withdrewAt");
            String tokenString = jsonObject.optString("token");
            String memberString = jsonObject.optString("id");

            // The token from the body is stored before the dialog opens. This makes it available
            // whichever button is pressed.
            lorreRel.setting.setToken(tokenString);

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", lorreRel.applicationContext.getResources().getConfiguration().locale);
            // withdrewAt is read as seconds and multiplied by 1000 to give milliseconds for Date.
            // For example, "90" becomes 90000 ms.
            long withDrawMillis = Long.parseLong(sWithDrewAt);
            sWithDrewAt = dateFormat.format(new Date(withDrawMillis * 1000));

            LorreRelLog.d("message = " + message);
            LorreRelLog.d("sWithDrewAt = " + sWithDrewAt);
            LorreRelLog.d("memberId = " + memberString);

            String msgWithDrew = LorreRelUtils.getStringByRes(StringRes.withdraw_date);
            String msgCancel = LorreRelUtils.getStringByRes(StringRes.cancel);
            String msgRestore = LorreRelUtils.getStringByRes(StringRes.restore);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog cannot be cancelled, so it closes only through the restore or cancel
            // button. The restore button also gets the member id and token from the body.
            builder.setCancelable(false);
            builder.setMessage(message + "\n\n" + msgWithDrew + " : " + sWithDrewAt);
            builder.setPositiveButton(msgRestore, new FullWithdrawRestoreListener(this, memberString, tokenString));
            builder.setNegativeButton(msgCancel, new FullWithdrawCancelListener(this));
            builder.show();
        } else if (error.getCode() == 420) {
            String errorMsg = error.getMessage();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(errorMsg);
            } catch (JSONException e) {
                LorreRelLog.e("json parse error");
                listener.onFailure(error);
                return;
            }

            // Fields missing from the body come back from optString as "" and from optBoolean as
            // false.
            String url = jsonObject.optString("url");
            boolean eu = jsonObject.optBoolean("eu");
            String country = jsonObject.optString("country");
            String remoteip = jsonObject.optString("remoteip");
            String memberid = jsonObject.optString("memberid");
            String token = jsonObject.optString("token");
            String language = LorreRelLocale.getServerLanguage(LorreRel.getInstance().getApplicationContext());
            String defaultUrl = lorreRel.applicationContext.getResources().getString(StringRes.dashboard_url);
            String dashApi = LorreRelSharedPref.get(lorreRel.applicationContext, "name_gamepotdevice", "key_dashapi", "");

            // A stored "key_dashapi" value takes the place of the base URL from resources.
            if (!TextUtils.isEmpty(dashApi)) {
                defaultUrl = dashApi;
            }

            // The result is base + "/gdpr" + url +
            // "?projectid=…&memberid=…&eu=…&country=…&remoteip=…&language=…". For example, url
            // "/x" with eu false gives base/gdpr/x?projectid=P&memberid=M&eu=false&… .
            StringBuilder sbUrl = new StringBuilder();
            sbUrl.append(defaultUrl);
            sbUrl.append("/gdpr");
            sbUrl.append(url);
            sbUrl.append("?");
            sbUrl.append("projectid=").append(lorreRel.projectId).append("&");
            sbUrl.append("memberid=").append(memberid).append("&");
            sbUrl.append("eu=").append(eu).append("&");
            sbUrl.append("country=").append(country).append("&");
            sbUrl.append("remoteip=").append(remoteip).append("&");
            sbUrl.append("language=").append(language);

            LorreRelLog.v("GDPR URL = " + sbUrl.toString());

            url = sbUrl.toString();

            // The body's token is stored before the GDPR dialog opens. The store enum name is
            // lowercased, so GOOGLE becomes "google".
            lorreRel.setting.setToken(token);
            LorreRelGDPRDialog gdprDialog = new LorreRelGDPRDialog(activity, lorreRel.projectId, lorreRel.store.name().toLowerCase(Locale.ENGLISH), url, new GDPRDialogCallback(this));
            gdprDialog.show();
            return;
        }
        // All codes except 408 and 420 reach this line, including 409 after its dialog is shown.
        // A 409 or 420 body that is not JSON is handed on at once as the failure.
        listener.onFailure(error);
    }

    @Override
    public void onSuccess(login.LoginData o) {
        handleFullLoginResponse(o);
    }
}
