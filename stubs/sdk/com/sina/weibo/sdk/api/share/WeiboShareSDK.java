// Stand-in for the Sina Weibo SDK's WeiboShareSDK: the Weibo app is not installed here (and there is
// no network), so the share API it creates registers nothing, sends no request (sendRequest returns
// false and only logs; the listener is not called) and handleWeiboResponse finds no Weibo answer in
// any intent (returns false without calling the handler).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    private static final String TAG = "WeiboShareSDK";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new AbsentWeibo(appKey);
    }

    private static class AbsentWeibo implements IWeiboShareAPI {
        private final String appKey;

        AbsentWeibo(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            Log.d(TAG, "registerApp " + appKey + ": Weibo is not installed");
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo,
                String token, WeiboAuthListener listener) {
            Log.d(TAG, "sendRequest " + (request == null ? "null" : request.transaction)
                    + ": Weibo is not installed, nothing sent");
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            return false;
        }
    }
}
