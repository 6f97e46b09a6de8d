// Stand-in for the Sina Weibo SDK's AuthInfo: the app key, redirect URL and scope of an
// authorisation (not kept: the Weibo app is not installed here, so no authorisation uses them).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
