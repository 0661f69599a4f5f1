/*
 * Finishes a game-service login from the server's reply. On success it saves the token, member id
 * and last login type, then starts the linkings, project-info, device-info, advertising-ID and
 * push-token requests. It then hands the caller a JSON object with the member id and token. On
 * failure one error code shows the void dialog. Another shows a withdrawal restore/cancel dialog,
 * and this path still reports the failure to the listener.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlertDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class SimpleLoginCallback implements LorreRelNetworkListener<gameservice.GameServiceLoginData> {
    final LorreRel lorreRel;
    final LorreRelListener listener;
    final Activity activity;
    final String provider;
    final String userId;
    final String token;

    SimpleLoginCallback(LorreRel lorreRel, LorreRelListener listener, Activity activity, String provider, String userId, String token) {
        this.lorreRel = lorreRel;
        this.listener = listener;
        this.activity = activity;
        this.provider = provider;
        this.userId = userId;
        this.token = token;
    }

    public void handleLoginResponse(gameservice.GameServiceLoginData loginResponse) {
        // The token and member id must be stored first, because the follow-up requests and the
        // JSON sent to the listener read them back from settings.
        lorreRel.setting.setToken(loginResponse.getLogin().token);
        lorreRel.setting.setLoginPendingId("");
        lorreRel.setting.setLoginPendingType("");
        lorreRel.setting.setMemberId(LorreRelUtils.getGraphQLId(loginResponse.getLogin().getMember().id));
        // The login type from the reply is kept under "key_lastlogintype" in the
        // "name_gamepotcommon" preferences.
        LorreRelSharedPref.set(lorreRel.applicationContext, "name_gamepotcommon", "key_lastlogintype", loginResponse.getLogin().loginType);
        lorreRel.linkings(null);
        lorreRel.graphQLRequest.requestProjectInfo(lorreRel.projectId, new ProjectInfoCallback(this));
        // The device-info and advertising-ID steps each have their own try, so a throw in one does
        // not stop the other or the success report.
        try {
            lorreRel.graphQLRequest.setDeviceInfo(lorreRel.projectId, "android", lorreRel.deviceInfo.getModel(), lorreRel.deviceInfo.getOsVersion(), lorreRel.deviceInfo.getDeviceId(), new DeviceInfoCallback(this));
        } catch (Exception e) {
            LorreRelLog.e("setDeviceInfo error", e);
        }

        try {
            lorreRel.deviceInfo.getAdid(new AdidCallback(this));
        } catch (Exception e) {
            LorreRelLog.e("getAdid error", e);
        }
        lorreRel.sendGameServiceFCMToken(loginResponse.getLogin().getMember(), new GameServiceFCMTokenCallback(this));

        // Both values are read back from settings, so they match what was just stored. If put
        // fails, the error is logged and the object is passed on with whatever was added.
        JSONObject loginInfo = new JSONObject();
        try {
            loginInfo.put("memberId", lorreRel.setting.getMemberId());
            loginInfo.put("token", lorreRel.setting.getToken());
        } catch (JSONException e) {
            LorreRelLog.e("JSON Parsing Error: " + e.getMessage());
        }
        listener.onSuccess(loginInfo);
    }

    @Override
    public void onFailure(LorreRelError error) {
        lorreRel.setting.setLoginPendingId("");
        LorreRelLog.w("Login Error = " + error.getCode());

        // The error message is stored as the token and the void dialog is shown. This branch
        // returns without calling the listener.
        if (error.getCode() == 408) {
            lorreRel.setting.setToken(error.getMessage());
            lorreRel.showVoidDialog(activity, lorreRel.voidBuilder != null ? lorreRel.voidBuilder : new DefaultVoidBuilder(), new VoidDialogCallback(this));
            return;
        } else if (error.getCode() == 409) {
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

            lorreRel.setting.setToken(tokenString);

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", lorreRel.applicationContext.getResources().getConfiguration().locale);
            // withdrewAt is in seconds and multiplied by 1000 for Date. For example, "60" becomes
            // 60000 ms.
            long withDrawMillis = Long.parseLong(sWithDrewAt);
            sWithDrewAt = dateFormat.format(new Date(withDrawMillis * 1000));

            LorreRelLog.d("message = " + message);
            LorreRelLog.d("sWithDrewAt = " + sWithDrewAt);
            LorreRelLog.d("memberId = " + memberString);

            String msgWithDrew = LorreRelUtils.getStringByRes(StringRes.withdraw_date);
            String msgCancel = LorreRelUtils.getStringByRes(StringRes.cancel);
            String msgRestore = LorreRelUtils.getStringByRes(StringRes.restore);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setMessage(message + "\n\n" + msgWithDrew + " : " + sWithDrewAt);
            // Unlike the full login, the restore button here gets only the member id. The token
            // from the body is already stored in settings.
            builder.setPositiveButton(msgRestore, new WithdrawRestoreListener(this, memberString));
            builder.setNegativeButton(msgCancel, new WithdrawCancelListener(this));
            builder.show();
        }
        // Reached by every code except 408 and the early-return cases. A 409 whose dialog is shown
        // also reports failure here.
        listener.onFailure(error);
    }

    @Override
    public void onSuccess(gameservice.GameServiceLoginData o) {
        handleLoginResponse(o);
    }
}
