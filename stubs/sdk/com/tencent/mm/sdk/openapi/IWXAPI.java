// Stand-in for the WeChat SDK's IWXAPI: the WeChat app is not installed here, so the instances that
// WXAPIFactory hands out report it missing and send no request anywhere.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
