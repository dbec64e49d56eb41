package air.kr.zimcar.ZimCarForUser.Util;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

public class BackPressCloseHandler {
    private static final long CLOSE_INTERVAL = 2000; // 두 번째 누름을 기다리는 시간 (ms)

    private Activity activity;
    private long backKeyPressedTime;
    private Toast toast;

    public BackPressCloseHandler(Activity activity){
        this.activity = activity;
    }

    // 처음 누르면 안내 토스트, 시간 안에 한 번 더 누르면 앱 종료
    public void onBackPressed(){
        long now = SystemClock.uptimeMillis();
        if(toast == null || now > backKeyPressedTime + CLOSE_INTERVAL){
            backKeyPressedTime = now;
            toast = Toast.makeText(activity, "'뒤로' 버튼을 한 번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.cancel();
            activity.finish();
        }
    }
}
