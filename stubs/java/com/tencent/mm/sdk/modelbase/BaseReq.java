// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk), a service SDK not served by Maven Central
// and a service that is not reached from here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
