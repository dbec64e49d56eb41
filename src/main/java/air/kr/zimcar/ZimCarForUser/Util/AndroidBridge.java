/*
 * Connects page JavaScript to native screens by taking messages of the form
 * "zimcarjs:#name#p1|!|p2" through callFunc. Each message is handed to a Handler on the thread
 * that built the bridge, then split into a function name and parameters. A switch then shows a
 * toast, toggles the reservation button on MainActivity, opens URLs or activities, finishes the
 * host activity, or makes the page call fromInAppCheck.
 */
package air.kr.zimcar.ZimCarForUser.Util;

import air.kr.zimcar.ZimCarForUser.Activity.MainActivity;
import air.kr.zimcar.ZimCarForUser.Activity.ReservationActivity;
import air.kr.zimcar.ZimCarForUser.Activity.WebviewActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidBridge {
    private WebView webView;
    private Activity activity = null;
    private String reqstr = null;

    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, so posted
     * work leaves the JavaScript bridge thread.
     */
    protected Handler handler = new Handler();

    public AndroidBridge(Activity activity, WebView view){
        this.activity = activity;
        this.webView = view;
        reqstr = "";
    }

    /**
     * Called by page scripts; nothing is returned to the page, and the work runs later on the
     * handler thread.
     */
    @JavascriptInterface
    public void callFunc(String reqstr){
        this.reqstr = reqstr;

        handler.post(new Runnable() {
            // this call's string, kept when the next call overwrites the field
            private String reqstr = AndroidBridge.this.reqstr;

            @Override
            public void run() {
                // Strings without "zimcarjs" are dropped silently.
                if(reqstr.contains("zimcarjs")){
                    // Turns each literal backslash-n pair into a real line break, for example for
                    // toast text.
                    reqstr = reqstr.replaceAll("\\\\n", "\n");
                    // function name is wrapped in '#' characters
                    String pattern = "\\#.+?\\#";

                    Matcher mc = Pattern.compile(pattern).matcher(reqstr);
                    // Stays empty when no '#' pair is found, and then no case matches.
                    String funcName = "";
                    if(mc.find()) {
                        funcName = mc.group(0).replaceAll("#", "");
                    }

                    // parameters are separated by "|!|"
                    String[] params = reqstr.replaceAll("zimcarjs:#" + funcName + "#", "").split("\\|\\!\\|");

                    Intent intent;
                    // Names with no case here do nothing.
                    switch (funcName) {
                        case "showNoti":
                            Toast.makeText(activity, params[0], Toast.LENGTH_LONG).show();
                            break;

                        case "checkIsInApp":
                            checkIsInApp();
                            break;

                        // Goes through the static MainActivity.mContext, so it needs that field to
                        // hold a MainActivity.
                        case "hideReservationBtn":
                            ((MainActivity) MainActivity.mContext).hideReservationBtn();
                            break;

                        case "showReservationBtn":
                            ((MainActivity) MainActivity.mContext).showReservationBtn();
                            break;

                        case "openZimcarFb":
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.facebook.com/example"));
                            activity.startActivity(intent);
                            break;

                        case "openUrl":
                            // openUrl expects two parameters, the URL and then the target.
                            String url = params[0];
                            String target = params[1];

                            // "_self" reloads this WebView, "_blank" opens WebviewActivity with
                            // the URL as the "url" extra, and any other target goes to whichever
                            // app handles ACTION_VIEW.
                            if(target.equals("_self")){
                                webView.loadUrl(url);
                            } else if(target.equals("_blank")){
                                intent = new Intent(activity, WebviewActivity.class);
                                intent.putExtra("url", url);
                                activity.startActivity(intent);
                            } else {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                activity.startActivity(intent);
                            }

                            break;

                        case "closeWindow":
                            activity.finish();
                            break;

                        case "openReservation":
                            intent = new Intent(activity, ReservationActivity.class);
                            activity.startActivity(intent);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Posts to the WebView's thread, which evaluateJavascript requires, and only logs the page
     * function's result.
     */
    private void checkIsInApp(){
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:fromInAppCheck()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.i("onReceiveValue", s);
                    }
                });
            }
        });
    }
}
