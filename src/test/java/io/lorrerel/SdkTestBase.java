/*
 * Prepares each Robolectric test: starts a StandInServer, installs the key-store provider, builds
 * an activity, sets up the LorreRel singleton against the server, and stops the server afterwards.
 * SDK work finishes off the test thread, so subclasses wait through await, which lastReceived and
 * newAlert build on.
 */
package io.lorrerel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelSharedPref;

import java.util.List;
import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreProvider;
import server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the device and the app for the tests: a stand-in server on this machine, the key-store
 * stand-in, an activity, and the SDK set up with its domain setting pointed at the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StandInServer server;
    protected Activity activity;
    protected Context context;

    @Before
    public void startDevice() throws Exception {
        server = new StandInServer();
        server.start();
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = activity.getApplicationContext();
        // Written before setup so the SDK reaches this test's server; the withdraw popup and void
        // builder are set every time because failuresToastAndKeepThePickerOpen turns the popup
        // off.
        LorreRelSharedPref.set(context, "name_gamepotdevice", "key_domain", server.getUrl());
        LorreRel.getInstance().setup(context);
        LorreRel.getInstance().setShowWithDrawPopup(true);
        LorreRel.getInstance().setVoidBuilder(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The variables of the last request of that operation, once one came. */
    protected JSONObject lastReceived(String operation) {
        await(() -> !server.received(operation).isEmpty());
        List<JSONObject> list = server.received(operation);
        // The newest entry is returned, so a test that repeats an operation sees its latest
        // variables.
        return list.get(list.size() - 1);
    }

    /** The alert dialog shown after that one, once it shows. */
    protected static AlertDialog newAlert(AlertDialog before) {
        // Comparing with the earlier dialog keeps a still-showing old alert from counting as new;
        // passing null accepts any showing alert.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // Each round sleeps 5 ms and then runs pending main-looper tasks, so callbacks posted from
        // other threads get delivered; the final assert checks once more, so a condition met on
        // the last round still passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
