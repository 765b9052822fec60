// Stand-in for SwipeBackHelper (com.jude.swipbackhelper), a library not served by Maven Central.
// Keeps a SwipeBackPage per activity between onCreate and onDestroy; it does not draw a swipe gesture.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class SwipeBackHelper {
    private static final Map<Activity, SwipeBackPage> pages = new HashMap<>();

    public static void onCreate(Activity activity) {
        if (!pages.containsKey(activity)) {
            pages.put(activity, new SwipeBackPage());
        }
    }

    public static void onPostCreate(Activity activity) {
        getCurrentPage(activity);
    }

    public static void onDestroy(Activity activity) {
        pages.remove(activity);
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = pages.get(activity);
        if (page == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        return page;
    }
}
