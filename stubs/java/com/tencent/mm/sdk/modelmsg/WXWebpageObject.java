// Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk), a service SDK not served by Maven
// Central and a service that is not reached from here.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
