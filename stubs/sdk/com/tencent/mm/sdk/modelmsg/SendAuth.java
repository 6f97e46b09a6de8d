// Stand-in for the WeChat SDK's SendAuth: the login/authorisation request (never delivered here,
// the WeChat app is not installed).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
