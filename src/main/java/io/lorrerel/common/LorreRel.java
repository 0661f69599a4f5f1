/*
 * Holds the SDK's shared state in one instance, created eagerly. setup must run before anything
 * else: it builds the AgreeSettings, the LorreRelApi client and the device info that the other
 * methods use, and it stores the server domain that LorreRelApi reads on each request. Public
 * calls hand their work to LorreRelApi, whose listeners run on the main thread. Logins record a
 * pending id and provider in the settings before the request, then pass the outcome to callback
 * classes. The agree flow fetches the GDPR info first and stores the user's answer in shared
 * preferences.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Locale;

import androidx.browser.customtabs.CustomTabsIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's entry: set up once with the application context, then logins, the app status check,
 * the agree dialog and the session state go through this singleton.
 */
public class LorreRel {
    /**
     * Created when the class loads, but its context, settings and client stay null until setup.
     * Methods that use them throw a NullPointerException if called before setup.
     */
    private static final LorreRel instance = new LorreRel();

    Context applicationContext;
    String projectId;
    AgreeSettings setting;
    LorreRelApi graphQLRequest;
    LorreRelDeviceInfo deviceInfo;
    LorreRelStore store;
    LorreRelVoidBuilder voidBuilder;

    private boolean showWithDrawPopup = true;
    /**
     * Replaced on each showAgreeDialog call: it holds the fetched data on success and null on
     * failure.
     */
    private GdprData gdprInfo;

    public static LorreRel getInstance() {
        return instance;
    }

    /**
     * Reads the project id, the store and the server domain from the string resources. A domain
     * setting that is already stored is kept, so it can point the SDK at another server.
     */
    public void setup(Context context) {
        // The application context is kept rather than the one passed in, so the singleton never
        // holds on to an Activity.
        applicationContext = context.getApplicationContext();
        projectId = applicationContext.getString(StringRes.lorrerel_project_id);
        // Locale.ENGLISH keeps the upper-casing the same under any device locale, for example
        // Turkish, where 'i' has a different capital. A name that matches no LorreRelStore
        // constant makes valueOf throw IllegalArgumentException out of setup.
        store = LorreRelStore.valueOf(applicationContext.getString(StringRes.lorrerel_store).toUpperCase(Locale.ENGLISH));
        // The lorrerel_domain resource only fills an empty key. After the first setup, a change to
        // that resource has no effect while the stored value remains.
        if (TextUtils.isEmpty(LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_domain", ""))) {
            LorreRelSharedPref.set(applicationContext, "name_gamepotdevice", "key_domain", applicationContext.getString(StringRes.lorrerel_domain));
        }
        // The settings are built first because LorreRelApi takes them and reads the member token
        // from them for every request.
        setting = new AgreeSettings(applicationContext);
        graphQLRequest = new LorreRelApi(applicationContext, setting);
        deviceInfo = new LorreRelDeviceInfo(applicationContext);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getToken() {
        return setting.getToken();
    }

    public String getMemberId() {
        return setting.getMemberId();
    }

    /**
     * The login type of the last successful login.
     */
    public String getChannelId() {
        // Returns an empty string until a login type has been stored under key_lastlogintype.
        return LorreRelSharedPref.get(applicationContext, "name_gamepotcommon", "key_lastlogintype", "");
    }

    public boolean getShowWithDrawPopup() {
        return showWithDrawPopup;
    }

    public void setShowWithDrawPopup(boolean showWithDrawPopup) {
        this.showWithDrawPopup = showWithDrawPopup;
    }

    /**
     * The texts of the void dialog; null uses the default ones.
     */
    public void setVoidBuilder(LorreRelVoidBuilder voidBuilder) {
        this.voidBuilder = voidBuilder;
    }

    /**
     * Shows a toast on the main thread, from any thread.
     */
    public void safetyToast(String message) {
        // Posting to the main looper is what allows calls from the network thread or any other
        // thread. The message is captured when the post is made.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showWebView(Activity activity, String url) {
        // Opens the url in a Custom Tab launched from the given activity, with the page title
        // shown in the toolbar.
        new CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(activity, Uri.parse(url));
    }

    public void showTerms(Activity activity) {
        showWebView(activity, dashboardPage("/terms"));
    }

    public void showPrivacy(Activity activity) {
        showWebView(activity, dashboardPage("/privacy"));
    }

    /**
     * A page of the dashboard: the stored dashboard url, else the dashboard_url resource, then the
     * path, the project id and the language.
     */
    private String dashboardPage(String path) {
        String base = LorreRelSharedPref.get(applicationContext, "name_gamepotdevice", "key_dashapi", "");
        if (TextUtils.isEmpty(base)) {
            base = applicationContext.getString(StringRes.dashboard_url);
        }
        // For base B, path /terms and project id P, the result is B/terms?projectid=P&language=L,
        // where L is the server language. The values are joined as they are, without URL encoding.
        return base + path + "?projectid=" + projectId + "&language=" + LorreRelLocale.getServerLanguage(applicationContext);
    }

    /**
     * The GDPR settings fetched for the agree dialog; null when none were fetched.
     */
    public GdprData getGDPRInfo() {
        return gdprInfo;
    }

    /**
     * Fetches the GDPR settings, then shows the agree dialog. The agreement is stored, so the next
     * server login sends it.
     */
    public void showAgreeDialog(Activity activity, LorreRelAgreeBuilder builder, LorreRelListener<LorreRelAgreeInfo> listener) {
        // Wraps the caller's listener so that a confirmed agreement is saved before the caller
        // hears of it. key_agree_checked becomes true, and the info's JSON is kept for the
        // LorreRelAgreeInfo(String) constructor to read back. Failures pass straight through and
        // nothing is saved.
        LorreRelListener<LorreRelAgreeInfo> storing = new LorreRelListener<LorreRelAgreeInfo>() {
            @Override
            public void onSuccess(LorreRelAgreeInfo info) {
                LorreRelSharedPref.set(applicationContext, "name_gamepotdevice", "key_agree_checked", true);
                LorreRelSharedPref.set(applicationContext, "name_gamepotdevice", "key_gdpr_checked_info", info.toJSONString());
                listener.onSuccess(info);
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        };
        // The dialog opens whether or not the GDPR request succeeds. On failure the dialog is
        // still shown, with gdprInfo cleared to null.
        graphQLRequest.requestGDPRInfo(projectId, new LorreRelNetworkListener<GdprData>() {
            @Override
            public void onSuccess(GdprData data) {
                gdprInfo = data;
                new AgreeDialog(graphQLRequest, activity, projectId, setting, builder, storing).show();
            }

            @Override
            public void onFailure(LorreRelError error) {
                LorreRelLog.w("gdprInfo error = " + error.toJSONString());
                gdprInfo = null;
                new AgreeDialog(graphQLRequest, activity, projectId, setting, builder, storing).show();
            }
        });
    }

    /**
     * Logs a channel's user into the SDK server. The listener gets an empty string on success.
     */
    public void login(Activity activity, String provider, String userId, String email, String token, String userName, LorreRelListener<String> listener) {
        // A later login call overwrites these pending values, even while an earlier request is
        // still in flight.
        setting.setLoginPendingId(userId);
        setting.setLoginPendingType(provider);
        // The caller's listener is not called here. The result reaches it through
        // FullLoginCallback, on the main thread.
        graphQLRequest.login(projectId, provider, userId, email, token, userName, new FullLoginCallback(this, provider, userId, email, listener, activity, token, userName));
    }

    /**
     * Logs a game-service account into the SDK server. The listener gets memberId and token.
     */
    public void gameServiceLogin(Activity activity, String provider, String id, String token, LorreRelListener<JSONObject> listener) {
        setting.setLoginPendingId(id);
        setting.setLoginPendingType(provider);
        graphQLRequest.gameServiceLogin(projectId, provider, id, token, new SimpleLoginCallback(this, listener, activity, provider, id, token));
    }

    /**
     * Asks the server whether the project is under maintenance for this store or needs an update.
     */
    public void checkAppStatus(LorreRelAppStatusListener listener) {
        // The answer passes through MaintenanceCallback first, which wraps the AppStatusCallback
        // that reports to the caller's listener.
        AppStatusCallback that = new AppStatusCallback(this, listener);
        String appVersion = "";
        try {
            appVersion = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LorreRelLog.e("app version error", e);
        }
        // The store constant's name is lower-cased, so a constant named GOOGLE would be sent as
        // google.
        graphQLRequest.requestAppStatus(projectId, store.name().toLowerCase(Locale.ENGLISH), appVersion, new MaintenanceCallback(that));
    }

    /**
     * Fetches the member's linked channels into the settings.
     */
    public void linkings(LorreRelCommonListener listener) {
        graphQLRequest.requestLinkings(projectId, new LorreRelNetworkListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                setting.setLinkings(result);
                // The listener may be null. The linkings are stored in either case.
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onFailure(LorreRelError error) {
                LorreRelLog.w("linkings error = " + error.toJSONString());
                if (listener != null) listener.onFailure(error);
            }
        });
    }

    /**
     * Stores the push token that the app got from its push service; it is sent at each login.
     */
    public void setPushToken(String token) {
        setting.setPushToken(token);
    }

    void sendFCMToken(login.LoginData.Member member, FCMTokenCallback callback) {
        // The game-service variant below sends the same request. The two differ only in the member
        // type they take the id from.
        sendPushToken(member.id, callback);
    }

    void sendGameServiceFCMToken(gameservice.GameServiceLoginData.Member member, GameServiceFCMTokenCallback callback) {
        sendPushToken(member.id, callback);
    }

    private void sendPushToken(String memberGlobalId, LorreRelNetworkListener<JSONObject> callback) {
        String pushToken = setting.getPushToken();
        // With no push token stored, nothing is sent and the callback is never called.
        if (TextUtils.isEmpty(pushToken)) return;
        graphQLRequest.sendPushToken(projectId, LorreRelUtils.getGraphQLId(memberGlobalId), pushToken, callback);
    }

    /**
     * A non-cancelable dialog with the builder's texts; its close button reports to the callback.
     */
    void showVoidDialog(Activity activity, LorreRelVoidBuilder builder, DialogInterface.OnClickListener callback) {
        // The dialog cannot be cancelled and has no other button, so the positive button is the
        // only way to close it. The builder must not be null.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(builder.getTitle())
                .setMessage(builder.getMessage())
                .setPositiveButton(builder.getCloseText(), callback)
                .show();
    }

    /**
     * Forgets the member's session.
     */
    public void logout() {
        // Only the token and the member id are set to empty. The stored login type and the
        // agreement keys in shared preferences are not touched.
        setting.setToken("");
        setting.setMemberId("");
    }

    /**
     * Withdraws the logged-in member on the server.
     */
    public void deleteMember(LorreRelCommonListener listener) {
        // Unlike linkings, this method calls the listener without a null check, so it must not be
        // null. A successful withdrawal does not clear the local session.
        graphQLRequest.deleteMember(projectId, new LorreRelNetworkListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }
}
