/*
 * Results travel through the listeners; of the two booleans, LorreRelChannel ignores
 * doActivityResult's and uses doValidLogin's to skip doLogin.
 */
package io.lorrerel.channel;

import android.app.Activity;
import android.content.Intent;

import io.lorrerel.common.LorreRelListener;

/**
 * A sign-in channel that LorreRelChannel drives: init, login, the signed-in user, logout and
 * unregister.
 */
public interface LorreRelChannelInterface {
    boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * requestCode is 10000 plus the channel type's ordinal.
     */
    void doLogin(Activity activity, int requestCode, LorreRelChannelListener result);

    void doInit(Activity activity);

    /**
     * The listener is raw here, but LorreRelChannel expects a LorreRelUserInfo result.
     */
    void doLocalUser(Activity activity, LorreRelListener result);

    void doLogout(Activity activity, LorreRelListener result);

    void doUnregister(Activity activity, LorreRelListener result);

    boolean doValidLogin(Activity activity);
}
