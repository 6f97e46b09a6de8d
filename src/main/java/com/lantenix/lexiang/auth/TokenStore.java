package com.lantenix.lexiang.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token between sessions in SharedPreferences, so that a later share can
 * send it instead of asking the user to authorise again.
 */
public class TokenStore {
	private static final String PREFS_NAME = "weibo_token";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";
	private static final String KEY_PHONE_NUM = "phone_num";

	/**
	 * Saves the token; a null token is ignored.
	 */
	public static void saveToken(Context context, Oauth2AccessToken token) {
		if (token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		editor.putString(KEY_PHONE_NUM, token.getPhoneNum());
		editor.commit();
	}

	/**
	 * Returns the saved token, or null when none has been saved.
	 */
	public static Oauth2AccessToken readToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String accessToken = prefs.getString(KEY_ACCESS_TOKEN, "");
		if (accessToken == null || accessToken.length() == 0) {
			return null;
		}
		// The token is rebuilt through the SDK's own parser; expires_in is the time left in
		// seconds.
		long expiresTime = prefs.getLong(KEY_EXPIRES_TIME, 0);
		long secondsLeft = expiresTime > 0 ? (expiresTime - System.currentTimeMillis()) / 1000 : 0;
		Bundle values = new Bundle();
		values.putString("uid", prefs.getString(KEY_UID, ""));
		values.putString("access_token", accessToken);
		values.putString("refresh_token", prefs.getString(KEY_REFRESH_TOKEN, ""));
		values.putString("expires_in", String.valueOf(secondsLeft));
		values.putString("phone_num", prefs.getString(KEY_PHONE_NUM, ""));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
