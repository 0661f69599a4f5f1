// Stand-in for the advertising-id service client: answers with an id kept per install
// (a random UUID stored in SharedPreferences "adid_client") and limit-ad-tracking off.
package adid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives the advertising id of this install. The listener is called on the caller's thread.
 */
public class AdidClient {
    private static final String PREFS = "adid_client";
    private static final String KEY_ADID = "adid";

    public interface Listener {
        void onAdidReceived(String adid, boolean isLAT);
    }

    public static void getAdid(Context context, Listener listener) {
        String adid;
        synchronized (AdidClient.class) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            adid = pref.getString(KEY_ADID, null);
            if (adid == null) {
                adid = UUID.randomUUID().toString();
                pref.edit().putString(KEY_ADID, adid).commit();
            }
        }
        listener.onAdidReceived(adid, false);
    }
}
