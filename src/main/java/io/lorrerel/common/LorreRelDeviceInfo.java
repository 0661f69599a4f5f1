/*
 * Reads device facts: model and OS release from Build, the Android ID through the context's
 * content resolver, and the adid asynchronously through AdidClient.
 */
package io.lorrerel.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import adid.AdidClient;

/**
 * The device facts sent to the server after a login.
 */
public class LorreRelDeviceInfo {
    private final Context context;

    /**
     * Package-private constructor; the context is kept for the device id and adid lookups.
     */
    LorreRelDeviceInfo(Context context) {
        this.context = context;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void getAdid(AdidClient.Listener listener) {
        AdidClient.getAdid(context, listener);
    }
}
