/*
 * Sends command strings to the JavaScript interface registered as Android on the home WebView, as
 * page script would, and checks the effect of each command. The effects covered are toasts, script
 * callbacks, reservation button visibility, URL opening by target, and closing. Commands take the
 * form zimcarjs:#name#argument, and the openUrl argument holds a URL and a target separated by
 * |!|. Each call idles the main looper, because the bridge's effects only appear after main-thread
 * work runs.
 */
package air.kr.zimcar.ZimCarForUser.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.kr.zimcar.ZimCarForUser.Activity.MainActivity;
import air.kr.zimcar.ZimCarForUser.Activity.ReservationActivity;
import air.kr.zimcar.ZimCarForUser.Activity.WebviewActivity;
import air.kr.zimcar.ZimCarForUser.R;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidBridgeTest {
    private MainActivity main;
    private WebView webView;

    @Before
    public void setUp() {
        main = Robolectric.setupActivity(MainActivity.class);
        webView = main.findViewById(R.id.home_WebView);
    }

    // 페이지가 하는 것처럼 window.Android.callFunc 를 부른다
    private void call(String reqstr) {
        ((AndroidBridge) shadowOf(webView).getJavascriptInterface("Android")).callFunc(reqstr);
        // Runs what callFunc handed to the main thread, so the effect is visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Pops the next started Intent, or null when none is left, so each check consumes one.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void commandsOnThisScreen() {
        // The text after the second # becomes the toast message.
        call("zimcarjs:#showNoti#예약이 완료되었습니다.");
        assertEquals("예약이 완료되었습니다.", ShadowToast.getTextOfLatestToast());

        // 메인 스레드가 처리하기 전에 두 번 불려도 각각 한 번씩
        AndroidBridge bridge = (AndroidBridge) shadowOf(webView).getJavascriptInterface("Android");
        // Both calls are queued before the looper runs; showedToast searches every toast shown,
        // proving the first message was not replaced by the second.
        bridge.callFunc("zimcarjs:#showNoti#첫째");
        bridge.callFunc("zimcarjs:#showNoti#둘째");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("첫째"));
        assertEquals("둘째", ShadowToast.getTextOfLatestToast());

        // An empty argument is accepted; the bridge answers by evaluating the in-app check script.
        call("zimcarjs:#checkIsInApp#");
        assertEquals("javascript:fromInAppCheck()", shadowOf(webView).getLastEvaluatedJavascript());

        View button = main.findViewById(R.id.btn_Reservation);
        call("zimcarjs:#hideReservationBtn#");
        // Hiding uses INVISIBLE, not GONE, so the button keeps its layout space.
        assertEquals(View.INVISIBLE, button.getVisibility());
        call("zimcarjs:#showReservationBtn#");
        assertEquals(View.VISIBLE, button.getVisibility());

        call("zimcarjs:#openUrl#https://m.carservice.example/event|!|_self");
        // Target _self loads into this same WebView and starts no activity, which the null check
        // confirms.
        assertEquals("https://m.carservice.example/event", shadowOf(webView).getLastLoadedUrl());
        assertNull(started());

        call("zimcarjs:#closeWindow#");
        assertTrue(main.isFinishing());
    }

    @Test
    public void commandsOpeningOtherScreens() {
        // This command opens a fixed external page through an ACTION_VIEW intent.
        call("zimcarjs:#openZimcarFb#");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.facebook.com/example", intent.getDataString());

        call("zimcarjs:#openUrl#https://pay.example/order|!|_blank");
        intent = started();
        // Target _blank opens WebviewActivity with the URL in the url extra, the same extra
        // WebviewActivityTest uses.
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://pay.example/order", intent.getStringExtra("url"));

        call("zimcarjs:#openUrl#https://news.example/1|!|_system");
        intent = started();
        // Target _system hands the URL to an outside app through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://news.example/1", intent.getDataString());

        call("zimcarjs:#openReservation#");
        // The reservation screen is started on top; the main screen is not finished.
        assertEquals(ReservationActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void stringWithoutPrefixDoesNothing() {
        // Without the zimcarjs: prefix the string is ignored, even though the command name is
        // valid.
        call("#closeWindow#");
        assertFalse(main.isFinishing());
    }
}
