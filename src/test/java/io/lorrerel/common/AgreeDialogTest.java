/*
 * Tests the dialog from LorreRel.showAgreeDialog: which rows it lists with and without server GDPR
 * info, box 0 checking every row, what keeps view 0x200 from finishing, the close and detail
 * views, the age step with guardian mail check, and what a later login sends. Views are reached by
 * numeric id through view and box and by visible text through find. tap clicks without idling the
 * looper, so an animation set on a checkbox can still be asserted. Each show resets agreed and
 * failed, which the listener fills.
 */
package io.lorrerel.common;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import io.lorrerel.SdkTestBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AgreeDialogTest extends SdkTestBase {
    /**
     * gdpr() marks TERM, PRIVACY and GDPR as required; NIGHT is sent by the server in one test but
     * never appears as a row.
     */
    private static final String TERM = "gdpr_term", PRIVACY = "gdpr_privacy", GDPR = "gdpr_gdpr",
            PUSH = "gdpr_push_normal", AD = "gdpr_adapp_custom", NIGHT = "gdpr_push_night", PARENTS = "gdpr_parents";
    private static final String MAIL = "kid@parent.example";

    private AgreeDialog dialog;
    private LorreRelAgreeInfo agreed;
    private LorreRelError failed;

    @Test
    public void agreeWithoutGdprIsStoredAndSentAtNextLogin() throws Exception {
        show(new LorreRelAgreeBuilder());
        assertEquals(asList(text(StringRes.agree_term_message), text(StringRes.agree_privacy_message),
                text(StringRes.agree_push_message)), rows());

        // Box 0 checks every row; unchecking any single row then unchecks box 0 again.
        tap(box(0));
        for (int i = 0; i < 4; i++) assertTrue(box(i).isChecked());
        tap(box(3));
        assertFalse(box(3).isChecked());
        assertFalse(box(0).isChecked());

        // With all required rows checked, view 0x200 ends the dialog with a success whose push
        // flag follows the unchecked push row.
        tap(view(0x200));
        assertTrue(agreed.isAgree());
        assertFalse(agreed.isAgreePush());
        assertFalse(dialog.isShowing());

        login();
        // The choice is not sent at once; the first login afterwards sends SetAgree with agree
        // true.
        await(() -> !server.received("SetAgree").isEmpty());
        assertTrue(server.received("SetAgree").get(0).getBoolean("agree"));
    }

    @Test
    public void startNeedsTermsAndPrivacyAndCloseAndDetailButtons() {
        LorreRelAgreeBuilder builder = new LorreRelAgreeBuilder();
        builder.setShowCloseButton(true);
        show(builder);

        // Only row 1 is checked, so view 0x200 leaves the dialog open and sets an animation on the
        // unchecked required row 2, not on row 1.
        tap(box(1));
        tap(view(0x200));
        assertNull(agreed);
        assertTrue(dialog.isShowing());
        assertNull(box(1).getAnimation());
        assertNotNull(box(2).getAnimation());

        tap(view(81));
        // Views 81 and 82 open the terms and privacy pages with the SDK's project id.
        assertOpened("/terms?projectid=" + LorreRel.getInstance().getProjectId());
        tap(view(82));
        assertOpened("/privacy?projectid=" + LorreRel.getInstance().getProjectId());

        tap(view(0x5));
        // With the close button enabled, view 0x5 closes the dialog as a failure with code 7 and
        // no success.
        assertEquals(7, failed.getCode());
        assertNull(agreed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gdprRowsComeFromTheServer() throws Exception {
        server.setGdprInfo(gdpr("1", "DE", TERM, PRIVACY, GDPR, PUSH, AD, NIGHT));
        show(new LorreRelAgreeBuilder());
        // With euCountry "1" the GDPR and custom ad rows appear but NIGHT does not; with euCountry
        // "0" further down only terms, privacy and push remain.
        assertEquals(asList(TERM, PRIVACY, GDPR, PUSH, AD), rows());

        tap(box(0));
        // Unchecking the required GDPR row after box 0 blocks view 0x200 and animates that row.
        tap(box(3));
        tap(view(0x200));
        assertNull(agreed);
        assertTrue(dialog.isShowing());
        assertNotNull(box(3).getAnimation());

        tap(box(3));
        tap(box(4));
        tap(view(0x200));
        // Row 4 is PUSH, so unchecking it drops PUSH from the agreed codes and clears the push
        // flag; the codes are compared as sets.
        assertEquals(new HashSet<>(asList(TERM, PRIVACY, GDPR, AD)), new HashSet<>(agreed.getAgreeGDPR()));
        assertTrue(agreed.isAgree());
        assertFalse(agreed.isAgreePush());
        assertFalse(dialog.isShowing());

        server.setGdprInfo(gdpr("0", "US", TERM, PRIVACY, GDPR, PUSH, AD, NIGHT));
        show(new LorreRelAgreeBuilder());
        assertEquals(asList(TERM, PRIVACY, PUSH), rows());
    }

    @Test
    public void ageStepsAndGuardianMailVerification() throws Exception {
        server.setGdprInfo(gdpr("0", "US", TERM, PRIVACY, PUSH, PARENTS));
        LorreRelAgreeBuilder builder = new LorreRelAgreeBuilder();
        builder.setAgeCertificationShow(true);
        show(builder);

        // The over-age choice goes straight to the rows without PARENTS and shows the
        // footer-titled view in place of view 0x200.
        tap(find(text(StringRes.agree_age_over)));
        assertEquals(asList(TERM, PRIVACY, PUSH), rows());
        assertNotNull(find(text(StringRes.agree_footer_title)));
        assertNull(view(0x200));
        // The back text returns to the age step, where no checkbox exists.
        tap(find(text(StringRes.agree_email_back)));
        assertNull(box(0));

        tap(find(text(StringRes.agree_age_under)));
        // A malformed address in view 0x70 is rejected locally with a toast and no GdprMail
        // request.
        EditText input = (EditText) view(0x70);
        input.setText("not-a-mail");
        tap(view(0x90));
        awaitToast(StringRes.agree_email_validate_format_error);
        assertTrue(server.received("GdprMail").isEmpty());

        input.setText(MAIL);
        tap(view(0x90));
        awaitToast(StringRes.agree_email_send_success);
        assertEquals(MAIL, server.received("GdprMail").get(0).getString("email"));
        tap(view(0x80));

        // The token is swapped in the dialog's own ticket so the first verify fails, then restored
        // for the second.
        GdprMailData.GdprMailTicket ticket = ticket();
        String issued = ticket.token;
        ticket.token = "not-" + issued;
        tap(find(text(StringRes.agree_email_confirm)));
        awaitToast(StringRes.agree_email_auth_fail);
        assertNull(box(0));

        ticket.token = issued;
        tap(find(text(StringRes.agree_email_confirm)));
        await(() -> box(0) != null);
        // The second GdprVerify request carries the issued token, so the restored token reached
        // the server.
        assertEquals(issued, server.received("GdprVerify").get(1).getString("token"));

        tap(box(0));
        tap(view(0x200));
        assertEquals(MAIL, agreed.getEmailVerified());
        // Under-age with a verified mail gives status 4 and adds PARENTS to the agreed codes.
        assertEquals(4, agreed.getAgreeGDPRStatus());
        assertEquals(new HashSet<>(asList(TERM, PRIVACY, PUSH, PARENTS)), new HashSet<>(agreed.getAgreeGDPR()));
        assertFalse(dialog.isShowing());

        // The next login sends SetGDPR with that status, the verified mail and all four codes as
        // regions.
        login();
        await(() -> !server.received("SetGDPR").isEmpty());
        JSONObject sent = server.received("SetGDPR").get(0);
        assertEquals(4, sent.getInt("status"));
        assertEquals(MAIL, sent.getString("emailVerified"));
        assertEquals(4, sent.getJSONArray("regions").length());
    }

    @Test
    public void disabledGdprAfterTheAgeStepStillNeedsTerms() throws Exception {
        // With enabled false and the age step on, the rows still show and terms must be checked
        // before view 0x200 finishes.
        server.setGdprInfo(gdpr("0", "US", TERM, PRIVACY).put("enabled", false));
        LorreRelAgreeBuilder builder = new LorreRelAgreeBuilder();
        builder.setAgeCertificationShow(true);
        show(builder);
        tap(find(text(StringRes.agree_age_over)));
        tap(view(0x200));
        assertNull(agreed);
        tap(box(0));
        tap(view(0x200));
        assertTrue(agreed.isAgree());
    }

    @Test
    public void mailThatFailedVerificationIsNotReported() throws Exception {
        server.setGdprInfo(gdpr("0", "US", TERM, PRIVACY));
        LorreRelAgreeBuilder builder = new LorreRelAgreeBuilder();
        builder.setAgeCertificationShow(true);
        show(builder);
        tap(find(text(StringRes.agree_age_under)));
        ((EditText) view(0x70)).setText(MAIL);
        tap(view(0x90));
        awaitToast(StringRes.agree_email_send_success);
        // After a failed verify, going back and choosing over-age must report no verified mail.
        ticket().token = "not-issued";
        tap(find(text(StringRes.agree_email_confirm)));
        awaitToast(StringRes.agree_email_auth_fail);

        tap(find(text(StringRes.agree_email_back)));
        tap(find(text(StringRes.agree_age_over)));
        tap(box(0));
        tap(find(text(StringRes.agree_footer_title)));
        assertEquals("", agreed.getEmailVerified());
    }

    private void show(LorreRelAgreeBuilder builder) {
        // The latest dialog is captured first, so await accepts only a newly shown AgreeDialog.
        Object before = ShadowDialog.getLatestDialog();
        agreed = null;
        failed = null;
        LorreRel.getInstance().showAgreeDialog(activity, builder, new LorreRelListener<LorreRelAgreeInfo>() {
            @Override
            public void onSuccess(LorreRelAgreeInfo result) {
                agreed = result;
            }

            @Override
            public void onFailure(LorreRelError error) {
                failed = error;
            }
        });
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AgreeDialog);
        dialog = (AgreeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private void login() {
        boolean[] done = {false};
        // Pending agreement choices are sent at this login, so it goes through the SDK's own
        // login; any failure fails the test.
        LorreRel.getInstance().login(activity, "google", "player-1", "p@example.com", "tok", "Player", new LorreRelListener<String>() {
            @Override
            public void onSuccess(String result) {
                done[0] = true;
            }

            @Override
            public void onFailure(LorreRelError error) {
                fail(error.toString());
            }
        });
        await(() -> done[0]);
    }

    /** Server GDPR info whose items are titled by their codes; terms, privacy and gdpr are required. */
    private static JSONObject gdpr(String eu, String country, String... codes) throws Exception {
        // Each item's title equals its code, so rows() can compare row text with the codes
        // directly.
        JSONArray items = new JSONArray();
        for (String code : codes) {
            items.put(new JSONObject().put("code", code).put("title", code).put("url", "")
                    .put("required", asList(TERM, PRIVACY, GDPR).contains(code)));
        }
        return new JSONObject().put("enabled", true).put("euCountry", eu).put("items", items)
                .put("adAppEnabled", true).put("country", country);
    }

    private GdprMailData.GdprMailTicket ticket() throws Exception {
        // mailTicket is read by reflection because AgreeDialog offers no other way to reach it.
        Field field = AgreeDialog.class.getDeclaredField("mailTicket");
        field.setAccessible(true);
        return (GdprMailData.GdprMailTicket) field.get(dialog);
    }

    private String text(int resId) {
        return context.getString(resId);
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Checkbox rows have ids counting up from 0x40, so box(n) is view 0x40 + n and null past the
     * last row.
     */
    private CheckBox box(int row) {
        return (CheckBox) view(0x40 + row);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Starts at 1 to leave out box 0, and stops at the first missing id.
        for (int i = 1; box(i) != null; i++) rows.add(box(i).getText().toString());
        return rows;
    }

    private View find(String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // contentEquals lets styled CharSequence text match the plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the view, or the layout that holds it when the view itself takes no clicks; no idling, so a shake is still set. */
    private static void tap(View view) {
        (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
    }

    private void awaitToast(int resId) {
        // Waits until the latest toast carries that text, so an older toast with other text does
        // not satisfy it.
        await(() -> text(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void assertOpened(String page) {
        // Takes the next started activity, so each call checks one opened page in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().contains(page));
    }
}
