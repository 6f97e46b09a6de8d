// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: a Weibo access token, read from an
// authorisation result Bundle (keys uid, access_token, expires_in in seconds, refresh_token,
// phone_num). No authorisation succeeds here (the Weibo app is not installed), so tokens only exist
// when something stored one.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private String phoneNum = "";
    private long expiresTime;

    private Oauth2AccessToken() {
    }

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.uid = bundle.getString("uid", "");
        t.token = bundle.getString("access_token", "");
        t.refreshToken = bundle.getString("refresh_token", "");
        t.phoneNum = bundle.getString("phone_num", "");
        String expiresIn = bundle.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                long seconds = Long.parseLong(expiresIn);
                if (seconds > 0) {
                    t.expiresTime = System.currentTimeMillis() + seconds * 1000L;
                }
            } catch (NumberFormatException ignored) {
                // an unreadable lifetime leaves the token without an expiry, hence not valid
            }
        }
        return t;
    }

    /** A token is usable when it is present and its expiry time has not passed. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime != 0
                && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    /** Expiry as System.currentTimeMillis() time; 0 when unknown. */
    public long getExpiresTime() {
        return expiresTime;
    }
}
