/*
 * Each request method builds its GraphQL variables with variables, then calls send with the
 * operation name, the query, the data field to read and a parser for that field. send captures the
 * domain and the token on the caller's thread, then runs the HTTP POST on the one executor thread.
 * toError decides whether the answer is a failure; if not, the field is parsed. deliver then posts
 * exactly one callback to the main looper. The executor has a single thread, so requests run one
 * after another in the order they were submitted.
 */
package io.lorrerel.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's GraphQL client. Each request posts {query, operationName, variables} to
 * &lt;domain&gt;/graphql on a background thread, with the stored member token as a bearer header when
 * there is one, and reports to its listener on the main thread. A GraphQL error becomes a
 * LorreRelError with the code of its extensions.
 */
public class LorreRelApi {
    /**
     * The SDK's one network thread, shared with RestClient.
     */
    static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        // Marked as a daemon so this thread does not keep the process alive on its own.
        Thread thread = new Thread(r, "LorreRelApi");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Each query's root field name is the field argument passed to send for it. Renaming a field
     * here means changing that argument too, or the answer reads as missing.
     */
    private static final String LOGIN = "mutation Login($projectId: String!, $provider: String!, $userId: String!, $email: String, $token: String, $userName: String) "
            + "{ login(projectId: $projectId, provider: $provider, userId: $userId, email: $email, token: $token, userName: $userName) { token member { id agreement { gdpr } } } }";
    private static final String GAME_SERVICE_LOGIN = "mutation GameServiceLogin($projectId: String!, $provider: String!, $id: String!, $token: String) "
            + "{ gameServiceLogin(projectId: $projectId, provider: $provider, id: $id, token: $token) { token loginType member { id } } }";
    private static final String APP_STATUS = "query AppStatus($projectId: String!, $store: String!, $appVersion: String!) "
            + "{ appStatus(projectId: $projectId, store: $store, appVersion: $appVersion) { maintenance { stores { one google huawei galaxy nowgg } "
            + "messages { language message isDefault } url startedAt endedAt } update { message } } }";
    private static final String STORE_STATUS = "query StoreStatus($projectId: String!, $store: String!) { storeStatus(projectId: $projectId, store: $store) { url } }";
    private static final String USER_DATA = "query UserData { user { data } }";
    private static final String PROJECT_INFO = "query ProjectInfo($projectId: String!) { project(id: $projectId) { dashboardUrl } }";
    private static final String SET_DEVICE_INFO = "mutation SetDeviceInfo($projectId: String!, $os: String!, $model: String, $osVersion: String, $deviceId: String) "
            + "{ setDeviceInfo(projectId: $projectId, os: $os, model: $model, osVersion: $osVersion, deviceId: $deviceId) { id } }";
    private static final String SET_ADID = "mutation SetAdid($projectId: String!, $adid: String) { setAdid(projectId: $projectId, adid: $adid) { id } }";
    private static final String SET_GDPR = "mutation SetGDPR($projectId: String!, $status: Int!, $regions: [String!]!, $emailVerified: String) "
            + "{ setGDPR(projectId: $projectId, status: $status, regions: $regions, emailVerified: $emailVerified) { status regions } }";
    private static final String SET_AGREE = "mutation SetAgree($projectId: String!, $agree: Boolean!, $agreePush: Boolean!) "
            + "{ setAgree(projectId: $projectId, agree: $agree, agreePush: $agreePush) { agree agreePush } }";
    private static final String UPDATE_LINKING = "mutation UpdateLinking($projectId: String!, $memberId: String, $provider: String!, $userId: String!, $email: String) "
            + "{ updateLinking(projectId: $projectId, memberId: $memberId, provider: $provider, userId: $userId, email: $email) { provider userId email } }";
    private static final String LINKINGS = "query Linkings($projectId: String!) { linkings(projectId: $projectId) { provider userId email } }";
    private static final String PUSH_TOKEN = "mutation PushToken($projectId: String!, $memberId: String, $pushToken: String!) "
            + "{ pushToken(projectId: $projectId, memberId: $memberId, pushToken: $pushToken) { memberId } }";
    private static final String GDPR_INFO = "query GdprInfo($projectId: String!) { gdpr(projectId: $projectId) { enabled euCountry items { code title url required } adAppEnabled country } }";
    private static final String GDPR_MAIL = "mutation GdprMail($projectId: String!, $email: String!) { gdprMail(projectId: $projectId, email: $email) { ticket { token } } }";
    private static final String GDPR_VERIFY = "mutation GdprVerify($projectId: String!, $email: String!, $token: String!) "
            + "{ gdprVerify(projectId: $projectId, email: $email, token: $token) { result { status } } }";
    private static final String WITHDRAW = "mutation Withdraw($projectId: String!) { withdraw(projectId: $projectId) { id withdrewAt } }";
    private static final String WITHDRAW_CANCEL = "mutation WithdrawCancel($projectId: String!, $memberId: String!) { withdrawCancel(projectId: $projectId, memberId: $memberId) { id } }";

    private final Context context;
    /**
     * Only the token is read from the settings, once per request, when send is called.
     */
    private final AgreeSettings setting;

    public LorreRelApi(Context context, AgreeSettings setting) {
        this.context = context;
        this.setting = setting;
    }

    void login(String projectId, String provider, String userId, String email, String channelToken, String userName, LorreRelNetworkListener<login.LoginData> l) {
        // A null email, token or userName is sent as JSON null, which the optional String types in
        // the query accept.
        JSONObject variables = variables("projectId", projectId, "provider", provider, "userId", userId, "email", email, "token", channelToken, "userName", userName);
        // The field is cast to JSONObject. If the server returns another type, the
        // ClassCastException is caught in send and reported as a -1 failure.
        send("Login", LOGIN, "login", variables, value -> login.LoginData.fromJson((JSONObject) value), l);
    }

    void gameServiceLogin(String projectId, String provider, String id, String token, LorreRelNetworkListener<gameservice.GameServiceLoginData> l) {
        JSONObject variables = variables("projectId", projectId, "provider", provider, "id", id, "token", token);
        send("GameServiceLogin", GAME_SERVICE_LOGIN, "gameServiceLogin", variables, value -> gameservice.GameServiceLoginData.fromJson((JSONObject) value), l);
    }

    void requestAppStatus(String projectId, String store, String appVersion, LorreRelNetworkListener<appstatus.AppStatusData> l) {
        JSONObject variables = variables("projectId", projectId, "store", store, "appVersion", appVersion);
        send("AppStatus", APP_STATUS, "appStatus", variables, value -> appstatus.AppStatusData.fromJson((JSONObject) value), l);
    }

    void requestStoreStatus(String projectId, String store, LorreRelNetworkListener<JSONObject> l) {
        // The raw storeStatus object goes to the listener without parsing.
        send("StoreStatus", STORE_STATUS, "storeStatus", variables("projectId", projectId, "store", store), value -> (JSONObject) value, l);
    }

    void getUserData(LorreRelNetworkListener<userdata.UserDataResult> l) {
        // UserData has no variables, so an empty JSONObject is sent in their place.
        send("UserData", USER_DATA, "user", new JSONObject(), value -> userdata.UserDataResult.fromJson((JSONObject) value), l);
    }

    void requestProjectInfo(String projectId, LorreRelNetworkListener<JSONObject> l) {
        send("ProjectInfo", PROJECT_INFO, "project", variables("projectId", projectId), value -> (JSONObject) value, l);
    }

    void setDeviceInfo(String projectId, String os, String model, String osVersion, String deviceId, LorreRelNetworkListener<device.DeviceMutationData> l) {
        JSONObject variables = variables("projectId", projectId, "os", os, "model", model, "osVersion", osVersion, "deviceId", deviceId);
        // The mutation's answer is dropped. Whenever the field is present, the listener gets a
        // new, empty DeviceMutationData.
        send("SetDeviceInfo", SET_DEVICE_INFO, "setDeviceInfo", variables, value -> new device.DeviceMutationData(), l);
    }

    void setAdid(String projectId, String adid, LorreRelNetworkListener<device.DeviceMutationData> l) {
        send("SetAdid", SET_ADID, "setAdid", variables("projectId", projectId, "adid", adid), value -> new device.DeviceMutationData(), l);
    }

    void setGDPR(String projectId, int status, List<String> regions, String emailVerified, LorreRelNetworkListener<JSONObject> l) {
        // regions is wrapped in a JSONArray in list order to match the [String!]! type, so its
        // entries should be non-null strings.
        JSONObject variables = variables("projectId", projectId, "status", status, "regions", new JSONArray(regions), "emailVerified", emailVerified);
        send("SetGDPR", SET_GDPR, "setGDPR", variables, value -> (JSONObject) value, l);
    }

    void setAgree(String projectId, boolean agree, boolean agreePush, LorreRelNetworkListener<JSONObject> l) {
        JSONObject variables = variables("projectId", projectId, "agree", agree, "agreePush", agreePush);
        send("SetAgree", SET_AGREE, "setAgree", variables, value -> (JSONObject) value, l);
    }

    void updateLinking(String projectId, String memberId, String provider, String userId, String email, LorreRelNetworkListener<JSONObject> l) {
        JSONObject variables = variables("projectId", projectId, "memberId", memberId, "provider", provider, "userId", userId, "email", email);
        send("UpdateLinking", UPDATE_LINKING, "updateLinking", variables, value -> (JSONObject) value, l);
    }

    void requestLinkings(String projectId, LorreRelNetworkListener<JSONArray> l) {
        // The field is cast to JSONArray. LorreRel.linkings stores it in the settings.
        send("Linkings", LINKINGS, "linkings", variables("projectId", projectId), value -> (JSONArray) value, l);
    }

    void sendPushToken(String projectId, String memberId, String pushToken, LorreRelNetworkListener<JSONObject> l) {
        JSONObject variables = variables("projectId", projectId, "memberId", memberId, "pushToken", pushToken);
        send("PushToken", PUSH_TOKEN, "pushToken", variables, value -> (JSONObject) value, l);
    }

    void requestGDPRInfo(String projectId, LorreRelNetworkListener<GdprData> l) {
        send("GdprInfo", GDPR_INFO, "gdpr", variables("projectId", projectId), value -> GdprData.fromJson((JSONObject) value), l);
    }

    void requestGDPRMail(String projectId, String email, LorreRelNetworkListener<GdprMailData.MailResponse> l) {
        JSONObject variables = variables("projectId", projectId, "email", email);
        send("GdprMail", GDPR_MAIL, "gdprMail", variables, value -> GdprMailData.fromJson((JSONObject) value), l);
    }

    void verifyGDPRMail(String projectId, String email, String token, LorreRelNetworkListener<GdprVerifyData.VerifyResponse> l) {
        JSONObject variables = variables("projectId", projectId, "email", email, "token", token);
        send("GdprVerify", GDPR_VERIFY, "gdprVerify", variables, value -> GdprVerifyData.fromJson((JSONObject) value), l);
    }

    void deleteMember(String projectId, LorreRelNetworkListener<JSONObject> l) {
        // Only projectId is sent as a variable. The member is identified by the bearer token that
        // send reads.
        send("Withdraw", WITHDRAW, "withdraw", variables("projectId", projectId), value -> (JSONObject) value, l);
    }

    void cancelWithdraw(String projectId, String memberId, LorreRelNetworkListener<JSONObject> l) {
        // Unlike deleteMember, this request names the member explicitly through memberId.
        JSONObject variables = variables("projectId", projectId, "memberId", memberId);
        send("WithdrawCancel", WITHDRAW_CANCEL, "withdrawCancel", variables, value -> (JSONObject) value, l);
    }

    /**
     * Turns the answer's field into what the listener takes.
     */
    private interface Parser<T> {
        T parse(Object value) throws JSONException;
    }

    /**
     * Variables from name/value pairs; a null value is sent as JSON null.
     */
    private static JSONObject variables(Object... pairs) {
        // Pairs are read two at a time. For example, variables("projectId", "p", "email", null)
        // gives {"projectId":"p","email":null}. A JSONException stops the loop and returns the
        // pairs put so far.
        JSONObject variables = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                variables.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            }
        } catch (JSONException e) {
            LorreRelLog.e("variables error", e);
        }
        return variables;
    }

    private <T> void send(String operationName, String query, String field, JSONObject variables, Parser<T> parser, LorreRelNetworkListener<T> listener) {
        // The domain and the token are read now, so a request goes where the settings point at the
        // time of the call.
        String domain = LorreRelSharedPref.get(context, "name_gamepotdevice", "key_domain", "");
        String token = setting.getToken();
        // Everything in this lambda runs on the executor thread after send has returned, including
        // serializing the variables and running the parser.
        executor.execute(() -> {
            T result = null;
            LorreRelError error = null;
            try {
                JSONObject body = new JSONObject();
                body.put("query", query);
                body.put("operationName", operationName);
                body.put("variables", variables);
                HttpURLConnection connection = (HttpURLConnection) new URL(domain + "/graphql").openConnection();
                connection.setRequestMethod("POST");
                // A request that stalls can hold up every queued request for 10 s while
                // connecting, and then for up to 15 s on each read.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("Accept", "application/json");
                // With no stored token, no Authorization header is sent.
                if (!TextUtils.isEmpty(token)) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
                // try-with-resources closes the stream after the write, which completes the body
                // before getResponseCode is called.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // A non-2xx body comes from getErrorStream, which can be null. readAll turns that
                // into an empty string.
                String text = readAll(status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream());
                connection.disconnect();
                // toError runs first, so a GraphQL error carried in an HTTP 200 answer still ends
                // as a failure.
                error = toError(status, text);
                if (error == null) {
                    // opt returns null for a missing field and JSONObject.NULL for an explicit
                    // null. Both become a -1 failure naming the field, for example "Login: no
                    // login in the answer".
                    Object value = new JSONObject(text).getJSONObject("data").opt(field);
                    if (value == null || value == JSONObject.NULL) {
                        error = new LorreRelError(-1, operationName + ": no " + field + " in the answer");
                    } else {
                        result = parser.parse(value);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as an IO timeout, a JSON error or a parser's
                // ClassCastException, becomes a -1 failure carrying the exception's text.
                LorreRelLog.e(operationName + " request error", e);
                error = new LorreRelError(-1, e.toString());
            }
            // Every path reaches this call once, so the listener hears exactly one outcome per
            // request.
            deliver(listener, result, error);
        });
    }

    /**
     * Hands the outcome of a request to the listener on the main thread: the failure when there is
     * one, else the result.
     */
    static <T> void deliver(LorreRelListener<T> listener, T result, LorreRelError failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The failure is checked first, so success is reported only when no failure was set.
            if (failure != null) {
                listener.onFailure(failure);
            } else {
                listener.onSuccess(result);
            }
        });
    }

    /**
     * The error of an answer, or null when it carries data: the first GraphQL error with the code
     * of its extensions, else the HTTP status with the body.
     */
    private static LorreRelError toError(int status, String text) {
        JSONObject answer = null;
        try {
            // A body that is not JSON, such as an HTML error page, leaves answer null, and the
            // HTTP status alone decides the result.
            answer = new JSONObject(text);
        } catch (JSONException e) {
            // not JSON: only the status tells
        }
        JSONArray errors = answer == null ? null : answer.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            JSONObject first = errors.optJSONObject(0);
            JSONObject extensions = first.optJSONObject("extensions");
            // An error whose extensions hold code 401 gives 401, whatever the HTTP status. Without
            // a code, HTTP 400 gives 400 and HTTP 200 gives -1. optInt turns a code that is not
            // numeric into -1.
            int code = extensions != null && extensions.has("code") ? extensions.optInt("code", -1) : (status >= 300 ? status : -1);
            return new LorreRelError(code, first.optString("message"));
        }
        // When there are no errors, a non-2xx status fails with that status and the raw body as
        // the message, for example 502 with the gateway's page. A 2xx answer with no data object
        // fails with -1.
        if (status < 200 || status >= 300 || answer == null || answer.optJSONObject("data") == null) {
            return new LorreRelError(status >= 200 && status < 300 ? -1 : status, text);
        }
        return null;
    }

    static String readAll(InputStream in) throws IOException {
        // A null stream reads as empty text, which toError then cannot parse as JSON.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until the end of the stream, holding the whole body in
            // memory.
            byte[] chunk = new byte[4096];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return buffer.toString("UTF-8");
        }
    }
}
