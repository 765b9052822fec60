// Stand-in for the Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk), a service SDK not served by Maven
// Central and a service that is not reached from here: the API it makes only records (see IWeiboShareAPI).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                sentRequests.add(request);
                return true;
            }
        };
    }
}
