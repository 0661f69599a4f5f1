/*
 * Stands in for the game platform's SDK server, which is not rebuilt here. It answers the SDK's
 * GraphQL operations at /graphql and the two OAuth REST paths, keeping members, tokens, user data
 * and mail tickets in memory and computing every answer from the request. Its caller can mark a
 * member as withdrawn, voided or needing GDPR consent, a store as under maintenance and an app
 * version as outdated, make the next request of an operation fail, and can read back the
 * variables of every operation it received.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK server stand-in: bind with start(), point the SDK's key_domain setting at getUrl().
 */
public class StandInServer {
    private static final String[] STORES = {"one", "google", "huawei", "galaxy", "nowgg"};

    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private long lastMemberNumber = 0;
    private long lastOAuthUser = 0;
    private final List<Member> members = new ArrayList<>();
    private final Map<String, Member> tokens = new HashMap<>();
    private final Map<String, List<JSONObject>> receivedByOperation = new HashMap<>();
    private final Map<String, String> mailTickets = new HashMap<>();
    /** Operation name -> the error that its next request answers. */
    private final Map<String, Failure> nextFailures = new HashMap<>();
    /** OAuth access token -> its refresh token. */
    private final Map<String, String> oauthTokens = new HashMap<>();

    /** The maintenance that appStatus answers, or null. */
    private JSONObject maintenance;
    private String latestVersion;
    private JSONObject gdprInfo;

    /** A member and what the server knows of it. */
    private static class Member {
        final long number;
        final String userId;
        final List<JSONObject> linkings = new ArrayList<>();
        Long withdrewAt;
        boolean voided;
        boolean needsGdpr;
        String userData;
        List<String> gdprRegions = new ArrayList<>();

        Member(long number, String userId) {
            this.number = number;
            this.userId = userId;
        }

        String globalId() {
            return Base64.getEncoder().encodeToString(("Member:" + number).getBytes(StandardCharsets.UTF_8));
        }

        /** The linking of that user id, of the provider or (null provider) of any. */
        JSONObject linking(String provider, String id) {
            for (JSONObject linking : linkings) {
                if ((provider == null || linking.optString("provider").equals(provider)) && linking.optString("userId").equals(id)) {
                    return linking;
                }
            }
            return null;
        }
    }

    /** A GraphQL error with its extensions code. */
    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public StandInServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/graphql", this::handleGraphQL);
        http.createContext("/v1/auth/oauth/authorize", this::handleAuthorize);
        http.createContext("/v1/auth/oauth/token", this::handleToken);
        http.start();
        return this;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    // ---- marks and settings of the caller ----

    public synchronized void markWithdrawn(String userId) {
        memberOf(userId).withdrewAt = System.currentTimeMillis() / 1000;
    }

    public synchronized void markVoided(String userId) {
        memberOf(userId).voided = true;
    }

    public synchronized void markNeedsGdpr(String userId) {
        memberOf(userId).needsGdpr = true;
    }

    public synchronized void giveGdprConsent(String userId) {
        memberOf(userId).needsGdpr = false;
    }

    /** Puts the store (lower-case name) under maintenance; a null store ends the maintenance. */
    public synchronized void setMaintenance(String store, JSONArray messages, String url, String startedAt, String endedAt) {
        if (store == null) {
            maintenance = null;
            return;
        }
        try {
            JSONObject stores = new JSONObject();
            for (String name : STORES) {
                stores.put(name, name.equals(store) ? "1" : "0");
            }
            maintenance = new JSONObject().put("stores", stores).put("messages", messages == null ? new JSONArray() : messages)
                    .put("url", orNull(url)).put("startedAt", orNull(startedAt)).put("endedAt", orNull(endedAt));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    /** Apps sending a lower version get an update. */
    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** The GDPR info that gdprInfo answers; null answers GDPR as disabled. */
    public synchronized void setGdprInfo(JSONObject data) {
        gdprInfo = data;
    }

    /** The next request of that operation answers this error, whatever it asks. */
    public synchronized void failNext(String operationName, int code, String message) {
        nextFailures.put(operationName, new Failure(code, message));
    }

    public synchronized void setUserData(String userId, String json) {
        memberOf(userId).userData = json;
    }

    /** The variables of every request of that operation, in the order received. */
    public synchronized List<JSONObject> received(String operationName) {
        List<JSONObject> list = receivedByOperation.get(operationName);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The plain id of the member that the user logged in as, or null. */
    public synchronized String memberId(String userId) {
        Member member = find(userId);
        return member == null || member.linkings.isEmpty() ? null : String.valueOf(member.number);
    }

    public synchronized boolean isWithdrawn(String userId) {
        Member member = find(userId);
        return member != null && member.withdrewAt != null;
    }

    // ---- members ----

    private Member find(String userId) {
        for (Member member : members) {
            if (member.linking(null, userId) != null || member.userId.equals(userId)) {
                return member;
            }
        }
        return null;
    }

    /** The user's member, made (without a linking yet) when the user has none. */
    private Member memberOf(String userId) {
        Member member = find(userId);
        if (member == null) {
            member = new Member(++lastMemberNumber, userId);
            members.add(member);
        }
        return member;
    }

    /** The member of a login: found by its linking, else the user's own, which gets the linking. */
    private Member loginMember(String provider, String userId, String email) throws JSONException {
        for (Member member : members) {
            if (member.linking(provider, userId) != null) {
                return member;
            }
        }
        Member member = null;
        for (Member candidate : members) {
            if (candidate.linkings.isEmpty() && candidate.userId.equals(userId)) {
                member = candidate;
            }
        }
        if (member == null) {
            member = new Member(++lastMemberNumber, userId);
            members.add(member);
        }
        member.linkings.add(new JSONObject().put("provider", provider).put("userId", userId).put("email", email));
        return member;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** Answers a login of the member: the session token, or the error that its marks call for. */
    private String admit(Member member) throws Failure, JSONException {
        String token = newToken();
        tokens.put(token, member);
        if (member.withdrewAt != null) {
            throw new Failure(409, new JSONObject().put("message", "This account was withdrawn.")
                    .put("withdrewAt", member.withdrewAt).put("token", token).put("id", String.valueOf(member.number)).toString());
        }
        if (member.voided) {
            throw new Failure(408, token);
        }
        if (member.needsGdpr) {
            throw new Failure(420, new JSONObject().put("url", "/consent").put("eu", true).put("country", "DE")
                    .put("remoteip", "127.0.0.1").put("memberid", String.valueOf(member.number)).put("token", token).toString());
        }
        return token;
    }

    // ---- GraphQL ----

    private void handleGraphQL(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(readBody(exchange.getRequestBody()));
            String operation = request.optString("operationName");
            JSONObject variables = request.optJSONObject("variables");
            if (variables == null) {
                variables = new JSONObject();
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            Object data;
            synchronized (this) {
                receivedByOperation.computeIfAbsent(operation, k -> new ArrayList<>()).add(variables);
                Failure planned = nextFailures.remove(operation);
                if (planned != null) {
                    throw planned;
                }
                data = operate(operation, variables, bearer == null ? null : tokens.get(bearer));
            }
            answer = new JSONObject().put("data", new JSONObject().put(field(operation), data));
        } catch (Failure failure) {
            answer = error(failure.code, failure.getMessage());
        } catch (JSONException | RuntimeException e) {
            answer = error(400, "bad request: " + e);
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private static JSONObject error(int code, String message) {
        try {
            JSONObject error = new JSONObject().put("message", message).put("extensions", new JSONObject().put("code", code));
            return new JSONObject().put("data", JSONObject.NULL).put("errors", new JSONArray().put(error));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer's field of each operation, as the client's query names it. */
    private static String field(String operation) {
        switch (operation) {
            case "UserData":
                return "user";
            case "ProjectInfo":
                return "project";
            case "GdprInfo":
                return "gdpr";
            default:
                return Character.toLowerCase(operation.charAt(0)) + operation.substring(1);
        }
    }

    private Object operate(String operation, JSONObject v, Member caller) throws Failure, JSONException {
        switch (operation) {
            case "Login": {
                Member member = loginMember(v.getString("provider"), v.getString("userId"), text(v, "email"));
                String token = admit(member);
                return new JSONObject().put("token", token).put("member", new JSONObject().put("id", member.globalId())
                        .put("agreement", new JSONObject().put("gdpr", new JSONArray(member.gdprRegions))));
            }
            case "GameServiceLogin": {
                Member member = loginMember(v.getString("provider"), v.getString("id"), "");
                String token = admit(member);
                return new JSONObject().put("token", token).put("loginType", v.getString("provider"))
                        .put("member", new JSONObject().put("id", member.globalId()));
            }
            case "AppStatus":
                return appStatus(text(v, "appVersion"));
            case "StoreStatus": {
                String projectId = text(v, "projectId");
                String store = text(v, "store");
                String url = "google".equals(store) ? "market://details?id=" + projectId
                        : getUrl() + "/store/" + store + "?projectId=" + encode(projectId);
                return new JSONObject().put("url", url);
            }
            case "ProjectInfo":
                return new JSONObject().put("dashboardUrl", getUrl() + "/dashboard");
            case "UserData":
                return new JSONObject().put("data", orNull(required(caller).userData));
            case "SetDeviceInfo":
            case "SetAdid":
                return new JSONObject().put("id", required(caller).globalId());
            case "SetGDPR": {
                Member member = required(caller);
                JSONArray regions = v.optJSONArray("regions");
                member.gdprRegions = new ArrayList<>();
                for (int i = 0; regions != null && i < regions.length(); i++) {
                    member.gdprRegions.add(regions.getString(i));
                }
                return new JSONObject().put("status", v.optInt("status")).put("regions", new JSONArray(member.gdprRegions));
            }
            case "SetAgree":
                required(caller);
                return new JSONObject().put("agree", v.optBoolean("agree")).put("agreePush", v.optBoolean("agreePush"));
            case "UpdateLinking":
                return updateLinking(caller != null ? caller : byPlainId(text(v, "memberId")), v);
            case "Linkings": {
                JSONArray list = new JSONArray();
                for (JSONObject linking : required(caller).linkings) {
                    list.put(new JSONObject(linking.toString()));
                }
                return list;
            }
            case "PushToken": {
                Member member = caller != null ? caller : required(byPlainId(text(v, "memberId")));
                return new JSONObject().put("memberId", String.valueOf(member.number));
            }
            case "GdprInfo":
                return gdprInfo != null ? gdprInfo : new JSONObject().put("enabled", false).put("euCountry", "0")
                        .put("items", new JSONArray()).put("adAppEnabled", false).put("country", "");
            case "GdprMail": {
                String email = text(v, "email");
                if (email.isEmpty()) {
                    throw new Failure(400, "email is required");
                }
                String ticket = newToken();
                mailTickets.put(email, ticket);
                return new JSONObject().put("ticket", new JSONObject().put("token", ticket));
            }
            case "GdprVerify": {
                String ticket = mailTickets.get(text(v, "email"));
                int status = ticket != null && ticket.equals(text(v, "token")) ? 1 : 0;
                return new JSONObject().put("result", new JSONObject().put("status", status));
            }
            case "Withdraw": {
                Member member = required(caller);
                member.withdrewAt = System.currentTimeMillis() / 1000;
                tokens.values().removeIf(m -> m == member);
                return new JSONObject().put("id", member.globalId()).put("withdrewAt", member.withdrewAt);
            }
            case "WithdrawCancel": {
                Member member = required(caller);
                if (!String.valueOf(member.number).equals(text(v, "memberId"))) {
                    throw new Failure(403, "the token is not of member " + text(v, "memberId"));
                }
                member.withdrewAt = null;
                return new JSONObject().put("id", member.globalId());
            }
            default:
                throw new Failure(400, "unknown operation " + operation);
        }
    }

    /** A string variable; "" when it is missing or null. */
    private static String text(JSONObject v, String name) {
        return v.isNull(name) ? "" : v.optString(name);
    }

    private static Member required(Member member) throws Failure {
        if (member == null) {
            throw new Failure(401, "unauthenticated");
        }
        return member;
    }

    private Member byPlainId(String id) {
        for (Member member : members) {
            if (String.valueOf(member.number).equals(id)) {
                return member;
            }
        }
        return null;
    }

    private JSONObject updateLinking(Member member, JSONObject v) throws Failure, JSONException {
        required(member);
        String provider = v.getString("provider");
        String userId = v.getString("userId");
        String email = text(v, "email");
        JSONObject linking = member.linking(provider, userId);
        if (linking == null) {
            linking = new JSONObject().put("provider", provider).put("userId", userId);
            member.linkings.add(linking);
        }
        linking.put("email", email);
        return new JSONObject(linking.toString());
    }

    private JSONObject appStatus(String appVersion) throws JSONException {
        JSONObject status = new JSONObject().put("maintenance", orNull(maintenance));
        if (latestVersion != null && compareVersions(appVersion, latestVersion) < 0) {
            status.put("update", new JSONObject().put("message", "Version " + latestVersion + " is available (you have " + appVersion + ")."));
        } else {
            status.put("update", JSONObject.NULL);
        }
        return status;
    }

    /** Compares dotted version numbers part by part; a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = Long.compare(part(left, i), part(right, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- OAuth REST ----

    private void handleAuthorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String scheme = query.get("scheme");
        if (scheme == null || scheme.isEmpty()) {
            send(exchange, 400, "text/plain", "scheme is required");
            return;
        }
        String location;
        synchronized (this) {
            String id = query.containsKey("id") ? query.get("id") : "oauth-user-" + (++lastOAuthUser);
            String access = newToken();
            String refresh = newToken();
            oauthTokens.put(access, refresh);
            location = scheme + "://oauth?status=1&access_token=" + encode(access) + "&refresh_token=" + encode(refresh)
                    + "&id=" + encode(id) + "&username=" + encode(query.getOrDefault("username", id))
                    + "&email=" + encode(query.getOrDefault("email", ""))
                    + (query.containsKey("state") ? "&state=" + encode(query.get("state")) : "");
        }
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", "");
    }

    private void handleToken(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String access = query.getOrDefault("token", "");
        String refresh = query.getOrDefault("refresh_token", "");
        JSONObject answer = new JSONObject();
        try {
            synchronized (this) {
                String known = oauthTokens.get(access);
                if (known != null && (refresh.isEmpty() || refresh.equals(known))) {
                    oauthTokens.remove(access);
                    String newAccess = newToken();
                    String newRefresh = newToken();
                    oauthTokens.put(newAccess, newRefresh);
                    answer.put("status", true).put("data", new JSONObject().put("access_token", newAccess).put("refresh_token", newRefresh));
                } else {
                    answer.put("status", false);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    // ---- HTTP helpers ----

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
