// Stand-in for the Sina Weibo SDK's IWeiboHandler: the callback an activity implements to receive
// the Weibo app's share answers (none arrive here; the Weibo app is not installed).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
