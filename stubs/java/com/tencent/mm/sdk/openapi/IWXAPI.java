// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk), a service SDK not served by Maven Central
// and a service that is not reached from here. Every request handed to sendReq is kept in sentRequests
// for tests to read; nothing is sent and no share, sign-in or payment is ever reported as done.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public interface IWXAPI {
    List<BaseReq> sentRequests = new ArrayList<>();
    List<String> registeredAppIds = new ArrayList<>();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
