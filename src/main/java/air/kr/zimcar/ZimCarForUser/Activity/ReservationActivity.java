/*
 * Shows the reservation site in a full-screen WebView, picking the development or production
 * server from Define.IS_TEST, with the same inset padding, spinner and JavaScript bridge setup as
 * the home screen. onCreate opens the spinner before touching the WebView, and the progress
 * callback closes it when loading reaches 100. The back key does not finish the activity itself;
 * it only asks the loaded page's script to go back.
 */
package air.kr.zimcar.ZimCarForUser.Activity;

import air.kr.zimcar.ZimCarForUser.R;
import air.kr.zimcar.ZimCarForUser.Util.AndroidBridge;
import air.kr.zimcar.ZimCarForUser.Util.Define;
import air.kr.zimcar.ZimCarForUser.Util.WebViewClientClass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ReservationActivity extends Activity {

    private WebView reservation_Webview;

    /**
     * Created by showLoadingHud in onCreate and replaced on every further call; hideLoadingHud
     * dismisses the stored dialog and needs it to exist.
     */
    private ProgressDialog hud;

    protected void onResume() {  // 화면 구성이 되면 자동 호출되는것. onCreate 실행 된 후에 실행됨.
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // 웹뷰 히스토리 제어
        reservation_Webview.post(new Runnable() {
            @Override
            public void run() {
                reservation_Webview.evaluateJavascript(
                        "javascript:zimcarHelpers.goBack()",
                        new ValueCallback<String>() {
                            @Override

                            // 내부의 result이 반환값을 받는다.
                            public void onReceiveValue(String result) {
                                // evaluateJavascript hands back the script's return value
                                // JSON-encoded, so a function with no return value logs the text
                                // null; the value is only logged.
                                Log.i("onReceiveValue", result);
                            }
                        });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);

        // Same inset handling as the home screen: the root view is padded by the system bars'
        // sizes, and the insets are passed on unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.reservation_wrap), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
                view.setPadding(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
                return windowInsets;
            }
        });
        // Shown before the WebView is set up so the progress callback below always has a dialog to
        // dismiss.
        showLoadingHud();

        reservation_Webview = findViewById(R.id.reservation_Webview);
        reservation_Webview.getSettings().setJavaScriptEnabled(true);
        reservation_Webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Loading is complete at 100; later reports of 100 only repeat a dismiss that has
                // no further effect.
                if(progress >= 100) {
                    hideLoadingHud();
                }
            }
        });
        // Enabled before loadUrl so the first page can already use local and database storage.
        reservation_Webview.getSettings().setDomStorageEnabled(true);
        reservation_Webview.getSettings().setDatabaseEnabled(true);


        // 테스트 여부에 따라 서버 주소 선택
        if(Define.IS_TEST == true){
            reservation_Webview.loadUrl("http://dev-reservation.carservice.example:8080");
        }
        else {
            reservation_Webview.loadUrl("https://reservation.carservice.example");
        }

        // Registered under the name Android, which page scripts use to reach the bridge object.
        reservation_Webview.addJavascriptInterface(new AndroidBridge(this,reservation_Webview), "Android"); // 자바스크립트 안드로이드 연결
        reservation_Webview.setWebViewClient(new WebViewClientClass(this));

    }

    public void showLoadingHud(){
        hud = new ProgressDialog(ReservationActivity.this);
        hud.setMessage("로딩중...");
        hud.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        hud.setIndeterminate(true);
        hud.show();
    }

    public void hideLoadingHud(){
        hud.dismiss();
    }
}
