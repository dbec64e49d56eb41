/*
 * Hosts the app's home screen: a full-screen WebView that loads the development or production site
 * depending on Define.IS_TEST, plus a native reservation button that opens ReservationActivity.
 * init builds the screen in order: it shows the spinner, sets up the WebView, then wires the
 * button and back handler. The spinner opened there is closed once page progress reaches 100 or
 * the button is tapped. mContext publishes the instance statically, and the public show/hide
 * methods let other code toggle the button.
 */
package air.kr.zimcar.ZimCarForUser.Activity;

import air.kr.zimcar.ZimCarForUser.R;
import air.kr.zimcar.ZimCarForUser.Util.AndroidBridge;
import air.kr.zimcar.ZimCarForUser.Util.BackPressCloseHandler;
import air.kr.zimcar.ZimCarForUser.Util.Define;
import air.kr.zimcar.ZimCarForUser.Util.WebViewClientClass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class MainActivity extends Activity {

    /**
     * Set to this instance inside init, so it is null before the first init call and afterwards
     * always points at the most recently initialised MainActivity.
     */
    public static Context mContext;
    private WebView home_WebView;

    /**
     * Each showLoadingHud call replaces this with a new dialog, and hideLoadingHud dismisses
     * whichever one is stored here, so hideLoadingHud must not run before showLoadingHud has.
     */
    private ProgressDialog hud;

    private BackPressCloseHandler backPressCloseHandler;

    private TextView btn_Reservation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Pads the root view by the system window insets so content stays clear of the status and
        // navigation bars; the insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.main_wrap), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
                view.setPadding(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
                return windowInsets;
            }
        });
        init();
    }

    @Override
    public void onBackPressed() {
        // 뒤로 가기 버튼 이벤트
        backPressCloseHandler.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //기본 세팅 및 화면 구성
    public void init() {
        // Runs before the WebView is configured so the dialog already exists when the progress
        // callback first tries to dismiss it.
        showLoadingHud();

        home_WebView = findViewById(R.id.home_WebView);
        mContext = this;
        home_WebView.getSettings().setJavaScriptEnabled(true);

        home_WebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100 and can report 100 more than once per load;
                // dismissing an already dismissed dialog has no further effect.
                if(progress >= 100) {
                    hideLoadingHud();
                }
            }
        });

        // 테스트 여부에 따라 서버 주소 선택
        if(Define.IS_TEST == true){
            home_WebView.loadUrl("http://dev-m.carservice.example:8080");
        }
        else {
            home_WebView.loadUrl("https://m.carservice.example");
        }
        home_WebView.addJavascriptInterface(new AndroidBridge(this,home_WebView), "Android"); // 자바스크립트 안드로이드 연결
        home_WebView.setWebViewClient(new WebViewClientClass(this));

        //메인웹뷰에 자체 사용자 로컬 정보를 저장시킨다.
        home_WebView.getSettings().setDomStorageEnabled(true);
        home_WebView.getSettings().setDatabaseEnabled(true);

        btn_Reservation = findViewById(R.id.btn_Reservation);
        btn_Reservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ReservationActivity.class);
                startActivity(intent);
                // Also closes the spinner in case the button is tapped before the home page has
                // finished loading.
                hideLoadingHud();
            }
        });

        // Back presses are delegated to this handler, created last in init; onBackPressed needs
        // init to have run first.
        backPressCloseHandler = new BackPressCloseHandler(this);

    }

    public void showLoadingHud(){
        hud = new ProgressDialog(MainActivity.this);
        hud.setMessage("로딩중...");
        hud.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        hud.setIndeterminate(true);
        hud.show();
    }

    public void hideLoadingHud(){
        hud.dismiss();
    }

    public void hideReservationBtn(){
        // INVISIBLE keeps the button's layout space, so neighbouring views do not shift when it is
        // hidden and shown again.
        btn_Reservation.setVisibility(View.INVISIBLE);
    }

    public void showReservationBtn(){
        btn_Reservation.setVisibility(View.VISIBLE);
    }
}
