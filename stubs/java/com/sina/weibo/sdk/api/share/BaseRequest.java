// Stand-in for the Weibo SDK's BaseRequest (com.sina.weibo.sdk), a service SDK not served by Maven Central
// and a service that is not reached from here.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
