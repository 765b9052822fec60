// Stand-in for the QQ SDK's Tencent (com.tencent.tauth), a service SDK not served by Maven Central and a
// service that is not reached from here. Each share is kept in `shares` (method, Bundle, listener) for
// tests to read; the listener is never called by this class, so no share is reported as completed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    public static final List<Share> shares = new ArrayList<>();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shares.add(new Share("shareToQQ", params, listener));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shares.add(new Share("shareToQzone", params, listener));
    }

    public static class Share {
        public final String method;
        public final Bundle params;
        public final IUiListener listener;

        Share(String method, Bundle params, IUiListener listener) {
            this.method = method;
            this.params = params;
            this.listener = listener;
        }
    }
}
