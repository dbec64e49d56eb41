/*
 * Shows a detail page in a WebView, loading either the "url" extra passed by another screen or a
 * page address carried after the app's custom scheme in a launching link. The footer back and
 * forward buttons follow the WebView history, and their icons are refreshed after every page load.
 * Links with non-web schemes are turned into Android intents and handed to other apps; if none can
 * handle one, payment-app schemes and intents naming a package open a store page instead.
 * onNewIntent reuses the same WebView for later scheme launches, and the spinner opened in
 * onCreate closes when a page finishes or back is pressed.
 */
package air.kr.zimcar.ZimCarForUser.Activity;

import air.kr.zimcar.ZimCarForUser.R;
import air.kr.zimcar.ZimCarForUser.Util.AndroidBridge;
import air.kr.zimcar.ZimCarForUser.Util.PaymentScheme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.net.URISyntaxException;

public class WebviewActivity extends Activity {

    private WebView detail_WebView;

    /**
     * Holds the dialog from the latest showLoadingHud call; hideLoadingHud dismisses this one.
     */
    private ProgressDialog hud;

    //footer 버튼들
    private ImageView btn_Back;
    private ImageView btn_Pre;
    private ImageView btn_Close;

    //intent 정보 가져오는 부분을 위한 상수
    public static final String INTENT_PROTOCOL_START = "intent:";
    public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    /**
     * The prefix is 12 characters long; a link starting with it carries the page to open after the
     * prefix.
     */
    private static final String APP_SCHEME = "payzimcar://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.webview_wrap), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
                view.setPadding(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
                return windowInsets;
            }
        });
        //전달받은 url값 저장
        Intent intent = getIntent();
        // Null or empty when the activity is launched from a scheme link instead of another
        // screen; the load step below branches on this.
        final String destination_url = intent.getStringExtra("url");

        showLoadingHud();

        detail_WebView = findViewById(R.id.detail_WebView);
        WebSettings mainWebSettings = detail_WebView.getSettings();
        mainWebSettings.setJavaScriptEnabled(true);
        mainWebSettings.setAllowFileAccess(false); // 웹에서 현재 디바이스의 파일에 접근 거부

            /*
                https 페이지 안의 http 리소스는 불러오지 않습니다.
                (네트워크에서 바뀐 스크립트가 자바스크립트 브리지에 닿지 않도록)
             */
        mainWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled per WebView, so this applies only to detail_WebView;
        // first-party cookies are enabled process-wide by the line above.
        cookieManager.setAcceptThirdPartyCookies(detail_WebView, true);

        detail_WebView.addJavascriptInterface(new AndroidBridge(this,detail_WebView), "Android"); // 자바스크립트 안드로이드 연결
        detail_WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only schemes other than http, https and javascript leave the WebView; an
                // ordinary https link skips this block and returns false at the end, loading in
                // place.
                if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")) {
                    Intent intent = null;

                    try {
                        // With URI_INTENT_SCHEME an intent: URI is parsed into its action, data,
                        // package and extras, while any other scheme becomes a view intent with
                        // that URI as data.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        Uri uri = Uri.parse(UrlQuerySanitizer.getUrlAndSpaceLegal().sanitize(intent.getDataString()));
                        // Only the sanitized data is relaunched, as a plain view intent, so the
                        // parsed intent's package and extras are not carried over; when no app can
                        // take it, the ActivityNotFoundException branch below runs.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        return true;
                    } catch (URISyntaxException ex) {
                        // A URI that cannot be parsed is left to the WebView's own loading.
                        return false;
                    } catch (ActivityNotFoundException e) {
                        if (intent == null) return false;
                        // A payment scheme is checked first; only if it matches neither known
                        // payment app does the generic package fallback run.
                        if (handleNotFoundPaymentScheme(intent.getScheme())) return true;  // 결제 중 예외처리

                        // Set only when the intent: URI names a package; then the user is sent to
                        // that package's store page, otherwise the WebView tries the URL itself.
                        String packageName = intent.getPackage();
                        if (packageName != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            return true;
                        }
                        return false;
                    }
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //히스토리 상태에 따라 버튼 이미지 변경
                btn_Back.setImageResource(R.drawable.ic_back_dim);
                btn_Pre.setImageResource(R.drawable.ic_pre_dim);

                if(detail_WebView.canGoBack() == true){
                    btn_Back.setImageResource(R.drawable.ic_back);
                }
                if(detail_WebView.canGoForward() == true){
                    btn_Pre.setImageResource(R.drawable.ic_pre);
                }

                // Calls the page's fromInAppCheck after this callback returns; the script's result
                // is only logged.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.evaluateJavascript(
                                "javascript:fromInAppCheck()",
                                new ValueCallback<String>() {
                                    @Override

                                    // 내부의 result이 반환값을 받는다.
                                    public void onReceiveValue(String result) {
                                        Log.i("onReceiveValue", result);
                                    }
                                });
                    }
                });

                // Every finished page closes the spinner, since this activity's chrome client does
                // not track progress.
                hideLoadingHud();
                super.onPageFinished(view, url);
            }

            //결제중 예외 처리
            protected boolean handleNotFoundPaymentScheme(String scheme) {
                //PG사에서 호출하는 url scheme (ispmobile, kftc-bankpay)에 따라 분기처리 부분입니다.
                if (PaymentScheme.BANKPAY.equalsIgnoreCase(scheme) ) {
                    //뱅크페이 앱 설치 페이지로 이동
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PaymentScheme.PACKAGE_BANKPAY)));
                    // Matching ignores case, so an upper-case scheme still reaches the same store
                    // page.
                    return true;

                } else if (PaymentScheme.ISP.equalsIgnoreCase(scheme) ) {
                    //ISP 앱 설치 페이지로 이동
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PaymentScheme.PACKAGE_ISP)));
                    return true;
                }
                // Any other scheme, including null, returns false, which hands control back to the
                // package fallback.
                return false;
            }
        });

        // A plain chrome client is set, so the spinner here relies on onPageFinished, not on
        // progress reports.
        detail_WebView.setWebChromeClient(new WebChromeClient());

        // 전달된 url이 비어있다면 ( url link를 직접 클릭해서 들어온 경우 ) 여기서 페이지 로드하고
        // url을 전달받았다면 ( 예약 사이트에서 링크를 클릭해서 들어온 경우 ) url이 연결된 페이지를 보여준다.
        if(destination_url == null || destination_url.isEmpty()){
            //payzimcar://로 시작하는 링크를 클릭 했을 때
            String arg = String.valueOf(intent.getDataString());
            // String.valueOf turns a null data string into the text null, so a launch with neither
            // extra nor data fails this check and loads nothing.
            if(arg.startsWith(APP_SCHEME)){
                // Drops 15 characters: the 12-character scheme plus the 3 characters after it; the
                // rest is loaded as the page address.
                String urlStr = arg.substring(15);
                detail_WebView.loadUrl(urlStr);
            }
        }else{
            //예약 페이지에서 링크를 클릭했을 경우
            detail_WebView.loadUrl(destination_url);
        }

        //footer-----------------------------------------------------------------------------------
        // 뒤로 가기 버튼
        btn_Back = findViewById(R.id.btn_Back);
        // The listener acts only when history allows; onPageFinished dims the icon when it does
        // not.
        btn_Back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 뒤로가기가 가능하면
                if (detail_WebView.canGoBack()) {
                    detail_WebView.goBack();
                }
            }
        });

        // 앞으로 가기 버튼
        btn_Pre = findViewById(R.id.btn_Pre);
        btn_Pre.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 앞으로 가기가 가능하면
                if (detail_WebView.canGoForward()) {
                    detail_WebView.goForward();
                }
            }
        });

        // 닫기 버튼
        btn_Close = findViewById(R.id.btn_Close);
        btn_Close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }
    @Override
    public void onBackPressed() {
        // Closes the spinner first so a back press during a slow load does not leave the dialog
        // showing.
        hideLoadingHud();
        // Back walks the web history first; the activity closes only from the first page in
        // history.
        if (detail_WebView.canGoBack()) {
            detail_WebView.goBack();
        } else {
            finish();

        }
    }

    //payzimcar:// 링크로 다시 호출되었을 때 페이지 로드
    @Override
    protected void onNewIntent(Intent intent) {
        // The same null handling as in onCreate applies; the page loads into the existing WebView,
        // so back returns to the page shown before the new link.
        String arg = String.valueOf(intent.getDataString());
        if(arg.startsWith(APP_SCHEME)){
            String urlStr = arg.substring(15);
            detail_WebView.loadUrl(urlStr);
        }
    }

    public void showLoadingHud(){
        // Each call builds a fresh dialog and overwrites hud; only the newest one can be dismissed
        // through hideLoadingHud.
        hud = new ProgressDialog(WebviewActivity.this);
        hud.setMessage("로딩중...");
        hud.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        hud.setIndeterminate(true);
        hud.show();
    }

    public void hideLoadingHud(){
        hud.dismiss();
    }
}
