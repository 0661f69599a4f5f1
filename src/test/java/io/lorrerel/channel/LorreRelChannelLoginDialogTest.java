/*
 * Tests LorreRelChannelLoginDialog against the server: which channel buttons the picker builds and
 * in what order, that a Google login reaches the listener and closes it, that failures only toast,
 * and that maintenance, the exit button and the back key close it. Helpers walk the view tree by
 * tag, child type and drawable resource, because buttons are found by channel type and not by id.
 */
package io.lorrerel.channel;

import static io.lorrerel.channel.LorreRelChannelType.GOOGLE;
import static io.lorrerel.channel.LorreRelChannelType.GUEST;
import static io.lorrerel.channel.LorreRelChannelType.NAVER;
import static io.lorrerel.channel.LorreRelChannelType.OAUTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.lorrerel.R;
import io.lorrerel.SdkTestBase;
import io.lorrerel.common.DrawableRes;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.StringRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import signin.StandInSignInChannel;

public class LorreRelChannelLoginDialogTest extends SdkTestBase {
    /**
     * Listener calls in arrival order: a LorreRelUserInfo, a LorreRelAppStatus for maintenance, or
     * the strings exit, conflict and update.
     */
    private final List<Object> outcomes = new ArrayList<>();

    /**
     * The builder gets a fresh mutable list of the requested types, and every listener callback is
     * appended to outcomes.
     */
    private LorreRelChannelLoginDialog show(boolean logo, LorreRelChannelType... types) {
        LorreRelChannelLoginBuilder builder = new LorreRelChannelLoginBuilder(new ArrayList<>(Arrays.asList(types)));
        builder.setShowLogo(logo);
        LorreRelChannelLoginDialog dialog = new LorreRelChannelLoginDialog(activity, builder, new LorreRelAppStatusChannelLoginDialogListener() {
            @Override public void onExit() { outcomes.add("exit"); }
            @Override public void onSuccess(LorreRelUserInfo user) { outcomes.add(user); }
            @Override public void onGameServiceConflict(LorreRelUserInfo user) { outcomes.add("conflict"); }
            @Override public void onMainternance(LorreRelAppStatus status) { outcomes.add(status); }
            @Override public void onNeedUpdate(LorreRelAppStatus status) { outcomes.add("update"); }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Registers StandInSignInChannel for GOOGLE; a null userId gives it a null user, which the
     * failure test uses to get the login_canceled toast.
     */
    private void google(String userId) {
        LorreRelUserInfo user = userId == null ? null : new LorreRelUserInfo(userId, "Mina", "", userId + "@example.com", "google-token");
        LorreRelChannel.getInstance().addChannel(activity, GOOGLE, new StandInSignInChannel(user));
    }

    /** The channel buttons in the order shown. */
    private static List<View> buttons(View view, List<View> found) {
        // Recurses depth-first, so buttons come out in layout order; any view tagged with a
        // LorreRelChannelType counts, and a button's own children are searched too.
        if (view.getTag() instanceof LorreRelChannelType) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            buttons(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Looks only at direct children and returns the first of that type, or null; unlike buttons
     * and image it does not recurse.
     */
    private static <T extends View> T child(View view, Class<T> type) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View c = ((ViewGroup) view).getChildAt(i);
            if (type.isInstance(c)) return type.cast(c);
        }
        return null;
    }

    /** The first image view showing that drawable, or null. */
    private static ImageView image(View view, int resId) {
        // Matches by the resource id Robolectric's shadow records for the drawable, so image views
        // without a drawable are skipped.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == resId) return (ImageView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = image(((ViewGroup) view).getChildAt(i), resId);
            if (found != null) return found;
        }
        return null;
    }

    private static View root(LorreRelChannelLoginDialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static void click(LorreRelChannelLoginDialog dialog, LorreRelChannelType type) {
        for (View button : buttons(root(dialog), new ArrayList<>())) {
            // Identity comparison works because the tags are enum constants; every matching button
            // is clicked, not just the first.
            if (button.getTag() == type) button.performClick();
        }
    }

    private static String toastOnClick(LorreRelChannelLoginDialog dialog, LorreRelChannelType type) {
        // The count is read before the click so an earlier toast with the same text is not taken
        // for this click's result.
        int shown = ShadowToast.shownToastCount();
        click(dialog, type);
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pickerShowsChannelsAndLogsInWithGoogle() {
        google("google-11");
        LorreRelChannelLoginDialog dialog = show(true, GOOGLE, NAVER, OAUTH, GUEST);

        List<View> buttons = buttons(root(dialog), new ArrayList<>());
        // Four types are asked for but three buttons appear: OAUTH gets none here, and the rest
        // keep the requested order.
        assertEquals(3, buttons.size());
        int[][] expected = {{StringRes.google_login, R.drawable.logo_google}, {StringRes.naver_login, R.drawable.logo_naver},
                {StringRes.guest_login, R.drawable.logo_guest}};
        LorreRelChannelType[] order = {GOOGLE, NAVER, GUEST};
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i], buttons.get(i).getTag());
            assertEquals(context.getString(expected[i][0]), child(buttons.get(i), TextView.class).getText().toString());
            assertEquals(expected[i][1], shadowOf(child(buttons.get(i), ImageView.class).getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.VISIBLE, image(root(dialog), DrawableRes.login_title_logo).getVisibility());

        click(dialog, GOOGLE);
        await(() -> !outcomes.isEmpty() && !dialog.isShowing());
        LorreRelUserInfo user = (LorreRelUserInfo) outcomes.get(0);
        assertEquals("google-11", user.getUserId());
        // The member id must equal the one the server assigned to this user id, so the dialog
        // passes the server's login result through.
        assertEquals(server.memberId("google-11"), user.getMemberid());
    }

    @Test
    public void failuresToastAndKeepThePickerOpen() {
        LorreRelChannelLoginDialog dialog = show(false, GOOGLE, GUEST);
        assertNull(image(root(dialog), DrawableRes.login_title_logo));

        // GUEST is shown but no channel was added for it, so its click toasts this message instead
        // of logging in.
        assertEquals("channel is not added : GUEST", toastOnClick(dialog, GUEST));
        google(null);
        assertEquals(context.getString(StringRes.login_canceled), toastOnClick(dialog, GOOGLE));

        google("google-12");
        server.markWithdrawn("google-12");
        // With the withdraw popup off, a withdrawn account gives a toast carrying the server's
        // message.
        LorreRel.getInstance().setShowWithDrawPopup(false);
        assertEquals("This account was withdrawn.", toastOnClick(dialog, GOOGLE));

        // None of the three failures closed the picker or reached the listener.
        assertTrue(dialog.isShowing());
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void maintenanceExitAndBackCloseThePicker() throws Exception {
        google("google-13");
        // Maintenance is set for the google channel with one default message; the last two
        // arguments are null.
        server.setMaintenance("google", new JSONArray().put(new JSONObject().put("language", "xx").put("message", "Back at noon").put("isDefault", true)),
                "https://example.com/status", null, null);
        LorreRelChannelLoginDialog dialog = show(false, GOOGLE);
        click(dialog, GOOGLE);
        await(() -> !outcomes.isEmpty() && !dialog.isShowing());
        assertEquals("Back at noon", ((LorreRelAppStatus) outcomes.get(0)).getMessage());

        outcomes.clear();
        // The exit drawable's parent view takes the click, so the next line clicks the image's
        // parent rather than the image.
        LorreRelChannelLoginDialog exited = show(false, GOOGLE);
        ((View) image(root(exited), R.drawable.exit).getParent()).performClick();
        await(() -> !exited.isShowing());

        LorreRelChannelLoginDialog backed = show(false, GOOGLE);
        backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> !backed.isShowing());
        // Exit and back both report onExit, and the maintenance outcome was cleared, so exactly
        // two entries are expected.
        assertEquals(Arrays.asList("exit", "exit"), outcomes);
    }
}
