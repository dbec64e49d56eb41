/*
 * Checks that the back key on the reservation screen is passed to the page's script as a goBack
 * call, instead of closing the activity.
 */
package air.kr.zimcar.ZimCarForUser.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import air.kr.zimcar.ZimCarForUser.R;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReservationActivityTest {

    @Test
    public void backAsksPageToGoBack() {
        ReservationActivity reservation = Robolectric.setupActivity(ReservationActivity.class);
        reservation.onBackPressed();
        // Idles the main looper so any work the back handler posted runs before the evaluated
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = reservation.findViewById(R.id.reservation_Webview);
        assertEquals("javascript:zimcarHelpers.goBack()", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(false, reservation.isFinishing());
    }
}
