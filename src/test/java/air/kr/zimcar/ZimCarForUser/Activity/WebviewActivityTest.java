/*
 * Exercises WebviewActivity, the in-app browser opened either with a url extra or with a VIEW deep
 * link. It checks what the activity loads and its mixed-content setting. It also checks the footer
 * back and forward icons, which follow WebView history, the back key and the close button. Finally
 * it covers how the WebViewClient hands app-scheme and intent links to installed apps or to a
 * store page. The helpers stand for a finished page load by pushing the loaded URL into the shadow
 * history and calling onPageFinished, because the shadow WebView records loads without running
 * them.
 */
package air.kr.zimcar.ZimCarForUser.Activity;

import static air.kr.zimcar.ZimCarForUser.Util.WebViewClientClassTest.installAppFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.kr.zimcar.ZimCarForUser.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    /**
     * Starts the activity with an explicit Intent that carries the url extra, driven through
     * creation to resumption.
     */
    private static WebviewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    private static WebView webView(WebviewActivity activity) {
        return activity.findViewById(R.id.detail_WebView);
    }

    // 페이지 로드가 끝났을 때 WebView 가 하는 것
    private static void pageLoaded(WebView webView) {
        // The shadow history grows only when pushed, so the last loaded URL is added here;
        // otherwise the activity's back and forward checks would see no entries.
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        pageFinished(webView);
    }

    private static void pageFinished(WebView webView) {
        // onPageFinished is called directly with the last loaded URL, then the main looper is
        // idled so any UI work the client posted is applied before assertions.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertFooter(WebviewActivity activity, int back, int pre) {
        ImageView btnBack = activity.findViewById(R.id.btn_Back);
        ImageView btnPre = activity.findViewById(R.id.btn_Pre);
        // getCreatedFromResId gives the drawable resource each icon was set from, so the dim or
        // normal state is compared by resource id.
        assertEquals(back, shadowOf(btnBack.getDrawable()).getCreatedFromResId());
        assertEquals(pre, shadowOf(btnPre.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void inAppBrowser() {
        WebviewActivity activity = open("https://pay.example/order");
        WebView webView = webView(activity);
        assertEquals("https://pay.example/order", shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // After the first load there is one history entry, so neither direction is possible and
        // both icons stay dim.
        pageLoaded(webView);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("javascript:fromInAppCheck()", shadowOf(webView).getLastEvaluatedJavascript());
        assertFooter(activity, R.drawable.ic_back_dim, R.drawable.ic_pre_dim);

        webView.loadUrl("https://pay.example/confirm");
        pageLoaded(webView);
        // With two entries, back becomes possible while forward is still not.
        assertFooter(activity, R.drawable.ic_back, R.drawable.ic_pre_dim);

        activity.findViewById(R.id.btn_Back).performClick();
        // goBack moves the shadow history back one entry; finishing without pushing leaves one
        // entry ahead, so back dims and forward lights.
        pageFinished(webView);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFooter(activity, R.drawable.ic_back_dim, R.drawable.ic_pre);

        activity.findViewById(R.id.btn_Pre).performClick();
        // The forward button reaches the WebView's goForward.
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        // 뒤로 키: 히스토리가 있으면 뒤로, 없으면 닫기
        activity.onBackPressed();
        // After goForward the history is again at the second entry, so the back key goes back,
        // making the second goBack, and the activity stays open.
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Now at the first entry with nothing behind it, so the back key finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A fresh instance shows that the close button finishes the activity no matter what the
        // history holds.
        WebviewActivity other = open("https://pay.example/order");
        other.findViewById(R.id.btn_Close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void deepLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("payzimcar://pg/https://pay.example/done?no=1"));
        // resolveActivity matches against the filters Robolectric reads from the manifest, so this
        // proves the deep link is routed to WebviewActivity.
        String resolved = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name;
        assertEquals(WebviewActivity.class.getName(), resolved);

        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class, link).setup();
        WebView webView = webView(controller.get());
        // The page URL is everything after the scheme's pg path prefix, with its query string
        // kept.
        assertEquals("https://pay.example/done?no=1", shadowOf(webView).getLastLoadedUrl());

        // newIntent delivers a second link to the running instance, and the same WebView object
        // loads it, so no new activity is created.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("payzimcar://pg/https://pay.example/second")));
        assertEquals("https://pay.example/second", shadowOf(webView).getLastLoadedUrl());

        WebviewActivity empty = Robolectric.setupActivity(WebviewActivity.class);
        // With neither a url extra nor link data, nothing is loaded.
        assertNull(shadowOf(webView(empty)).getLastLoadedUrl());
    }

    @Test
    public void paymentAppLinks() throws Exception {
        // Only these two schemes get a handler; every other app scheme in this test takes the
        // store fallback.
        installAppFor("market");
        installAppFor("kb-acp");
        WebviewActivity activity = open("https://pay.example/order");
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // true means the client took the link; the VIEW intent carries it unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, "kb-acp://pay?token=1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("kb-acp://pay?token=1", intent.getDataString());

        // 앱이 없을 때: 결제 앱별 스토어 페이지
        assertTrue(client.shouldOverrideUrlLoading(webView, "kftc-bankpay://pay"));
        // Each missing-app case starts exactly one store intent, popped in order. These two
        // schemes map to fixed store ids.
        assertEquals("market://details?id=com.kftc.bankpay.android", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "ispmobile://pay"));
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "intent://pay#Intent;scheme=hdcardappcardansimclick;package=com.example.appcard;end"));
        // For an intent link whose app is missing, the store id comes from its package= key.
        assertEquals("market://details?id=com.example.appcard", shadowOf(activity).getNextStartedActivity().getDataString());

        // An intent link without scheme or package keys is not taken, and a plain https link stays
        // in the WebView; neither starts anything, which the null below confirms.
        assertFalse(client.shouldOverrideUrlLoading(webView, "intent://pay#Intent;Z.x=1;end"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pay.example/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
