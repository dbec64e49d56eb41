/*
 * Handles navigation for an app WebView by taking over "intent:" URLs. It turns them into a scheme
 * URL opened through ACTION_VIEW, or opens the Play Store page when no app accepts it. Other URLs
 * go back to the WebView to load. After each page finishes loading it makes the page run
 * fromInAppCheck and logs the result.
 */
package air.kr.zimcar.ZimCarForUser.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientClass extends WebViewClient {
    /**
     * Used to start every outgoing intent.
     */
    public Activity activity;

    public final static String INTENT_PROTOCOL_START = "intent:";
    public final static String INTENT_PROTOCOL_INTENT = "#Intent;";
    public final static String INTENT_PROTOCOL_END = ";end;";
    public final static String INTENT_PROTOCOL_SCHEME = ";scheme=";
    public final static String INTENT_PROTOCOL_PACKAGE = ";package=";
    public final static String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

    public WebViewClientClass(Activity activity){
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false for non-intent URLs lets the WebView load them itself.
        if (url.startsWith(INTENT_PROTOCOL_START)) {
            final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
            final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);

            // Without the "#Intent;" marker the URL is left to the WebView.
            if (customUrlEndIndex < 0) {
                return false;
            } else {
                // intent://host#Intent;scheme=app;... opens app://host
                final int schemeKeyIndex = url.indexOf(INTENT_PROTOCOL_SCHEME, customUrlEndIndex);
                final int schemeStartIndex = schemeKeyIndex + INTENT_PROTOCOL_SCHEME.length();
                final int schemeEndIndex = url.indexOf(";", schemeStartIndex);
                // With no scheme key the result starts with "//" and has no scheme.
                final String scheme = schemeKeyIndex < 0 ? ""
                        : url.substring(schemeStartIndex, schemeEndIndex < 0 ? url.length() : schemeEndIndex) + ":";
                final String customUrl = scheme + url.substring(customUrlStartIndex, customUrlEndIndex);
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl));
                    activity.startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    // app not installed: open its Play Store page instead (the package= key's value, if given)
                    final int packageKeyIndex = url.indexOf(INTENT_PROTOCOL_PACKAGE, customUrlEndIndex);
                    // Without a package key, reading starts just after "#Intent;", so the text up
                    // to the next ';' is used as the package.
                    final int packageStartIndex = packageKeyIndex < 0 ? customUrlEndIndex + INTENT_PROTOCOL_INTENT.length()
                            : packageKeyIndex + INTENT_PROTOCOL_PACKAGE.length();
                    final int packageEndIndex = url.indexOf(";", packageStartIndex);

                    final String packageName = url.substring(packageStartIndex,
                            packageEndIndex < 0 ? url.length() : packageEndIndex);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));
                }
                // True stops the WebView loading the intent URL whether or not an app was found.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageFinished (WebView view, String url) {
        // Posted so the page call runs on the WebView's thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript("javascript:fromInAppCheck()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.i("onReceiveValue", s);

                    }
                });
            }
        });
        super.onPageFinished(view, url);
    }
}
