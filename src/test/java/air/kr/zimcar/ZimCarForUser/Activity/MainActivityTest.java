/*
 * Drives MainActivity and ReservationActivity under Robolectric. It checks which page each WebView
 * loads, that the loading dialog stays up until page progress reaches 100, and that each screen's
 * wrapper view takes the system window insets as padding. It also covers the button that opens the
 * reservation screen and the two-press back exit. assertScreen is shared by the home and
 * reservation cases, so both screens are held to the same loading and inset rules.
 * testServerWhenIsTest flips the static Define.IS_TEST flag and puts it back in a finally block,
 * so later activity starts see the default again.
 */
package air.kr.zimcar.ZimCarForUser.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.kr.zimcar.ZimCarForUser.R;
import air.kr.zimcar.ZimCarForUser.Util.Define;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // 로딩 다이얼로그가 페이지 진행 100 까지 보이고, wrap 이 시스템 인셋만큼 패딩되는지 확인
    static void assertScreen(Activity activity, int webViewId, int wrapId, String url) {
        WebView webView = activity.findViewById(webViewId);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // getLatestDialog returns the most recent dialog shown anywhere, so this relies on the
        // loading dialog being the last one shown while the activity was set up.
        ProgressDialog hud = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("로딩중...", shadowOf(hud).getMessage());
        assertTrue(hud.isShowing());
        // Progress is fed straight to the WebChromeClient the activity installed; the dialog must
        // survive 99 and close at 100, which pins the threshold at exactly 100.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 99);
        assertTrue(hud.isShowing());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(hud.isShowing());

        View wrap = activity.findViewById(wrapId);
        // Insets of left 1, top 2, right 3 and bottom 4 are applied, and the expected string in
        // the same order shows that each side lands on its matching padding, not swapped or
        // summed.
        wrap.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build());
        assertEquals("1 2 3 4", wrap.getPaddingLeft() + " " + wrap.getPaddingTop() + " "
                + wrap.getPaddingRight() + " " + wrap.getPaddingBottom());
    }

    @Test
    public void startOpensHomePage() {
        // setupActivity runs creation through resumption, so the first loadUrl has already
        // happened before any assertion.
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        assertScreen(activity, R.id.home_WebView, R.id.main_wrap, "https://m.carservice.example");
    }

    @Test
    public void testServerWhenIsTest() {
        // Set before either activity is built, because the server URL is read while the activity
        // starts.
        Define.IS_TEST = true;
        try {
            WebView home = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.home_WebView);
            assertEquals("http://dev-m.carservice.example:8080", shadowOf(home).getLastLoadedUrl());
            WebView reservation = Robolectric.setupActivity(ReservationActivity.class).findViewById(R.id.reservation_Webview);
            assertEquals("http://dev-reservation.carservice.example:8080", shadowOf(reservation).getLastLoadedUrl());
        } finally {
            Define.IS_TEST = false;
        }
    }

    @Test
    public void reservationButtonOpensReservation() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // performClick runs the button's listener; Robolectric records the started Intent instead
        // of launching it, and getNextStartedActivity pops it.
        main.findViewById(R.id.btn_Reservation).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ReservationActivity.class.getName(), started.getComponent().getClassName());

        // Building from the captured Intent starts the reservation screen with exactly what the
        // button sent.
        Activity reservation = Robolectric.buildActivity(ReservationActivity.class, started).setup().get();
        assertScreen(reservation, R.id.reservation_Webview, R.id.reservation_wrap, "https://reservation.carservice.example");
    }

    @Test
    public void backTwiceClosesApp() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The first press only shows the prompt toast and records the time.
        main.onBackPressed();
        assertEquals("'뒤로' 버튼을 한 번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // 시간이 지난 뒤 누르면 다시 처음 누름으로 본다
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // A 3 s gap is longer than a 2000 ms window like BackPressCloseHandler's, which reads
        // SystemClock.uptimeMillis, the clock ShadowSystemClock advances. So now > last + 2000,
        // and this press re-arms the prompt instead of closing.
        main.onBackPressed();
        assertFalse(main.isFinishing());

        // No time has passed since the re-armed press, so this one falls inside the window and
        // finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
