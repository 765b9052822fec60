// Stand-in for LitePal's LitePalApplication (org.litepal), a library not served by Maven Central.
// The app uses it only for its application Context and a main-thread Handler, never its database API.
package org.litepal;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LitePalApplication extends Application {
    private static Context sContext;
    private static Handler sHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static Handler getHandler() {
        if (sHandler == null || sHandler.getLooper() != Looper.getMainLooper()) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
