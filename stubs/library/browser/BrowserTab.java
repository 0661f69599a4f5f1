// Stand-in for the custom-tab browser launcher library that the SDK opens web pages with
// (builder, ACTION_VIEW intent, launch). Here the intent goes to whatever activity views the url.
package browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a url in a browser tab: an ACTION_VIEW intent that launch fills with the url and starts.
 */
public class BrowserTab {
    /** Whether the tab shows the page title: 1 shows it, 0 hides it. */
    public static final String EXTRA_TITLE_VISIBILITY = "android.support.customtabs.extra.TITLE_VISIBILITY";

    public final Intent intent;

    private BrowserTab(Intent intent) {
        this.intent = intent;
    }

    public void launch(Context context, Uri url) {
        intent.setData(url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class Builder {
        private boolean showTitle = true;

        public Builder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public BrowserTab build() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra(EXTRA_TITLE_VISIBILITY, showTitle ? 1 : 0);
            return new BrowserTab(intent);
        }
    }
}
