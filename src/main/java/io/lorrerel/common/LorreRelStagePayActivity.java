/*
 * Shows a hosted payment page in a WebView and turns its outcome into an activity result for the
 * caller. onCreate reads the payment extras, builds the page URL with plain query parameters and a
 * URL-encoded userdata JSON, and loads it. PayWebViewClient then keeps web links in the WebView,
 * hands other schemes to external apps and watches for a return page. The outcome reaches the
 * caller by three routes that all end in setResult: the return-page query string, the
 * PaymentBridge methods the page calls from JavaScript, and the back-key cancel dialog.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

// Result codes used by this activity: RESULT_FIRST_USER (1) = success,
// RESULT_OK (-1) = cancelled, RESULT_CANCELED (0) = failure.
public class LorreRelStagePayActivity extends Activity {   
    
    /**
     * Created in onCreate and cleared in onDestroy; onKeyDown checks it for null before use.
     */
    private WebView webView = null;
    
    /**
     * Drives the progress indicator from the page start and finish callbacks, and decides per URL
     * scheme whether a navigation stays in the WebView or goes to another app.
     */
    private class PayWebViewClient extends WebViewClient {
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            findViewById(IdRes.progress).setVisibility(View.INVISIBLE);
            LorreRelLog.d("StagePay - Page finished: " + url);
            
            // Check for return URL
            if (url != null && url.contains("/return.php")) {
                // The match is a substring test on the whole URL, so any URL containing
                // /return.php triggers result parsing; the activity is not finished here.
                handleReturnUrl(url);
            }
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
            findViewById(IdRes.progress).setVisibility(View.VISIBLE);
            LorreRelLog.d("StagePay - Page started: " + url);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LorreRelLog.d("StagePay - shouldOverrideUrlLoading: " + url);
            
            // Returning false lets the WebView load these itself, and a null URL never reaches
            // Uri.parse below.
            if (url == null || url.equals("about:blank")) {
                return false;
            }
            
            // Load HTTP/HTTPS URLs in WebView
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                return false;
            }
            
            // Handle tel: links (phone calls)
            if (url.startsWith("tel:")) {
                // ACTION_DIAL only opens the dialer with the number filled in. A failure is
                // logged, and the URL is still consumed by returning true.
                try {
                    Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(tel);
                } catch (Exception e) {
                    LorreRelLog.e("StagePay - Failed to open dialer", e);
                }
                return true;
            }
            
            // Handle custom schemes and intent: links
            try {
                Intent intent = null;
                
                if (url.startsWith("intent://")) {
                    // Parse intent: URI
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding CATEGORY_BROWSABLE and clearing the component and selector limit the
                    // parsed intent to activities that accept browsable links, not an explicit
                    // target named inside the URI.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                } else {
                    // Handle other custom schemes
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                
                // Any exception other than ActivityNotFoundException, such as a malformed intent
                // URI, goes to the generic catch and is only logged.
                startActivity(intent);
                
            } catch (ActivityNotFoundException e) {
                // App not installed - try to open market
                LorreRelLog.e("StagePay - App not found for: " + url, e);
                
                // Only intent: URIs name a package to look up, so a plain custom scheme with no
                // handler stops here. The URI is parsed again because the intent from the try
                // block is out of scope.
                if (url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        
                        // Try market URL
                        String packageName = intent.getPackage();
                        // The package name becomes the id query of a market details URI; if
                        // nothing handles that either, the inner catch logs it.
                        if (packageName != null) {
                            Intent market = new Intent(Intent.ACTION_VIEW, 
                                Uri.parse("market://details?id=" + packageName));
                            startActivity(market);
                        }
                    } catch (Exception marketError) {
                        LorreRelLog.e("StagePay - Failed to open market", marketError);
                    }
                }
            } catch (Exception e) {
                LorreRelLog.e("StagePay - Failed to open external app: " + url, e);
            }
            
            // Always return true to prevent WebView from loading the URL
            return true;
        }
    }
    
    /**
     * Handle return URL and process payment result
     */
    private void handleReturnUrl(String url) {
        // Copies every query parameter into a JSON string for the result extra and picks the
        // result code from status alone. It records the result but does not finish, so a later
        // setResult, such as the back-key dialog's, replaces it.
        try {
            Uri uri = Uri.parse(url);
            String status = uri.getQueryParameter("status");
            
            JSONObject userData = new JSONObject();
            // getQueryParameter returns the first value for a key, so a repeated key ends up as
            // one entry.
            for (String key : uri.getQueryParameterNames()) {
                try {
                    userData.put(key, uri.getQueryParameter(key));
                } catch (JSONException e) {
                    LorreRelLog.e("StagePay - JSON put error", e);
                }
            }
            
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", userData.toString());
            
            // Matching ignores case. Example: status=SUCCESS&orderid=7 gives JSON holding status
            // and orderid with RESULT_FIRST_USER; status=cancel gives RESULT_OK; a missing status
            // is null and, like any other value, gives RESULT_CANCELED.
            if ("success".equalsIgnoreCase(status)) {
                setResult(Activity.RESULT_FIRST_USER, resultIntent);
            } else if ("cancel".equalsIgnoreCase(status)) {
                setResult(Activity.RESULT_OK, resultIntent);
            } else {
                setResult(Activity.RESULT_CANCELED, resultIntent);
            }
        } catch (Exception e) {
            LorreRelLog.e("StagePay - Failed to parse return URL: " + url, e);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.stagePay);

        // These settings are applied before the single loadUrl at the end of onCreate. JavaScript
        // and multiple-window support are what the bridge and onCreateWindow below depend on.
        webView = (WebView) findViewById(IdRes.webView);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(true);
        
        // Bridge methods run on a WebView background thread, not the UI thread, which is why each
        // one posts its work with runOnUiThread.
        webView.addJavascriptInterface(new PaymentBridge(), "LorreRelStagePay");
        
        webView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onCloseWindow(WebView window) {
                LorreRelLog.i("StagePay - Window close event detected");
                // Finishing here calls no setResult, so the caller gets whatever result was set
                // earlier, or RESULT_CANCELED if none was.
                finish();
            }
            
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("onConsoleMessage", "WebView Console [" + consoleMessage.messageLevel() + "] " + 
                    consoleMessage.message() + " -- From line " + 
                    consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                // Returning true marks the message as handled, so the default console logging is
                // skipped.
                return true;
            }
            
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, 
                    boolean isUserGesture, Message resultMsg) {
                
                // The popup WebView is never added to the layout. It only captures the popup's
                // first navigation, which its client sends into the main webView.
                WebView newWebView = new WebView(LorreRelStagePayActivity.this);
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        webView.loadUrl(url);
                        return true;
                    }
                });
                
                // Passing the new WebView back through the transport and sending the message lets
                // the page's window.open go ahead; returning true tells WebView a window was
                // supplied.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                
                return true;
            }
            
        });
        webView.setWebViewClient(new PayWebViewClient());
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        
        // Enable cookies, including third-party cookies
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView, so it needs the webView found above.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        
        // load the website
        try {
            // A missing extra is null, which TextUtils.isEmpty treats the same as an empty string.
            // Only appId is required.
            String appId = getIntent().getStringExtra("appId");
            String pg = getIntent().getStringExtra("pg");
            String productId = getIntent().getStringExtra("productId");
            String uniqueId = getIntent().getStringExtra("uniqueId");
            String serverId = getIntent().getStringExtra("serverId");
            String playerId = getIntent().getStringExtra("playerId");
            String etcData = getIntent().getStringExtra("etc");
            String options = getIntent().getStringExtra("options");
            String metadata = getIntent().getStringExtra("metadata");
            boolean isSandbox = getIntent().getBooleanExtra("isSandbox", false);
            
            // This early return skips loading. The caller gets RESULT_CANCELED with code -1, the
            // same extras as the catch block and onPaymentFail.
            if (TextUtils.isEmpty(appId)) {
                LorreRelLog.e("StagePay - appId is empty");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("code", -1);
                resultIntent.putExtra("message", "appId is required");
                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
                return;
            }

            // isSandbox defaults to false, so the production endpoint is used unless the caller
            // asks for the beta one.
            String targetUrl = isSandbox ? "https://beta-pay.payment.example/inapp.php" : "https://pay.payment.example/inapp.php";

            // Build URL with query parameters
            StringBuilder urlBuilder = new StringBuilder(targetUrl);
            // Only userdata is URL-encoded; appId and the other plain parameters are appended as
            // given. Example: appId=A, productId=P and serverId=S alone give
            // ?appId=A&productId=P&userdata= followed by the encoded {"server_id":"S"}.
            urlBuilder.append("?appId=").append(appId);
            
            if (!TextUtils.isEmpty(productId)) {
                urlBuilder.append("&productId=").append(productId);
            }
            
            if (!TextUtils.isEmpty(uniqueId)) {
                urlBuilder.append("&uniqueId=").append(uniqueId);
            }
            
            if (!TextUtils.isEmpty(options)) {
                // options and uniqueId are sent twice, as their own parameters and again inside
                // userdata below.
                urlBuilder.append("&options=").append(options);
            }
            
            // Get LorreRel auth info
            String providerId = LorreRel.getInstance().getChannelId();
            String token = LorreRel.getInstance().getToken();
            
            // Add provider and token only if present
            if (!TextUtils.isEmpty(providerId)) {
                urlBuilder.append("&providerId=").append(providerId);
            }
            
            if (!TextUtils.isEmpty(token)) {
                urlBuilder.append("&token=").append(token);
            }
            
            // Build userdata JSON from additional parameters
            JSONObject userData = new JSONObject();
            
            // Add server_id and player_id
            if (!TextUtils.isEmpty(serverId)) {
                // put declares the checked JSONException; the outer catch handles it and ends the
                // activity with a failure result.
                userData.put("server_id", serverId);
            }
            
            if (!TextUtils.isEmpty(playerId)) {
                userData.put("player_id", playerId);
            }
            
            // Add metadata if provided
            if (!TextUtils.isEmpty(metadata)) {
                userData.put("metadata", metadata);
            }
            
            // Add options if provided
            if (!TextUtils.isEmpty(options)) {
                userData.put("options", options);
            }
            
            // Add uniqueId if provided
            if (!TextUtils.isEmpty(uniqueId)) {
                userData.put("uniqueId", uniqueId);
            }
            
            // Add etc if provided
            if (!TextUtils.isEmpty(etcData)) {
                userData.put("etc", etcData);
            }
            
            // Add userdata parameter only if it has any entries
            if (userData.length() > 0) {
                // The length check leaves out the userdata parameter entirely when none of the six
                // optional values is set.
                String userDataStr = userData.toString();
                String encodedUserData = Uri.encode(userDataStr);
                urlBuilder.append("&userdata=").append(encodedUserData);
                LorreRelLog.d("StagePay - userdata: " + userDataStr);
            }

            if (!TextUtils.isEmpty(pg)) {
                urlBuilder.append("&pg=").append(pg);
                LorreRelLog.d("StagePay - PG specified: " + pg);
            } else {
                LorreRelLog.d("StagePay - No PG specified, will show PG selection screen");
            }
            
            // The masking replaces every occurrence of the token in the logged string only; the
            // URL that is loaded still contains it.
            String finalUrl = urlBuilder.toString();
            // Mask the auth token before logging
            LorreRelLog.i("StagePay URL: " + (TextUtils.isEmpty(token) ? finalUrl : finalUrl.replace(token, "***")));
            
            // Load URL directly in the same WebView
            webView.loadUrl(finalUrl);
            
        } catch (Exception e) {
            // Any error while building the URL ends the activity before anything is loaded, with
            // code -1 and the exception text as message.
            LorreRelLog.e("StagePay - URL construction error", e);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("code", -1);
            resultIntent.putExtra("message", "URL construction error: " + e.getMessage());
            setResult(Activity.RESULT_CANCELED, resultIntent);
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        if (webView != null) {
            // After destroy the field is cleared, so onKeyDown's null check skips the history
            // step.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history. Only when no history is left does it offer to cancel,
        // and it always consumes the key, so back alone never closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If WebView can go back, navigate back in history
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            
            // If cannot go back, show cancellation dialog
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be dismissed by tapping outside it. Only the positive button
                // sets RESULT_OK, which the header comment maps to cancelled.
                builder.setCancelable(false);
                builder.setMessage(LorreRelUtils.getStringByRes(StringRes.stagePayCancelMessage));
                builder.setPositiveButton(LorreRelUtils.getStringByRes(StringRes.stagePayCancelConfirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LorreRelStagePayActivity.this.setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                builder.setNegativeButton(LorreRelUtils.getStringByRes(StringRes.stagePayCancelDismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                LorreRelLog.e("StagePay - Failed to show cancel dialog", e);
                // If the dialog cannot be shown, the toast only shows text; the activity stays
                // open and no result is set.
                Toast.makeText(this, LorreRelUtils.getStringByRes(StringRes.stagePayCancelConfirm), Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stop in onStop, so the chat component runs only between this activity's
        // start and stop.
        LorreRelChat.getInstance().start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LorreRelChat.getInstance().stop();
    }
    
    /**
     * JavaScript Interface for receiving payment callbacks
     */
    private class PaymentBridge {
        
        /**
         * Ends the activity without setting a result of its own, the same as onCloseWindow.
         */
        @JavascriptInterface
        public void close() {
            LorreRelLog.i("StagePay - Close requested via JavaScript");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
        
        /**
         * result is always returned raw. If it parses as JSON, orderid, productid and price are
         * also copied into separate extras, each an empty string when absent. Example:
         * {"orderid":"9"} gives orderid 9 with empty productid and price. Text that is not JSON
         * keeps only the raw extra and still counts as success.
         */
        @JavascriptInterface
        public void onPaymentSuccess(final String result) {
            LorreRelLog.i("StagePay - Payment success: " + result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("result", result);
                        
                        // Parse result JSON for easier access
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            resultIntent.putExtra("orderid", resultJson.optString("orderid", ""));
                            resultIntent.putExtra("productid", resultJson.optString("productid", ""));
                            resultIntent.putExtra("price", resultJson.optString("price", ""));
                            
                        } catch (JSONException e) {
                            LorreRelLog.w("StagePay - JSON parsing failed, using raw data");
                        }
                        
                        setResult(Activity.RESULT_FIRST_USER, resultIntent);
                        finish();
                        
                    } catch (Exception e) {
                        LorreRelLog.e("StagePay - onPaymentSuccess error", e);
                        // This runs on the UI thread, so runOnUiThread inside onPaymentFail runs
                        // its work at once and turns the error into a failure result with code -1.
                        onPaymentFail(-1, "Processing error: " + e.getMessage());
                    }
                }
            });
        }
        
        /**
         * code and message come from the page unchanged and are returned with RESULT_CANCELED, the
         * failure code in the header mapping.
         */
        @JavascriptInterface
        public void onPaymentFail(final int code, final String message) {
            LorreRelLog.e("StagePay - Payment failed: " + code + ", " + message);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("code", code);
                    resultIntent.putExtra("message", message);
                    setResult(Activity.RESULT_CANCELED, resultIntent);
                    finish();
                }
            });
        }
        
        /**
         * Returns RESULT_OK with no data, the same result as the back-key cancel path.
         */
        @JavascriptInterface
        public void onPaymentCancel() {
            LorreRelLog.i("StagePay - Payment cancelled");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }
    }
}
