/*
 * Converts dip to pixels using the system display density and reads the screen width in pixels.
 */
package cn.torteza.pchome.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class DimensionUtils {

    public static int dipToPx(float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
