// Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk), a payment service SDK not served by Maven
// Central and a service that is not reached from here: a pay request is only recorded, never paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
