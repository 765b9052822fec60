// Stand-in for the Weibo SDK's SendMessageToWeiboRequest (com.sina.weibo.sdk), a service SDK not served by
// Maven Central and a service that is not reached from here.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
