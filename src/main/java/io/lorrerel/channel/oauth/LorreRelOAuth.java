/*
 * Runs a browser-based OAuth login. doLogin opens the server's authorize page in a Custom Tab with
 * a random state, records that state with a ten-minute expiry in private preferences, and watches
 * the calling activity so that coming back to it without a deep link counts as a cancel. The
 * static deep link handler takes only a Context. It consumes the pending record once, checks
 * expiry and state, stores the returned user JSON encrypted through TokenManager and reports to
 * the listener held in static fields. Later, doLocalUser reads that stored JSON and has the server
 * check and refresh its tokens. doInit must run first because it creates the TokenManager.
 */
package io.lorrerel.channel.oauth;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.RestClient;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelSharedPref;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import androidx.browser.customtabs.CustomTabsIntent;

import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelOAuth implements LorreRelChannelInterface {
    /**
     * Preference key for a copy of the user JSON in the common preferences. Logout and unregister
     * remove it.
     */
    public static final String KEY_USERINFO = "key_oauth_userinfo";
    private LorreRelChannelListener mLoginListener;

    /**
     * Created only in doInit, so doInit must run before any method that reads, saves or clears
     * tokens.
     */
    private TokenManager tokenManager;
    private Dialog dialog;
    private ProgressBar progressBar;

    /**
     * Static so the static deep link handler can return to the activity that started the login.
     * Weak so a finished activity is not kept alive.
     */
    private static WeakReference<Activity> returnActivityRef = null;
    /**
     * Set by doLogin and cleared by the deep link handler. If the login activity resumes while
     * this is still true, no deep link arrived.
     */
    private static boolean isAuthenticating = false; // 인증 중임을 표시
    /**
     * Only one login is tracked at a time. A new doLogin overwrites this field, so the earlier
     * listener gets no further callback.
     */
    private static LorreRelChannelListener currentListener = null; // 현재 진행 중인 리스너 저장

    /**
     * A separate preferences file holds the single pending login: its expiry time and the state
     * sent to the server.
     */
    private static final String PENDING_PREFS = "lorrerel_oauth_pending";
    private static final String KEY_PENDING_EXPIRES_AT = "expires_at";
    private static final String KEY_PENDING_STATE = "state";
    /**
     * A pending login stays valid for 10 * 60 * 1000 = 600,000 ms after the browser opens.
     */
    private static final long PENDING_TTL_MS = 10L * 60L * 1000L;
    /**
     * After a cancel, a deep link can still be accepted for up to 3,000 ms.
     */
    private static final long CANCEL_GRACE_MS = 3_000L;


    public LorreRelOAuth() {
        Log.i("version", "LorreRelOAuth : " );
    }


    @Override
    public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
         // Results arrive by deep link rather than by onActivityResult, so this channel never
         // claims an activity result.
         return false;
    }


    @Override
    public void doLogin(Activity activity, int requestCode, @NonNull LorreRelChannelListener result) {

        // Fails before touching any static state, so an earlier login's listener and pending
        // record are left as they were.
        if (LorreRel.getInstance().getApplicationContext() == null) {
            LorreRelLog.e("LorreRel SDK not initialized");
            result.onFailure(new LorreRelError(1, "LorreRel SDK not initialized"));
            return;
        }

        // These are set before the browser opens so that both the resume check and the deep link
        // handler see this login.
        currentListener = result;
        isAuthenticating = true;
        returnActivityRef = new WeakReference<>(activity);

        String domainUrl = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotdevice", "key_domain", "");
        String packageName = activity.getPackageName();
        String scheme = "sdk-auth-" + packageName;
        // The state goes to the server with the scheme, here "sdk-auth-" plus the package name.
        // The returned deep link must carry the same state to pass consumeLoginPending.
        String state = generateState();
        String url = domainUrl + "/v1/auth/oauth/authorize?projectId=" + LorreRel.getInstance().getProjectId() + "&scheme=" + scheme + "&state=" + state;
        LorreRelLog.d("url - " + url);


        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(false);
        CustomTabsIntent intent = builder.build();
        // NO_HISTORY keeps the Custom Tab out of the back stack once the user leaves it.
        intent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.launchUrl(activity, Uri.parse(url));

        // Overwrites any earlier pending record. commit writes it to disk before returning.
        markLoginPending(activity.getApplicationContext(), state);

        Application app = activity.getApplication();
        // A new callback is registered on every login. It removes itself on the first resume or
        // destroy of this activity, so it handles a single return.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity a, Bundle b) { }

            @Override
            public void onActivityDestroyed(@NonNull Activity a) {
                // If the activity is destroyed before the user comes back, the callback
                // unregisters so it does not keep the activity reachable.
                if (a == activity) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override public void onActivityPaused(@NonNull Activity a) {}

            @Override public void onActivityResumed(@NonNull Activity a) {
                // Only the activity that started the login is watched.
                if (a != activity) return;

                // 딥링크 없이 돌아오면 취소로 처리
                if (isAuthenticating) {
                    isAuthenticating = false;
                    // The record is shortened rather than removed, so a deep link landing just
                    // after this resume is still accepted within the grace period.
                    shortenLoginPending(activity.getApplicationContext());

                    if (currentListener != null) {
                        currentListener.onCancel();
                        currentListener = null;
                    }

                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    return;
                }
                // Reached when the deep link handler already cleared the flag. The callback only
                // removes itself and reports nothing.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle outState) {}

            @Override
            public void onActivityStarted(@NonNull Activity a) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity a) {

            }
        });
    }



    @Override
    public void doInit(Activity activity) {

        LorreRelLog.d("doInit");
        // The TokenManager constructor also makes sure the Keystore key exists, so tokens can be
        // saved and read afterwards.
        tokenManager = new TokenManager(activity);

    }

    @Override
    public void doLocalUser(Activity activity, @NonNull LorreRelListener result) {
        LorreRelLog.d("doLocalUser");
        try {
            // Holds the decrypted user JSON saved by the deep link handler. It is null when
            // nothing is stored or the text cannot be read.
            JSONObject accessToken = getUserInfo();
            if (accessToken != null) {
                LorreRelLog.i("userinfo - id=" + accessToken.optString("id"));
                onOAuthTokenValidate(accessToken, result);
            } else {
                result.onFailure(
                        new LorreRelError(2000, "not logined. Did you call login api?")
                );
            }
        } catch (Exception e) {
            LorreRelLog.e("doLocalUser exception.", e);
            result.onFailure(
                    new LorreRelError(2000, "not logined. Did you call login api?")
            );
        }
    }

    @Override
    public void doLogout(Activity activity, LorreRelListener result) {
        LorreRelLog.d("doLogout");

        if (LorreRel.getInstance().getApplicationContext() == null) {
            LorreRelLog.e("LorreRel SDK not initialized");
            result.onFailure(new LorreRelError(1, "LorreRel SDK not initialized"));
            return;
        }

        // Removes the encrypted user JSON and its copy in the common preferences. The Keystore key
        // stays, so a later login reuses it.
        tokenManager.clearAccessToken();
        LorreRelSharedPref.remove(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", KEY_USERINFO);

        // result may be null here. On success it receives an empty string.
        if (result != null) {
            result.onSuccess("");
        }
    }

    @Override
    public void doUnregister(Activity activity, @NonNull LorreRelListener result) {
        LorreRelLog.d("doUnregister");

        if (LorreRel.getInstance().getApplicationContext() == null) {
            LorreRelLog.e("LorreRel SDK not initialized");
            result.onFailure(new LorreRelError(1, "LorreRel SDK not initialized"));
            return;
        }

        // Only local data is removed. No server call is made.
        try {
            tokenManager.clearAccessToken();
            LorreRelSharedPref.remove(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", KEY_USERINFO);
            result.onSuccess("");
        } catch (Exception e) {
            LorreRelLog.e("Error during unregister: " + e.getMessage());
        }
    }

    @Override
    public boolean doValidLogin(Activity activity) {
        LorreRelLog.d("doValidLogin");
        try {
            // A stored user JSON that decrypts to a non-empty string counts as logged in, and the
            // server is not asked. A failed decryption yields null and so false.
            String accessToken = tokenManager.getAccessToken();
            return accessToken != null && !accessToken.isEmpty();
        } catch (Exception e) {
            LorreRelLog.e("Error during login validation: " + e.getMessage());
            return false;
        }
    }

    // 토큰 유효성 검증
    protected void onOAuthTokenValidate(JSONObject userinfo, LorreRelListener result) {
        // Validation needs the stored access_token. refresh_token is sent even when it is empty.
        String access_token = userinfo.optString("access_token");
        if (TextUtils.isEmpty(access_token)) {
            LorreRelLog.e("Access Token is not found");
            result.onFailure(new LorreRelError(2000, "Access Token is not found"));
            return;
        }

        if (LorreRel.getInstance().getApplicationContext() == null) {
            LorreRelLog.e("LorreRel SDK not initialized");
            result.onFailure(new LorreRelError(1, "LorreRel SDK not initialized"));
            return;
        }

        String domainUrl = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotdevice", "key_domain", "");
        if (TextUtils.isEmpty(domainUrl)) {
            LorreRelLog.e("Base URL is empty");
            if (result != null) {
                result.onFailure(new LorreRelError(5100, "Base URL is empty"));
            }
            return;
        }

        RestClient rest = new RestClient(domainUrl, LorreRel.getInstance().getProjectId(), false);
        // Both tokens are sent as query parameters. The reply is read as JSON with a boolean
        // status and an optional data object holding new tokens.
        String parameter = "/v1/auth/oauth/token?projectId=" + LorreRel.getInstance().getProjectId() + "&token=" + userinfo.optString("access_token") + "&refresh_token=" + userinfo.optString("refresh_token");
        // userinfo is updated in place and saved again, so the stored JSON holds the newest
        // tokens.
        rest.get(parameter, null, new LorreRelListener<String>() {
            @Override
            public void onSuccess(String result1) {
                LorreRelLog.d("Request success");

                try {
                    JSONObject jsonObject = new JSONObject(result1);
                    boolean status = jsonObject.optBoolean("status");
                    if (status) {
                        if (jsonObject.optJSONObject("data") != null) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // Each non-empty token in data replaces the old one and re-encrypts
                            // the whole JSON. If both come back, the record is saved twice, and
                            // the second save holds both.
                            if (data.has("access_token") && !data.getString("access_token").isEmpty()) {
                                userinfo.put("access_token", data.getString("access_token"));
                                tokenManager.saveAccessToken(userinfo.toString());
                            }
                            if (data.has("refresh_token") && !data.getString("refresh_token").isEmpty()) {
                                userinfo.put("refresh_token", data.getString("refresh_token"));
                                tokenManager.saveAccessToken(userinfo.toString());
                            }
                        }
                        // The reported user has id, username and email from the stored JSON and
                        // the access token, refreshed if the server sent one. The third field is
                        // always empty.
                        if (result != null) {
                            result.onSuccess(new LorreRelUserInfo(
                                    userinfo.optString("id"),
                                    userinfo.optString("username"),
                                    "",
                                    userinfo.optString("email"),
                                    userinfo.optString("access_token")
                            ));
                        }
                    } else {
                        // A false status drops the local login, so doValidLogin returns false from
                        // then on.
                        LorreRelLog.e("Token verification failed");
                        tokenManager.clearAccessToken();
                        if (result != null) {
                            result.onFailure(new LorreRelError(5300, "Token verification failed"));
                        }
                    }
                } catch (JSONException e) {
                    LorreRelLog.e("JSON Parsing Error: " + e.getMessage());
                    // An unreadable reply is treated like a rejected token and also clears the
                    // stored login.
                    tokenManager.clearAccessToken();
                    if (result != null) {
                        result.onFailure(new LorreRelError(4003, "Failed to parse server response"));
                    }
                }
            }

            @Override
            public void onFailure(LorreRelError error) {
                // Request failures keep the stored tokens and wrap the original code and message
                // in error 2003.
                LorreRelLog.e("Request failed with error: " + error.getMessage());
                if (result != null) {
                    result.onFailure(new LorreRelError(2003, "ErrorCode: " + error.getCode() + ", ErrorDesc: " + error.getMessage()));
                }
            }
        });
    }


    /**
     * Returns null both when nothing is stored and when the decrypted text is not valid JSON.
     * Decryption failures already arrive here as null from TokenManager.
     */
    private JSONObject getUserInfo() {
        JSONObject jsObject = null;

        String userinfo = tokenManager.getAccessToken();

        try {
            if (!TextUtils.isEmpty(userinfo)) {
                jsObject = new JSONObject(userinfo);
            }
        } catch (JSONException e) {
            LorreRelLog.e("getUserInfo", e);
        }

        return jsObject;
    }

    // ---- public API for DeepLink ----
    public static void onDeepLinkReceived(Context ctx, Uri uri) {
        // Cleared first so that when the login activity resumes, its lifecycle callback sees that
        // the deep link arrived and does not report a cancel.
        isAuthenticating = false; // reset

        if(ctx == null){
            Log.e("LorreRelOAuth", "onDeepLinkReceived: context is null. result is not saved.");
            return;
        }

        // currentListener를 먼저 백업
        LorreRelChannelListener listener = currentListener;

        // TTL 및 state 검증 + 원자적 소비
        if (!consumeLoginPending(ctx, uri.getQueryParameter("state"))) {
            // The pending record is removed whatever the outcome, so a second deep link with the
            // same state is rejected. A link with no state parameter never matches.
            Log.w("LorreRelOAuth", "onDeepLinkReceived ignored: no login in progress, it expired, or the state does not match.");
            if(listener != null) {
                // 로그인 중이 아닌데 딥링크가 왔으므로 에러 반환
                listener.onFailure(new LorreRelError(2, "login is not in progress"));
            }
            resetAuth();
            return;
        }

        // 리스너가 해제됐어도 세션은 소비했으므로 '저장'은 수행(늦은 자동로그인 허용)
        if (listener == null) {
            Log.w("LorreRelOAuth", "onDeepLinkReceived without listener. result is saved for the next login.");
        }

        try {

            String status = uri.getQueryParameter("status");
            String success = uri.getQueryParameter("success");
            // Success is signalled either by a success parameter, whatever its value, or by status
            // equal to 1.
            if (success != null || (!TextUtils.isEmpty(status) && "1".equals(status))) {
                // safeParam turns both a missing value and the literal text null into an empty
                // string, so the check below rejects access_token=null too.
                String access_token = safeParam(uri.getQueryParameter("access_token"));

                if(TextUtils.isEmpty(access_token)){
                    if (listener != null) {
                        listener.onFailure(new LorreRelError(2, "access_token is missing"));
                    }
                    bringOriginToFront(ctx);
                    resetAuth();
                    return;
                }

                String refresh_token = safeParam(uri.getQueryParameter("refresh_token"));
                String id = safeParam(uri.getQueryParameter("id"));
                String publisher_id = safeParam(uri.getQueryParameter("publisher_id"));
                String username = safeParam(uri.getQueryParameter("username"));
                String email = safeParam(uri.getQueryParameter("email"));

                // userinfo JSONObject 생성
                JSONObject userinfo = new JSONObject();
                try {
                    userinfo.put("access_token", access_token);
                    userinfo.put("refresh_token", refresh_token);
                    userinfo.put("id", id);
                    userinfo.put("publisher_id", publisher_id);
                    userinfo.put("username", username);
                    userinfo.put("email", email);
                    // Both times are now in epoch milliseconds. Nothing in this class reads them.
                    userinfo.put("logined_at", System.currentTimeMillis());
                    userinfo.put("refresh_at", System.currentTimeMillis());
                } catch (Exception e) {
                    LorreRelLog.e("userinfo parse error.", e);
                }

                // ★ 결과 저장 (백그라운드에서도 수행)
                Context app = ctx.getApplicationContext();
                // The static method cannot reach the instance TokenManager, so it builds one on
                // the application context. The same JSON is stored encrypted and copied under
                // KEY_USERINFO.
                new TokenManager(app).saveAccessToken(userinfo.toString());
                LorreRelSharedPref.set(app, "name_gamepotcommon", KEY_USERINFO, userinfo.toString());

                // ★ 리스너가 살아있으면 성공 콜백
                if (listener != null) {
                    listener.onSuccess("");
                }

                // The user is returned to the app on success, failure and parse error alike.
                bringOriginToFront(ctx);

            } else {

                // 실패 처리
                String message = uri.getQueryParameter("message");

                if (listener != null) {
                    // A message from the link is passed on as is. With none, the text is Login
                    // failed.
                    listener.onFailure(new LorreRelError(2, TextUtils.isEmpty(message) ? "Login failed." : message));
                }
                bringOriginToFront(ctx);

            }

        } catch (Exception e) {
            LorreRelLog.e("onDeepLinkReceived error", e);
            if (listener != null) {
                listener.onFailure(new LorreRelError(4003, "Parsing error"));
            }
            bringOriginToFront(ctx);
        }

        // 최종 정리
        resetAuth();
    }




    /**
     * Clears all static login state. Every exit of the deep link handler after the context check
     * goes through here.
     */
    private static void resetAuth() {
        isAuthenticating = false;
        currentListener = null;
        returnActivityRef = null;
    }

    private static String safeParam(String value) {
        if (value == null) return "";
        if ("null".equalsIgnoreCase(value)) return "";
        return value;
    }

    /**
     * 16 random bytes (128 bits) encode to ceil(128 / 6) = 22 URL-safe Base64 characters without
     * padding, so the state needs no escaping in the authorize URL.
     */
    public static String generateState() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] values = new byte[16]; // 128비트
        secureRandom.nextBytes(values);

        // Base64URL 인코딩 (패딩 제거)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(values);
    }

    /**
     * 원래 액티비티를 복구합니다. returnActivityRef가 있으면 우선 사용하고,
     * 없으면 런처 액티비티를 NEW_TASK 플래그와 함께 시작합니다.
     */

    private static void bringOriginToFront(Context ctx) {
        // The weak reference may already be cleared if the activity was destroyed during login. In
        // that case the launcher intent path below is used.
        Activity origin = (returnActivityRef != null) ? returnActivityRef.get() : null;
        try {
            if (origin != null) {
                // REORDER_TO_FRONT brings an existing instance of the same class forward instead
                // of creating one. SINGLE_TOP avoids a duplicate when it is already on top.
                Intent i = new Intent(origin, origin.getClass());
                // 기존 태스크/액티비티 재사용
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                origin.startActivity(i);
                return;
            }

            Intent pm = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (pm == null) {
                Log.w("LorreRelOAuth", "bringOriginToFront: launch intent not found");
                return;
            }
            // When the launcher activity is the root of an app task, CLEAR_TOP with SINGLE_TOP
            // returns to that root. Otherwise RESET_TASK_IF_NEEDED brings the task forward the way
            // a launcher tap would. NEW_TASK is always set because ctx may not be an activity.
            boolean isRoot = isTaskRootActivity(ctx, pm.getComponent());
            pm.addFlags(
                    isRoot
                            ? (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            : (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            );
            ctx.startActivity(pm);
        } catch (Exception e) {
            // A failure to start an activity is only logged, because the listener was already
            // called before this method ran.
            Log.w("LorreRelOAuth", "bringOriginToFront error", e);
        }
    }

    /**
     * Scans this app's own tasks for one whose base activity is the given component. A null
     * component, a missing service or a restricted call all give false.
     */
    private static boolean isTaskRootActivity(Context ctx, ComponentName cn) {
        if (cn == null) return false;
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return false;
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (info == null) continue;
                // info.baseActivity 가 런처 컴포넌트와 같으면 해당 "앱 테스크의 루트"
                if (cn.equals(info.baseActivity)) return true;
            }
        } catch (RuntimeException ignore) {
            // 일부 환경에서 getAppTasks 제한 시 보수적으로 false (→ RESET_TASK_IF_NEEDED 경로 사용)
            Log.w("LorreRelOAuth", "isTaskRootActivity failed. bring the existing task to front instead.", ignore);
        }
        return false;
    }

    /**
     * Hashes the verifier bytes with SHA-256 and encodes the 32-byte digest as URL-safe Base64
     * without padding, which is always 43 characters.
     */
    public static String generateCodeChallenge(String codeVerifier) throws NoSuchAlgorithmException {
        byte[] bytes = codeVerifier.getBytes();
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        byte[] digest = messageDigest.digest(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }

    /**
     * Only the newest state is accepted, and it expires at now plus PENDING_TTL_MS.
     */
    private static void markLoginPending(Context ctx, String state) {
        ctx.getSharedPreferences(PENDING_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putLong(KEY_PENDING_EXPIRES_AT, System.currentTimeMillis() + PENDING_TTL_MS)
                .putString(KEY_PENDING_STATE, state)
                .commit();
    }

    // 단발 소비: 만료 안 됐고 state가 같으면 true, 아니면 false (항상 키 제거)
    private static boolean consumeLoginPending(Context ctx, String state) {
        SharedPreferences sp = ctx.getSharedPreferences(PENDING_PREFS, Context.MODE_PRIVATE);
        long exp = sp.getLong(KEY_PENDING_EXPIRES_AT, 0L);
        String expected = sp.getString(KEY_PENDING_STATE, null);
        // Both values are read before the keys are removed, so each record can be used once. A
        // missing expiry reads as 0 and always fails the time check.
        sp.edit().remove(KEY_PENDING_EXPIRES_AT).remove(KEY_PENDING_STATE).commit();
        return exp > System.currentTimeMillis() && expected != null && expected.equals(state);
    }

    /**
     * Only ever moves the expiry earlier. With 9 minutes left it becomes now + 3 s. A record with
     * 2 s left, or one already consumed (expiry reads 0), is not written.
     */
    private static void shortenLoginPending(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PENDING_PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long exp = sp.getLong(KEY_PENDING_EXPIRES_AT, 0L);
        long target = now + CANCEL_GRACE_MS;
        if (exp > target) {
            sp.edit().putLong(KEY_PENDING_EXPIRES_AT, target).commit();
        }
    }


}
