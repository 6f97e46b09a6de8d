// Stand-in for the Sina Weibo SDK's SendMultiMessageToWeiboRequest: a share request (never
// delivered here; the Weibo app is not installed).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
