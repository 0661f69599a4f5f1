package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.lorrerel.SdkTestBase;
import io.lorrerel.channel.LorreRelAppStatusChannelListener;
import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import signin.StandInSignInChannel;

public class FullLoginCallbackTest extends SdkTestBase {
    /**
     * Prefs file read by the login for the stored consent state, and written with the dashboard
     * url.
     */
    private static final String DEVICE = "name_gamepotdevice";

    /** What the app's login listener heard. */
    private static class Outcome implements LorreRelAppStatusChannelListener<LorreRelUserInfo> {
        LorreRelUserInfo user;
        LorreRelError error;

        @Override public void onSuccess(LorreRelUserInfo result) { user = result; }
        @Override public void onFailure(LorreRelError e) { error = e; }
        @Override public void onCancel() { fail("canceled"); }
        @Override public void onGameServiceConflict(LorreRelUserInfo userInfo) { fail("conflict"); }
        @Override public void onMainternance(LorreRelAppStatus status) { fail("maintenance"); }
        @Override public void onNeedUpdate(LorreRelAppStatus status) { fail("update"); }

        /**
         * Both fields start null, so waiting on this ends at the first success or failure.
         */
        boolean done() { return user != null || error != null; }
    }

    /** Starts the channel login of the user with the sign-in stand-in. */
    private Outcome login(String userId) {
        // Registered on every call so each login signs in as the user with this id.
        LorreRelChannel.getInstance().addChannel(activity, LorreRelChannelType.GOOGLE,
                new StandInSignInChannel(new LorreRelUserInfo(userId, "Mina", "", userId + "@example.com", "google-token")));
        Outcome outcome = new Outcome();
        LorreRelChannel.getInstance().login(activity, LorreRelChannelType.GOOGLE, outcome);
        return outcome;
    }

    private void assertLoggedIn(Outcome outcome, String userId) {
        await(outcome::done);
        assertNull(outcome.error);
        // Compares against the member id the server assigned, so the tests never hard-code ids.
        assertEquals(server.memberId(userId), outcome.user.getMemberid());
    }

    /**
     * Returns the error so callers can also parse its message body.
     */
    private static LorreRelError failure(Outcome outcome, int code) {
        await(outcome::done);
        assertEquals(code, outcome.error.getCode());
        return outcome.error;
    }

    @Test
    public void loginGivesTheMemberIdAndSyncsTheServer() throws Exception {
        LorreRel.getInstance().setPushToken("push-1");
        LorreRelAgreeInfo agreed = new LorreRelAgreeInfo(true, true, false, "guardian@example.com");
        agreed.setAgreeGDPR(Arrays.asList("gdpr_age"));
        agreed.setAgreeGDPRStatus(3);
        // Consent stored before login is what the SDK sends after login as SetGDPR and SetAgree;
        // status 3, the region and the guardian address below all come from these values.
        LorreRelSharedPref.set(context, DEVICE, "key_agree_checked", true);
        LorreRelSharedPref.set(context, DEVICE, "key_gdpr_checked_info", agreed.toJSONString());
        // Server-side user data that the login later copies into the common prefs as key_userdata.
        server.setUserData("u1", "{\"level\":7}");

        assertLoggedIn(login("u1"), "u1");
        String memberId = server.memberId("u1");
        // These two requests are only fetched, not inspected further.
        lastReceived("SetDeviceInfo");
        lastReceived("SetAdid");
        JSONObject push = lastReceived("PushToken");
        assertEquals("push-1", push.getString("pushToken"));
        assertEquals(memberId, push.getString("memberId"));
        JSONObject linking = lastReceived("UpdateLinking");
        assertEquals(memberId, linking.getString("memberId"));
        assertEquals("google", linking.getString("provider"));
        assertEquals("u1@example.com", linking.getString("email"));
        JSONObject gdpr = lastReceived("SetGDPR");
        assertEquals(3, gdpr.getInt("status"));
        assertEquals("gdpr_age", gdpr.getJSONArray("regions").getString(0));
        assertEquals("guardian@example.com", gdpr.getString("emailVerified"));
        assertTrue(lastReceived("SetAgree").getBoolean("agree"));
        // User data and the dashboard url arrive after the login callback, so each is waited for
        // separately rather than read at once.
        await(() -> !LorreRelSharedPref.get(context, "name_gamepotcommon", "key_userdata", "").isEmpty());
        assertEquals(7, new JSONObject(LorreRelSharedPref.get(context, "name_gamepotcommon", "key_userdata", "")).getInt("level"));
        await(() -> !LorreRelSharedPref.get(context, DEVICE, "key_dashapi", "").isEmpty());
        // The stored dashboard url is the server's base url plus /dashboard.
        assertEquals(server.getUrl() + "/dashboard", LorreRelSharedPref.get(context, DEVICE, "key_dashapi", ""));
    }

    @Test
    public void voidedMemberSeesTheVoidDialogThenFails408() {
        // A voided member gets a dialog with the bundled void texts, and the login stays pending
        // until its button is pressed, then fails with 408.
        server.markVoided("v1");
        Outcome outcome = login("v1");
        // Passing null accepts any new alert; later calls pass the previous dialog so the same one
        // is not picked up twice.
        AlertDialog dialog = newAlert(null);
        assertEquals(context.getString(io.lorrerel.R.string.void_title), shadowOf(dialog).getTitle().toString());
        assertEquals(context.getString(io.lorrerel.R.string.void_message), shadowOf(dialog).getMessage().toString());
        assertEquals(context.getString(io.lorrerel.R.string.void_close), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(outcome.done());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        failure(outcome, 408);

        // A void builder set on the instance replaces all three bundled texts on the next voided
        // login.
        LorreRelVoidBuilder builder = new LorreRelVoidBuilder();
        builder.setTitle("Blocked");
        builder.setMessage("Ask support");
        builder.setCloseText("OK");
        LorreRel.getInstance().setVoidBuilder(builder);
        outcome = login("v1");
        dialog = newAlert(dialog);
        assertEquals("Blocked", shadowOf(dialog).getTitle().toString());
        assertEquals("Ask support", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        failure(outcome, 408);
    }

    @Test
    public void withdrawnMemberCanRestoreOrCancel() throws Exception {
        server.markWithdrawn("w1");
        // A 409 for a withdrawn member carries a JSON body as the error message, holding the
        // member id, a message and withdrewAt.
        JSONObject body = new JSONObject(failure(login("w1"), 409).getMessage());
        String memberId = server.memberId("w1");
        assertEquals(memberId, body.getString("id"));
        AlertDialog dialog = newAlert(null);
        // withdrewAt is in seconds, so it is multiplied by 1000 for Date and formatted in the
        // device locale, e.g. 1700000000 becomes the Date for 1700000000000 ms.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", context.getResources().getConfiguration().locale)
                .format(new Date(body.getLong("withdrewAt") * 1000));
        // The dialog shows the server message, a blank line, then the label and the formatted
        // date.
        assertEquals(body.getString("message") + "\n\nWithdrawal date : " + date, shadowOf(dialog).getMessage().toString());

        // Counted before restoring, so the check below proves the restore sent a new Linkings
        // request.
        int linkings = server.received("Linkings").size();
        // The positive button restores the member: WithdrawCancel is sent, a success toast is
        // shown and linkings are fetched, after which login succeeds.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Completed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(memberId, lastReceived("WithdrawCancel").getString("memberId"));
        assertFalse(server.isWithdrawn("w1"));
        assertTrue(server.received("Linkings").size() > linkings);
        assertLoggedIn(login("w1"), "w1");

        server.markWithdrawn("w1");
        failure(login("w1"), 409);
        dialog = newAlert(dialog);
        assertFalse(LorreRel.getInstance().getToken().isEmpty());
        // The negative button leaves the member withdrawn and clears the session token, which was
        // set by the earlier successful login.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> LorreRel.getInstance().getToken().isEmpty());

        // With the popup turned off the login still fails with 409 but shows no new dialog, so the
        // latest alert is still the old one.
        LorreRel.getInstance().setShowWithDrawPopup(false);
        failure(login("w1"), 409);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // restored, but the linkings that follow fail
        LorreRel.getInstance().setShowWithDrawPopup(true);
        failure(login("w1"), 409);
        dialog = newAlert(dialog);
        // The restore itself succeeds but the next Linkings call fails, and the toast shows that
        // failure's message.
        server.failNext("Linkings", 500, "Linkings are down.");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Linkings are down.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bodiesThatAreNotJsonFailAtOnce() {
        // A 409 or 420 whose body is not JSON fails at once with the raw body as its message and
        // no dialog.
        server.failNext("Login", 409, "Withdrawn.");
        assertEquals("Withdrawn.", failure(login("b1"), 409).getMessage());
        server.failNext("Login", 420, "Consent needed.");
        assertEquals("Consent needed.", failure(login("b1"), 420).getMessage());
    }

    /** Calls the GDPR page's JavaScript interface of the dialog's WebView. */
    private static void report(Dialog dialog, String call) throws Exception {
        // The GDPR page's bridge is registered on the WebView as "LorreRelGDPR"; its method is
        // invoked by name, as the page's script would.
        Object bridge = shadowOf(webView(dialog)).getJavascriptInterface("LorreRelGDPR");
        Method method = bridge.getClass().getMethod(call);
        method.setAccessible(true);
        method.invoke(bridge);
    }

    private static WebView webView(Dialog dialog) {
        // The WebView is expected as the first child of the dialog's content view.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Dialog newGdprDialog(Dialog before) {
        // Waits for a GDPR dialog that is not the one passed in, so a second login's dialog is not
        // confused with the first.
        await(() -> ShadowDialog.getLatestDialog() instanceof LorreRelGDPRDialog && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void memberWithoutGdprConsentGoesThroughTheGdprPage() throws Exception {
        server.markNeedsGdpr("g1");
        Outcome outcome = login("g1");
        Dialog dialog = newGdprDialog(null);
        String url = shadowOf(webView(dialog)).getLastLoadedUrl();
        // The consent page url carries the project id and this member's server id as query
        // parameters.
        assertTrue(url, url.contains("/gdpr/consent?projectid=" + LorreRel.getInstance().getProjectId() + "&memberid=" + server.memberId("g1") + "&"));
        // Consent is granted on the server before the page reports it, so the login that resumes
        // after "consent" passes.
        server.giveGdprConsent("g1");
        report(dialog, "consent");
        assertLoggedIn(outcome, "g1");
        assertFalse(dialog.isShowing());

        server.markNeedsGdpr("g1");
        outcome = login("g1");
        dialog = newGdprDialog(dialog);
        // Closing the page without consent ends the login with 420 and dismisses the dialog.
        report(dialog, "close");
        failure(outcome, 420);
        assertFalse(dialog.isShowing());
    }
}
