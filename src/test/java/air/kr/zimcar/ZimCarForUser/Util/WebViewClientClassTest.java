/*
 * Checks the WebViewClient that MainActivity installs on its home WebView. It covers intent links
 * when the target app is installed and when it is not, plain links left to the WebView, and the
 * in-app check script run when a page finishes. installAppFor registers a VIEW handler for a
 * scheme in the shadow package manager and is shared with WebviewActivityTest.
 */
package air.kr.zimcar.ZimCarForUser.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.kr.zimcar.ZimCarForUser.Activity.MainActivity;
import air.kr.zimcar.ZimCarForUser.R;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewClientClassTest {
    private MainActivity main;
    private WebView webView;
    private WebViewClient client;

    // 이 scheme 을 보는 앱이 설치된 것으로 한다 (market 은 스토어 대역)
    public static void installAppFor(String scheme) throws Exception {
        // With checkActivities on, startActivity throws ActivityNotFoundException when no
        // registered activity matches, so a missing app behaves as on a device and the client's
        // fallback path runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Each scheme gets its own component, and addActivityIfNotPresent keeps a repeated scheme
        // from adding a duplicate.
        ComponentName app = new ComponentName("stand.in", "stand.in." + scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit startActivity only matches filters that carry CATEGORY_DEFAULT, so without it
        // the app would count as missing.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Before
    public void setUp() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        webView = main.findViewById(R.id.home_WebView);
        client = shadowOf(webView).getWebViewClient();
        // The store fallback itself starts a market link, which would fail under checkActivities
        // without a handler.
        installAppFor("market");
        installAppFor("zimcarapp");
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void appLinks() {
        // The data URI comes before #Intent and the fragment holds a bare package name; the data
        // part is opened with ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent:zimcarapp://open?id=7#Intent;com.example.zimcarapp;end;"));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("zimcarapp://open?id=7", intent.getDataString());

        // 앱이 없으면 그 패키지의 스토어 페이지
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent:noapp://open#Intent;com.example.noapp;end;"));
        // noapp has no handler, so the store page is built from the package name in the fragment.
        assertEquals("market://details?id=com.example.noapp", started().getDataString());

        // scheme, package 키가 있는 보통의 intent 링크
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://open?id=7#Intent;scheme=zimcarapp;package=com.example.zimcarapp;end"));
        assertEquals("zimcarapp://open?id=7", started().getDataString());
        // Extra keys such as S.key do not change the fallback; the store id still comes from
        // package=.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://open#Intent;scheme=noapp;package=com.example.noapp;S.key=1;end"));
        assertEquals("market://details?id=com.example.noapp", started().getDataString());

        // Without an #Intent fragment the link is not taken, and a plain https link is left to the
        // WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "intent:zimcarapp://open"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.carservice.example/list"));
        assertNull(started());
    }

    @Test
    public void finishedPageRunsInAppCheck() {
        // onPageFinished is called directly, and the looper is idled so any posted script call
        // runs before it is read.
        client.onPageFinished(webView, "https://m.carservice.example");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:fromInAppCheck()", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
