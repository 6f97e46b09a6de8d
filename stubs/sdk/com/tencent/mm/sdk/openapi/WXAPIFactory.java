// Stand-in for the WeChat SDK's WXAPIFactory: the WeChat app is not installed here, so the API it
// creates answers "not installed" / "not supported", registers nothing and sends no request
// (sendReq returns false and only logs).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new AbsentWeChat(appId);
    }

    private static class AbsentWeChat implements IWXAPI {
        private final String appId;

        AbsentWeChat(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            Log.d(TAG, "registerApp " + id + ": WeChat is not installed");
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.d(TAG, "sendReq " + (req == null ? "null" : req.getClass().getName())
                    + " for " + appId + ": WeChat is not installed, nothing sent");
            return false;
        }
    }
}
