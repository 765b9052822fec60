// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), an analytics-service SDK not served by
// Maven Central and a service that is not reached from here: every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
