// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk), a service SDK not served by Maven
// Central and a service that is not reached from here: the API it makes only records (see IWXAPI).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                registeredAppIds.add(appId);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentRequests.add(req);
                return true;
            }
        };
    }
}
