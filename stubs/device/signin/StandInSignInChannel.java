// Stand-in for an outside sign-in SDK channel (GOOGLE and the like): it signs in the user it was
// given, and cancels the login when it was given none.
package signin;

import android.app.Activity;
import android.content.Intent;

import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

/**
 * A sign-in channel holding one user. It holds a login from doLogin until doLogout or
 * doUnregister.
 */
public class StandInSignInChannel implements LorreRelChannelInterface {
    private final LorreRelUserInfo user;
    private boolean loggedIn = false;

    public StandInSignInChannel(LorreRelUserInfo user) {
        this.user = user;
    }

    @Override
    public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void doLogin(Activity activity, int requestCode, LorreRelChannelListener result) {
        if (user == null) {
            LorreRelLog.d("StandInSignInChannel - no user: login canceled");
            result.onCancel();
            return;
        }
        loggedIn = true;
        result.onSuccess("");
    }

    @Override
    public void doInit(Activity activity) {
        LorreRelLog.d("StandInSignInChannel - doInit");
    }

    @Override
    public void doLocalUser(Activity activity, LorreRelListener result) {
        if (user == null || !loggedIn) {
            result.onFailure(new LorreRelError(2000, "not logined. Did you call login api?"));
            return;
        }
        result.onSuccess(user);
    }

    @Override
    public void doLogout(Activity activity, LorreRelListener result) {
        loggedIn = false;
        result.onSuccess("");
    }

    @Override
    public void doUnregister(Activity activity, LorreRelListener result) {
        loggedIn = false;
        result.onSuccess("");
    }

    @Override
    public boolean doValidLogin(Activity activity) {
        return loggedIn;
    }
}
