// Stand-in for the Sina Weibo SDK's SsoHandler: single sign-on needs the Weibo app, which is not
// installed here, and there is no network for a web login either. authorize() therefore ends the
// attempt as cancelled: it reports listener.onCancel() on the main looper (the callers show their
// "cancelled" message). authorizeCallBack finds no Weibo answer and does nothing.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        Log.d("SsoHandler", "authorize: Weibo is not installed, authorisation cancelled");
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
