/*
 * Full-screen, untitled dialog that loads a consent page in a WebView and turns the page's
 * JavaScript calls into one Callback result. The Bridge methods post to the UI thread, and the
 * cancel listener already runs there, so report always runs on the UI thread. That is why the
 * reported flag needs no locking. It still yields exactly one callback even if the page calls both
 * methods or the user presses back afterwards.
 */
package io.lorrerel.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the dashboard's GDPR consent page in a WebView. The page reports through the JavaScript
 * interface "LorreRelGDPR": consent() or close(). Back closes the dialog as close() does. The
 * callback hears exactly one of the two.
 */
public class LorreRelGDPRDialog extends Dialog {
    /**
     * What the page reported.
     */
    public interface Callback {
        void onConsent();

        void onClose();
    }

    private final Activity activity;
    private final Callback callback;
    /**
     * Set by the first report; later reports see it and return without doing anything.
     */
    private boolean reported = false;

    @SuppressLint("SetJavaScriptEnabled")
    public LorreRelGDPRDialog(Activity activity, String projectId, String store, String url, Callback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back cancels the dialog but a tap outside does not, so a result comes only from back,
        // consent() or close().
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Cancel ends in report(false), so back reaches the callback as onClose.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                report(false);
            }
        });

        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // The page reaches the Bridge as window.LorreRelGDPR; only methods marked
        // @JavascriptInterface are callable from it.
        webView.addJavascriptInterface(new Bridge(), "LorreRelGDPR");
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A dialog window otherwise sizes to its content; this stretches the window itself to fill
        // the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LorreRelLog.d("GDPR dialog - project " + projectId + ", store " + store + ", url " + url);
        // Loading starts at construction, before show(), so the page can report before the dialog
        // is shown; report then skips dismiss through its isShowing check.
        webView.loadUrl(url);
    }

    /**
     * Dismisses the dialog and tells the callback once; later reports are ignored.
     */
    private void report(boolean consent) {
        if (reported) {
            return;
        }
        // The flag is set before dismiss and the callback, so a re-entrant report cannot deliver a
        // second result.
        reported = true;
        if (isShowing()) {
            dismiss();
        }
        if (consent) {
            callback.onConsent();
        } else {
            callback.onClose();
        }
    }

    /**
     * Called by the page on a background thread; the work is posted to the UI thread.
     */
    private class Bridge {
        /**
         * Reports consent; if the dialog already reported, report's guard drops this call.
         */
        @JavascriptInterface
        public void consent() {
            LorreRelLog.i("GDPR dialog - consent");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    report(true);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            LorreRelLog.i("GDPR dialog - close");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    report(false);
                }
            });
        }
    }
}
