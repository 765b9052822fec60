// Stand-in for the Weibo SDK's IWeiboShareAPI (com.sina.weibo.sdk), a service SDK not served by Maven
// Central and a service that is not reached from here. Every request handed to sendRequest is kept in
// sentRequests for tests to read; nothing is sent and no share is reported as done.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public interface IWeiboShareAPI {
    List<BaseRequest> sentRequests = new ArrayList<>();

    boolean sendRequest(Activity activity, BaseRequest request);
}
