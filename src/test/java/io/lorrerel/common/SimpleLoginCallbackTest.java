package io.lorrerel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import io.lorrerel.SdkTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SimpleLoginCallbackTest extends SdkTestBase {
    /** What the app's listener heard. */
    private static class Outcome<T> implements LorreRelListener<T> {
        T result;
        LorreRelError error;

        @Override public void onSuccess(T value) { result = value; }
        @Override public void onFailure(LorreRelError e) { error = e; }

        /**
         * A success delivering null would never count as done, so the wait relies on a non-null
         * result.
         */
        boolean done() { return result != null || error != null; }
    }

    private Outcome<JSONObject> login(String id) {
        Outcome<JSONObject> outcome = new Outcome<>();
        LorreRel.getInstance().gameServiceLogin(activity, "playgames", id, "gs-token-" + id, outcome);
        await(outcome::done);
        return outcome;
    }

    private JSONObject loggedIn(String id) throws Exception {
        Outcome<JSONObject> outcome = login(id);
        assertNull(outcome.error);
        assertEquals(server.memberId(id), outcome.result.getString("memberId"));
        return outcome.result;
    }

    @Test
    public void gameServiceLoginGivesThePlainMemberIdAndTheServerToken() throws Exception {
        LorreRel.getInstance().setPushToken("push-2");
        JSONObject info = loggedIn("p1");
        String token = info.getString("token");
        assertFalse(token.isEmpty());
        // The token in the result is the server's session token, not the game-service token passed
        // in.
        assertNotEquals("gs-token-p1", token);
        // The provider is saved as the last login type and becomes the channel id.
        assertEquals("playgames", LorreRelSharedPref.get(context, "name_gamepotcommon", "key_lastlogintype", ""));
        assertEquals("playgames", LorreRel.getInstance().getChannelId());
        lastReceived("SetDeviceInfo");
        lastReceived("SetAdid");
        JSONObject push = lastReceived("PushToken");
        assertEquals("push-2", push.getString("pushToken"));
        assertEquals(server.memberId("p1"), push.getString("memberId"));

        // only the server's own token gets the member's linkings
        LorreRelError[] heard = new LorreRelError[1];
        LorreRel.getInstance().linkings(new LorreRelCommonListener() {
            // onSuccess carries no error, so a code-0 error marks success and one array slot can
            // hold either outcome.
            @Override public void onSuccess() { heard[0] = new LorreRelError(0, ""); }
            @Override public void onFailure(LorreRelError error) { heard[0] = error; }
        });
        await(() -> heard[0] != null);
        assertEquals(0, heard[0].getCode());
        // The linkings are stored in the common prefs, and the first entry's userId is the id used
        // to log in.
        String linkings = LorreRelSharedPref.get(context, "name_gamepotcommon", "key_linkings", "[]");
        assertEquals("p1", new JSONArray(linkings).getJSONObject(0).getString("userId"));
    }

    @Test
    public void voidedAndWithdrawnMembersGetTheirDialogs() throws Exception {
        server.markVoided("v2");
        Outcome<JSONObject> outcome = new Outcome<>();
        // Called directly instead of through login(), which would wait forever because the outcome
        // stays pending until the void dialog's button is pressed.
        LorreRel.getInstance().gameServiceLogin(activity, "playgames", "v2", "gs-token", outcome);
        AlertDialog dialog = newAlert(null);
        assertFalse(outcome.done());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(outcome::done);
        assertEquals(408, outcome.error.getCode());

        server.markWithdrawn("w2");
        outcome = login("w2");
        assertEquals(409, outcome.error.getCode());
        assertEquals(server.memberId("w2"), new JSONObject(outcome.error.getMessage()).getString("id"));
        dialog = newAlert(dialog);
        // The withdrawn dialog's message starts with the server's withdrawal text.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This account was withdrawn."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The restore clears the withdrawn flag on the server asynchronously, after which a fresh
        // login succeeds.
        await(() -> !server.isWithdrawn("w2"));
        loggedIn("w2");

        // A 409 with a non-JSON body fails with the raw body as its message.
        server.failNext("GameServiceLogin", 409, "Withdrawn.");
        assertEquals("Withdrawn.", login("w2").error.getMessage());
    }
}
