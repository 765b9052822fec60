/*
 * Keeps one static application Context, so code without its own Context can reach resources and
 * preferences. init must run before getContext, which returns null until then.
 */
package cn.torteza.pchome.io.util;

import android.content.Context;

/**
 * 全局 Application Context，由 BaseApplication.onCreate 设置
 */
public class AppContext {

    private static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
