// Stand-in for the Sina Weibo SDK's BaseResponse: the Weibo app's answer to a share, with errCode
// one of WBConstants.ErrorCode. The Weibo app is not installed here, so no answer ever arrives.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
}
