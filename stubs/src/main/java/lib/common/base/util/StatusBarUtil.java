// Replacement for lib.common.base's StatusBarUtil, written from the app's callers: the activity's
// content is drawn under a transparent or half-transparent status bar.
package lib.common.base.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    public static void setTransparent(Activity activity) {
        setStatusBarColor(activity, Color.TRANSPARENT);
    }

    public static void setTranslucent(Activity activity) {
        setStatusBarColor(activity, Color.argb(112, 0, 0, 0));
    }

    private static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(color);
    }
}
