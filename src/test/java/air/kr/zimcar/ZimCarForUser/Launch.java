/*
 * Resolves an Intent through the package manager the way the launcher or a VIEW link would, builds
 * that activity, and prints its loaded URLs, whether the loading dialog is showing, and the
 * reservation button. All three WebView ids are probed, because only the resolved screen's layout
 * contains one of them.
 */
package air.kr.zimcar.ZimCarForUser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, with Robolectric as its Android: the launcher activity from the manifest,
 * or, given -Dlink=..., the activity that resolves that VIEW link. Prints what the screen shows; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link");
        // With no link property the manifest's launcher Intent is used.
        Intent intent = link == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // If no activity matches, resolveActivity returns null and the run ends with an exception
        // here.
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // asSubclass checks that the resolved class is an Activity before building it with the
        // same Intent, so its extras and data reach the activity's startup.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();

        System.out.println("activity: " + name);
        for (int id : new int[] {R.id.home_WebView, R.id.reservation_Webview, R.id.detail_WebView}) {
            // findViewById returns null for ids absent from this layout, so every id is tried and
            // only the present one is printed.
            WebView webView = activity.findViewById(id);
            if (webView != null) System.out.println("loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was shown, which prints false.
        System.out.println("loading dialog showing: " + (dialog != null && dialog.isShowing()));
        TextView button = activity.findViewById(R.id.btn_Reservation);
        if (button != null) {
            System.out.println("reservation button: \"" + button.getText() + "\", "
                    + (button.getVisibility() == TextView.VISIBLE ? "visible" : "hidden"));
        }
    }
}
