// Stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk), a service SDK not served by Maven
// Central and a service that is not reached from here.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
