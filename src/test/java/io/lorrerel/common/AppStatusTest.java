package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.lorrerel.SdkTestBase;
import io.lorrerel.channel.LorreRelAppStatusChannelListener;
import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import signin.StandInSignInChannel;

public class AppStatusTest extends SdkTestBase {

    /** Hears both the app status listener and a channel login listener; keeps what it heard. */
    static class Heard implements LorreRelAppStatusListener, LorreRelAppStatusChannelListener<LorreRelUserInfo> {
        /**
         * Stays null until a callback fires, which is what check() waits on; every callback
         * overwrites it, so only the last event heard is kept.
         */
        String event;
        LorreRelAppStatus status;
        LorreRelError error;

        public void onSuccess() { event = "success"; }
        /**
         * A channel login success records "login", which differs from the plain "success" of a
         * status check, so a test can tell which path ended.
         */
        public void onSuccess(LorreRelUserInfo user) { event = "login"; }
        public void onCancel() { event = "cancel"; }
        public void onFailure(LorreRelError e) { event = "failure"; error = e; }
        public void onGameServiceConflict(LorreRelUserInfo user) { event = "conflict"; }
        /**
         * Keeps the status as well as the event so tests can read its message, url and start and
         * end times.
         */
        public void onMainternance(LorreRelAppStatus s) { event = "maintenance"; status = s; }
        public void onNeedUpdate(LorreRelAppStatus s) { event = "update"; status = s; }
    }

    /**
     * A fresh listener on every call means an event left over from an earlier check can never end
     * this wait early.
     */
    private Heard check() {
        Heard heard = new Heard();
        LorreRel.getInstance().checkAppStatus(heard);
        await(() -> heard.event != null);
        return heard;
    }

    /**
     * Builds one entry of the maintenance message array; a null isDefault becomes JSONObject.NULL
     * because putting a plain null would drop the key, and the tests need an entry whose flag is
     * present but empty.
     */
    private static JSONObject message(String language, String text, Boolean isDefault) throws Exception {
        return new JSONObject().put("language", language).put("message", text).put("isDefault", isDefault == null ? JSONObject.NULL : isDefault);
    }

    @Test
    public void upToDateAppWithoutMaintenanceSucceeds() throws Exception {
        Heard heard = check();
        assertEquals("success", heard.event);
        // The first AppStatus request the server got; the test expects it to name the app's store,
        // version and project id.
        JSONObject sent = server.received("AppStatus").get(0);
        assertEquals("google", sent.getString("store"));
        assertEquals("1.0.0", sent.getString("appVersion"));
        assertEquals("lorrerel-example", sent.getString("projectId"));
    }

    @Test
    public void maintenanceMessageFollowsDeviceLanguageThenDefaultThenBundledText() throws Exception {
        // With the device language set to ko, the ko entry wins over the en entry even though only
        // en is marked as default.
        RuntimeEnvironment.setQualifiers("ko");
        server.setMaintenance("google", new JSONArray().put(message("en", "Down for maintenance", true)).put(message("ko", "점검 중", false)),
                "https://status.example/maintenance", "2024-01-01 00:00", "2024-01-01 06:00");
        Heard heard = check();
        assertEquals("maintenance", heard.event);
        assertEquals("점검 중", heard.status.getMessage());
        assertEquals("https://status.example/maintenance", heard.status.getUrl());
        assertEquals("2024-01-01 00:00", heard.status.getStartedAt());
        assertEquals("2024-01-01 06:00", heard.status.getEndedAt());

        // The device is still ko but no ko entry exists, so the entry flagged as default is
        // chosen; a null url on the server gives a null url in the status.
        server.setMaintenance("google", new JSONArray().put(message("ja", "メンテナンス", null)).put(message("en", "Down for maintenance", true)), null, null, null);
        heard = check();
        assertEquals("Down for maintenance", heard.status.getMessage());
        assertNull(heard.status.getUrl());

        // A JSON null in the message array is skipped without failing, and the default entry after
        // it is still found.
        server.setMaintenance("google", new JSONArray().put(JSONObject.NULL).put(message("en", "Down for maintenance", true)), null, null, null);
        assertEquals("Down for maintenance", check().status.getMessage());

        // No entry matches the language and none is the default, so the message falls back to the
        // SDK's bundled maintenance string.
        server.setMaintenance("google", new JSONArray().put(message("ja", "メンテナンス", false)), null, null, null);
        heard = check();
        assertEquals(context.getString(StringRes.maintenance_default_message), heard.status.getMessage());
    }

    @Test
    public void maintenanceAppliesOnlyToTheAppsStore() throws Exception {
        // Maintenance set for the "one" store leaves an app on the google store unaffected.
        server.setMaintenance("one", new JSONArray().put(message("en", "Down", true)), null, null, null);
        assertEquals("success", check().event);

        // Changing only the store field makes the same server entry apply, so the check matches
        // maintenance by the instance's current store.
        LorreRel.getInstance().store = LorreRelStore.ONE;
        assertEquals("maintenance", check().event);
    }

    @Test
    public void outdatedAppNeedsUpdateUnlessUnderMaintenance() throws Exception {
        // The latest version 1.2.0 is newer than the app's 1.0.0, so update is reported with a
        // message naming both and a market url built from the project id.
        server.setLatestVersion("1.2.0");
        Heard heard = check();
        assertEquals("update", heard.event);
        assertEquals("Version 1.2.0 is available (you have 1.0.0).", heard.status.getMessage());
        assertEquals("market://details?id=lorrerel-example", heard.status.getUrl());
        assertEquals("google", server.received("StoreStatus").get(0).getString("store"));

        // With both maintenance and a newer version set, maintenance is reported instead of
        // update.
        server.setMaintenance("google", new JSONArray().put(message("en", "Down", true)), null, null, null);
        assertEquals("maintenance", check().event);
    }

    @Test
    public void serverErrorFails() {
        // With no server to answer, the check ends in onFailure with code -1 rather than hanging.
        server.stop();
        Heard heard = check();
        assertEquals("failure", heard.event);
        assertEquals(-1, heard.error.getCode());
    }

    @Test
    public void channelLoginStopsAtMaintenance() throws Exception {
        server.setMaintenance("google", new JSONArray().put(message("en", "Down", true)), null, null, null);
        StandInSignInChannel channel = new StandInSignInChannel(new LorreRelUserInfo("g-1", "Gina", "", "gina@example.com", "gtoken"));
        LorreRelChannel.getInstance().addChannel(activity, LorreRelChannelType.GOOGLE, channel);
        Heard heard = new Heard();
        // The same Heard serves as the channel login listener, so maintenance arrives through its
        // onMainternance callback.
        LorreRelChannel.getInstance().login(activity, LorreRelChannelType.GOOGLE, heard);
        await(() -> heard.event != null);
        assertEquals("maintenance", heard.event);
        assertEquals("Down", heard.status.getMessage());
        // The channel is expected to answer doValidLogin with false, and no Login request reaches
        // the server, so the status check stopped the login before either step.
        assertFalse(channel.doValidLogin(activity));
        assertTrue(server.received("Login").isEmpty());
    }
}
