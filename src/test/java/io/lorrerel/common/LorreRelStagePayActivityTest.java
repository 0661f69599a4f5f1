/*
 * Robolectric tests of LorreRelStagePayActivity, the web payment screen. order() turns name and
 * value pairs into string extras, start() builds and sets up the activity, and tests either read
 * the WebView shadow's last loaded url or drive the page's "LorreRelStagePay" JavaScript bridge by
 * reflection. Each outcome is checked as the activity's result code, result intent and finishing
 * state. The first test logs in through gameServiceLogin first, because the payment url carries
 * the session token and provider.
 */
package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import io.lorrerel.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class LorreRelStagePayActivityTest extends SdkTestBase {

    private Intent order(String... extras) {
        Intent intent = new Intent(context, LorreRelStagePayActivity.class);
        // Extras must come in name and value pairs; an odd count reads past the end of the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private LorreRelStagePayActivity pay(String... extras) {
        return start(order(extras));
    }

    private static LorreRelStagePayActivity start(Intent intent) {
        return Robolectric.buildActivity(LorreRelStagePayActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity screen) {
        return shadowOf((WebView) screen.findViewById(IdRes.webView));
    }

    /** Calls a method of the page's JavaScript bridge as the page would. */
    private static void bridge(Activity screen, String method, Object... args) throws Exception {
        Object bridge = web(screen).getJavascriptInterface("LorreRelStagePay");
        // Takes the first public method with this name whatever its parameter types, so the given
        // args must fit that method or invoke throws.
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    @Test
    public void afterServerLoginThePayPageGetsTheOrderAndSession() throws Exception {
        JSONObject[] login = new JSONObject[1];
        // Logs in first so a session token and provider exist for the payment url to carry.
        LorreRel.getInstance().gameServiceLogin(activity, "google", "player-7", "gs-token", new LorreRelListener<JSONObject>() {
            public void onSuccess(JSONObject o) { login[0] = o; }
            public void onFailure(LorreRelError e) { throw new AssertionError(e.toString()); }
        });
        await(() -> login[0] != null);
        String token = LorreRel.getInstance().getToken();
        assertFalse(token.isEmpty());

        // The metadata holds & and =, so the test proves it is escaped and survives as one value
        // inside userdata.
        LorreRelStagePayActivity screen = pay("appId", "app-1", "pg", "card", "productId", "gem_100", "uniqueId", "u-42",
                "serverId", "s1", "playerId", "p9", "etc", "note", "options", "opt", "metadata", "{\"k\":\"a&b=c\"}");
        Uri url = Uri.parse(web(screen).getLastLoadedUrl());
        assertEquals("pay.payment.example", url.getHost());
        assertEquals("/inapp.php", url.getPath());
        assertEquals("app-1", url.getQueryParameter("appId"));
        assertEquals("gem_100", url.getQueryParameter("productId"));
        assertEquals("u-42", url.getQueryParameter("uniqueId"));
        assertEquals("opt", url.getQueryParameter("options"));
        assertEquals("google", url.getQueryParameter("providerId"));
        assertEquals(token, url.getQueryParameter("token"));
        assertEquals("card", url.getQueryParameter("pg"));
        // The order's server, player, metadata, options, uniqueId and etc extras are packed into
        // one JSON userdata parameter, with snake-case keys for server and player.
        JSONObject userData = new JSONObject(url.getQueryParameter("userdata"));
        assertEquals("s1", userData.getString("server_id"));
        assertEquals("p9", userData.getString("player_id"));
        assertEquals("{\"k\":\"a&b=c\"}", userData.getString("metadata"));
        assertEquals("opt", userData.getString("options"));
        assertEquals("u-42", userData.getString("uniqueId"));
        assertEquals("note", userData.getString("etc"));

        // The boolean isSandbox extra switches to the beta host, and without a pg extra no pg
        // parameter is sent.
        url = Uri.parse(web(start(order("appId", "app-1").putExtra("isSandbox", true))).getLastLoadedUrl());
        assertEquals("beta-pay.payment.example", url.getHost());
        assertNull(url.getQueryParameter("pg"));
    }

    @Test
    public void bridgeAndReturnUrlReportTheOutcome() throws Exception {
        LorreRelStagePayActivity screen = pay("appId", "app-1");
        // A success report finishes with RESULT_FIRST_USER, copies orderid, productid and price
        // into extras and keeps the whole JSON as result.
        bridge(screen, "onPaymentSuccess", "{\"orderid\":\"o-1\",\"productid\":\"gem_100\",\"price\":\"1.99\"}");
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        assertEquals("o-1", data.getStringExtra("orderid"));
        assertEquals("gem_100", data.getStringExtra("productid"));
        assertEquals("1.99", data.getStringExtra("price"));
        assertTrue(new JSONObject(data.getStringExtra("result")).has("orderid"));
        assertTrue(screen.isFinishing());

        screen = pay("appId", "app-1");
        // A failure report finishes with RESULT_CANCELED and passes the page's code and message
        // through.
        bridge(screen, "onPaymentFail", 3001, "card declined");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(3001, shadowOf(screen).getResultIntent().getIntExtra("code", 0));
        assertEquals("card declined", shadowOf(screen).getResultIntent().getStringExtra("message"));
        assertTrue(screen.isFinishing());

        screen = pay("appId", "app-1");
        // A cancel report finishes with RESULT_OK, not RESULT_CANCELED.
        bridge(screen, "onPaymentCancel");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        screen = pay("appId", "app-1");
        WebView view = screen.findViewById(IdRes.webView);
        // A finished load of the return page ends the screen with RESULT_OK and its query
        // parameters as the result JSON, e.g. status=cancel and orderid=o-2.
        web(screen).getWebViewClient().onPageFinished(view, "https://pay.payment.example/return.php?status=cancel&orderid=o-2");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject result = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("result"));
        assertEquals("cancel", result.getString("status"));
        assertEquals("o-2", result.getString("orderid"));
    }

    @Test
    public void backWithoutHistoryAsksBeforeCancelling() {
        LorreRelStagePayActivity screen = pay("appId", "app-1");
        // With no page history, back is consumed and a confirm dialog appears instead of closing
        // the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(StringRes.stagePayCancelMessage), shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses the dialog, leaving the payment screen open; the
        // positive button below cancels and finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingAppIdFailsAndCloses() {
        // Without appId the screen fails with code -1, finishes and never loads a url.
        LorreRelStagePayActivity screen = pay("productId", "gem_100");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(-1, shadowOf(screen).getResultIntent().getIntExtra("code", 0));
        assertEquals("appId is required", shadowOf(screen).getResultIntent().getStringExtra("message"));
        assertTrue(screen.isFinishing());
        assertNull(web(screen).getLastLoadedUrl());
    }
}
