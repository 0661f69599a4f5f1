/*
 * Tests the OAuth channel end to end: login opens a browser intent on the server's authorize page,
 * the test fetches that page itself to get the redirect, and hands the redirect to
 * onDeepLinkReceived. It covers a stored login reused without the browser, logout and member
 * deletion, and each way a deep link is refused. outcome is filled by the listener passed to login
 * and polled with await.
 */
package io.lorrerel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.lorrerel.SdkTestBase;
import io.lorrerel.channel.oauth.LorreRelOAuth;
import io.lorrerel.channel.oauth.TokenManager;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LorreRelOAuthTest extends SdkTestBase {
    /**
     * The channel object added last, kept so tests can call doValidLogin on it directly.
     */
    private LorreRelOAuth oauth;
    /** The last outcome of a login: a LorreRelUserInfo, a LorreRelError or "cancel". */
    private Object outcome;

    /**
     * A new LorreRelOAuth is made per call, so cancelAndFailedDeepLinks can bind one to its own
     * activity.
     */
    private void addOAuth(Activity on) {
        oauth = new LorreRelOAuth();
        LorreRelChannel.getInstance().addChannel(on, LorreRelChannelType.OAUTH, oauth);
    }

    private void login(Activity on) {
        // Cleared first so await on outcome waits for this login's result and not a previous one.
        outcome = null;
        LorreRelChannel.getInstance().login(on, LorreRelChannelType.OAUTH, new LorreRelAppStatusChannelListener<LorreRelUserInfo>() {
            @Override public void onCancel() { outcome = "cancel"; }
            @Override public void onSuccess(LorreRelUserInfo user) { outcome = user; }
            @Override public void onFailure(LorreRelError error) { outcome = error; }
            @Override public void onGameServiceConflict(LorreRelUserInfo user) { outcome = "conflict"; }
            @Override public void onMainternance(LorreRelAppStatus status) { outcome = "maintenance"; }
            @Override public void onNeedUpdate(LorreRelAppStatus status) { outcome = "update"; }
        });
    }

    /** The next browser page the activity opened, or null; other started activities are skipped. */
    private static Intent browserIntent(Activity on) {
        Intent intent;
        // Drains the activity's started-intent queue up to an ACTION_VIEW intent; the skipped
        // intents are consumed and cannot be read again.
        while ((intent = shadowOf(on).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(intent.getAction())) { }
        return intent;
    }

    /** Waits for the browser, signs the user in there and returns the deep link it redirects to. */
    private static String browse(Activity on, String id, String name, String email) throws Exception {
        Intent[] page = new Intent[1];
        // Keeps the first browser intent in the array so later rounds of await do not pull another
        // intent off the queue.
        await(() -> page[0] != null || (page[0] = browserIntent(on)) != null);
        String url = page[0].getDataString();
        // The page must be the authorize endpoint and name a return scheme built from the package
        // name, the same scheme the deep links in cancelAndFailedDeepLinks use.
        assertTrue(url, url.contains("/v1/auth/oauth/authorize?") && url.contains("scheme=sdk-auth-" + on.getPackageName()));
        // User details are appended to the query unencoded, so the values passed in must need no
        // escaping.
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "&id=" + id + "&username=" + name + "&email=" + email).openConnection();
        // Redirects are not followed, so the 302 and its Location header, which is the deep link,
        // can be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private LorreRelUserInfo signIn(String id, String name, String email) throws Exception {
        login(activity);
        LorreRelOAuth.onDeepLinkReceived(context, Uri.parse(browse(activity, id, name, email)));
        await(() -> outcome != null);
        return (LorreRelUserInfo) outcome;
    }

    private LorreRelError awaitError() {
        await(() -> outcome != null);
        return (LorreRelError) outcome;
    }

    private String storedLogin() {
        return new TokenManager(context).getAccessToken();
    }

    @Test
    public void loginThroughTheBrowserAndDeepLink() throws Exception {
        addOAuth(activity);
        LorreRelUserInfo user = signIn("web-7", "Hana", "hana@example.com");

        assertEquals("web-7", user.getUserId());
        assertEquals("Hana", user.getName());
        assertEquals("hana@example.com", user.getEmail());
        assertEquals(server.memberId("web-7"), user.getMemberid());
        // The raw preference must exist but contain neither the user id nor the JSON key text, so
        // the login is not kept in plain text.
        String atRest = context.getSharedPreferences("secret_shared_prefs", Context.MODE_PRIVATE).getString("access_token", null);
        assertNotNull(atRest);
        assertFalse(atRest, atRest.contains("web-7") || atRest.contains("access_token"));
        // TokenManager reads back JSON whose access_token is the token the listener received.
        assertEquals(user.getToken(), new JSONObject(storedLogin()).getString("access_token"));
    }

    @Test
    public void storedLoginIsReusedAndUndone() throws Exception {
        addOAuth(activity);
        LorreRelUserInfo first = signIn("web-8", "Jun", "jun@example.com");

        login(activity);
        await(() -> outcome != null);
        LorreRelUserInfo again = (LorreRelUserInfo) outcome;
        // Null here means the second login opened no browser page, since browserIntent drains the
        // queue.
        assertNull("no browser for a valid login", browserIntent(activity));
        assertEquals("web-8", again.getUserId());
        assertEquals("Jun", again.getName());
        assertEquals(first.getMemberid(), again.getMemberid());
        // The token is new while the member stays the same, and the stored login is updated to the
        // new token.
        assertNotEquals(first.getToken(), again.getToken());
        assertEquals(again.getToken(), new JSONObject(storedLogin()).getString("access_token"));

        String[] done = new String[1];
        LorreRelListener<String> listener = new LorreRelListener<String>() {
            @Override public void onSuccess(String result) { done[0] = "ok"; }
            @Override public void onFailure(LorreRelError error) { done[0] = error.getMessage(); }
        };
        LorreRelChannel.getInstance().logout(activity, listener);
        await(() -> done[0] != null);
        assertFalse(oauth.doValidLogin(activity));

        // A fresh sign-in is needed because logout removed the stored login before deleteMember is
        // tried.
        signIn("web-8", "Jun", "jun@example.com");
        done[0] = null;
        LorreRelChannel.getInstance().deleteMember(activity, listener);
        await(() -> done[0] != null);
        assertEquals("ok", done[0]);
        assertFalse(oauth.doValidLogin(activity));
        // Deletion is checked on both sides: no valid local login, and the server marks the
        // account withdrawn.
        assertTrue(server.isWithdrawn("web-8"));
    }

    @Test
    public void cancelAndFailedDeepLinks() throws Exception {
        // A separate controller lets the test pause and resume this activity as if coming back
        // from the browser.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity app = controller.get();
        addOAuth(app);
        String scheme = "sdk-auth-" + app.getPackageName() + "://oauth";

        // back from the browser without a deep link
        login(app);
        browse(app, "web-9", "Ari", "ari@example.com");
        // Resuming with no deep link having arrived ends the login with onCancel.
        controller.pause().resume();
        await(() -> outcome != null);
        assertEquals("cancel", outcome);

        // the page answers with another status
        login(app);
        String state = Uri.parse(browse(app, "web-9", "Ari", "ari@example.com")).getQueryParameter("state");
        // A status of 0 with the real state is reported as a failure carrying the link's message.
        LorreRelOAuth.onDeepLinkReceived(context, Uri.parse(scheme + "?status=0&message=Access%20denied&state=" + state));
        assertEquals("Access denied", awaitError().getMessage());

        // the pending login expired before the deep link came
        login(app);
        String link = browse(app, "web-9", "Ari", "ari@example.com");
        // Moves the pending login's expiry 1 ms into the past, so the otherwise valid link arrives
        // too late.
        context.getSharedPreferences("lorrerel_oauth_pending", Context.MODE_PRIVATE).edit().putLong("expires_at", System.currentTimeMillis() - 1).commit();
        LorreRelOAuth.onDeepLinkReceived(context, Uri.parse(link));
        awaitError();
        assertFalse(oauth.doValidLogin(app));

        // another app's deep link, whose state is not this login's
        login(app);
        link = browse(app, "web-9", "Ari", "ari@example.com");
        // Only the state differs from a valid link, and it ends in error code 2 with nothing
        // stored.
        LorreRelOAuth.onDeepLinkReceived(context, Uri.parse(link.replaceAll("state=[^&]*", "state=foreign")));
        assertEquals(2, awaitError().getCode());
        assertFalse(oauth.doValidLogin(app));

        // tokens the server never issued
        login(app);
        state = Uri.parse(browse(app, "web-9", "Ari", "ari@example.com")).getQueryParameter("state");
        // Status 1 with the real state but tokens the server never issued fails with code 5300 and
        // leaves TokenManager empty.
        LorreRelOAuth.onDeepLinkReceived(context, Uri.parse(scheme + "?status=1&access_token=forged&refresh_token=forged&id=web-9&state=" + state));
        assertEquals(5300, awaitError().getCode());
        assertFalse(oauth.doValidLogin(app));
        assertNull(storedLogin());
    }
}
