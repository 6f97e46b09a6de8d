// Stand-in for the WeChat SDK's BaseReq, the common part of the requests handed to IWXAPI.sendReq
// (which goes nowhere here: the WeChat app is not installed).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
