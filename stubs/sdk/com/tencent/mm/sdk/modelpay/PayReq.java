// Stand-in for the WeChat SDK's PayReq: the payment request filled from the server's prepay answer.
// The WeChat app is not installed here, so IWXAPI.sendReq drops it and no payment happens.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
