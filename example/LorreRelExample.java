/*
 * Drives one login round trip on a Robolectric activity: a StandInServer is started, its URL is
 * stored as the SDK domain, LorreRel is set up, and OAUTH and GOOGLE channels are added to the
 * LorreRelChannel registry. The dialog's listener hands the user out through a one-slot array. The
 * run polls that slot, or the latest toast, while draining the main looper. click and findButton
 * find a picker entry by its visible label, so they depend on the dialog's view tree and not on
 * view ids.
 */
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.lorrerel.channel.LorreRelAppStatusChannelLoginDialogListener;
import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelLoginBuilder;
import io.lorrerel.channel.LorreRelChannelLoginDialog;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.channel.oauth.LorreRelOAuth;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelSharedPref;

import java.util.ArrayList;
import java.util.Arrays;

import keystore.AndroidKeyStoreProvider;
import server.StandInServer;
import signin.StandInSignInChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's example: plays an app on a Robolectric device against the stand-in server. It sets up
 * the SDK, registers the channels, opens the login picker, clicks GOOGLE and prints the user, then
 * clicks GUEST (registered by no one) and prints the failure.
 * Run: mvn -q -B test -Dtest=LorreRelExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LorreRelExample {

    /**
     * The printed lines are the outcome; there are no assertions, so the run passes unless
     * something throws.
     */
    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        AndroidKeyStoreProvider.install();
        // setup() takes the activity through create, start and resume, so it has a window that the
        // dialog can attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The app's start: the domain setting points the SDK at the stand-in server.
        LorreRelSharedPref.set(activity.getApplicationContext(), "name_gamepotdevice", "key_domain", server.getUrl());
        LorreRel.getInstance().setup(activity.getApplicationContext());
        // addChannel calls the channel's doInit with this activity at once; OAUTH is registered
        // but is not among the types given to the picker below.
        LorreRelChannel.getInstance().addChannel(activity, LorreRelChannelType.OAUTH, new LorreRelOAuth());
        // No channel is added for GUEST, so LorreRelChannel.login answers a GUEST login with
        // onFailure code 1000 before any app status check.
        LorreRelChannel.getInstance().addChannel(activity, LorreRelChannelType.GOOGLE,
                new StandInSignInChannel(new LorreRelUserInfo("google-1001", "Mina", "", "mina@example.com", "google-token")));

        // A one-element array is a writable slot, because the anonymous listener may only capture
        // effectively final locals; it stays null until onSuccess fills it.
        LorreRelUserInfo[] user = new LorreRelUserInfo[1];
        LorreRelChannelLoginDialog dialog = new LorreRelChannelLoginDialog(activity,
                new LorreRelChannelLoginBuilder(new ArrayList<>(Arrays.asList(LorreRelChannelType.GOOGLE, LorreRelChannelType.GUEST))),
                new LorreRelAppStatusChannelLoginDialogListener() {
                    @Override public void onExit() { System.out.println("exit"); }
                    // Every other outcome only prints a line, so a maintenance, update or conflict
                    // answer leaves user[0] null and the GOOGLE line reads "no answer" after the
                    // wait.
                    @Override public void onSuccess(LorreRelUserInfo userInfo) { user[0] = userInfo; }
                    @Override public void onGameServiceConflict(LorreRelUserInfo userInfo) { System.out.println("conflict"); }
                    @Override public void onMainternance(LorreRelAppStatus status) { System.out.println("maintenance: " + status.getMessage()); }
                    @Override public void onNeedUpdate(LorreRelAppStatus status) { System.out.println("update: " + status.getMessage()); }
                });
        // The dialog must be showing before click, because findButton walks its window's decor
        // view.
        dialog.show();

        click(dialog, "Google");
        // Each round sleeps 10 ms and drains the main looper, and the loop stops once the user
        // arrives; after 500 rounds, about 5 s of sleeping, the slot may still be null.
        for (int i = 0; i < 500 && user[0] == null; i++) idle();
        System.out.println("GOOGLE: " + (user[0] == null ? "no answer" : user[0].toJSONString()));

        // A successful outcome closes the dialog, so it is shown again before the GUEST click.
        dialog.show();
        click(dialog, "Guest");
        // Waits the same way, up to 500 rounds, for any toast; getTextOfLatestToast then gives its
        // text, or null if none was shown.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) idle();
        System.out.println("GUEST: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    /** Clicks the picker's button whose label contains the word. */
    private static void click(LorreRelChannelLoginDialog dialog, String word) {
        // The click goes to the container that findButton returns, and idleMainLooper then runs
        // the work the click queued on the main thread.
        findButton(dialog.getWindow().getDecorView(), word).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order for a ViewGroup that directly holds a TextView whose text
     * contains the word. It returns that parent, not the TextView, and returns null when nothing
     * matches, in which case click throws a NullPointerException.
     */
    private static View findButton(View view, String word) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // For example, a layout holding an icon and a TextView "Sign in with Google" is
                // itself returned for "Google", and that layout is what gets performClick.
                if (child instanceof TextView && ((TextView) child).getText().toString().contains(word)) return group;
                View found = findButton(child, word);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sleeping first lets work on other threads progress before the main looper's queued tasks
     * run.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        ShadowLooper.idleMainLooper();
    }
}
