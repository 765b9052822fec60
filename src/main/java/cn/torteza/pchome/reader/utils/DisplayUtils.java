/*
 * Converts between px, sp and dp using the system display metrics, reports screen size in pixels,
 * and reads or sets brightness on a 0 to 100 scale. The conversions use Resources.getSystem, so
 * they need no Context.
 */
package cn.torteza.pchome.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 阅读页的尺寸换算与屏幕亮度
 */
public class DisplayUtils {

    public static float pxToSp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    public static float spToPx(float sp) {
        return sp * Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    public static int dipToPx(float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 2.625 gives
        // 39.375 + 0.5 = 39.875, which becomes 39.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * 设置当前窗口亮度，brightness 取 0~100
     */
    public static void setBrightness(int brightness, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // 50 becomes 0.5f. The value applies only to this window and overrides the system level
        // while the window is shown.
        lp.screenBrightness = brightness / 100f;
        activity.getWindow().setAttributes(lp);
    }

    public static boolean isAutoBrightness(Context context) {
        // When the mode setting is absent, manual mode is assumed.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * 系统亮度，换算为 0~100
     */
    public static int getBrightness(Context context) {
        // Multiplies before dividing to keep integer precision: a system level of 128 gives 12800
        // / 255 = 50. A missing value counts as 255, which gives 100.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255;
    }
}
