// Stand-in for Umeng analytics' MobclickAgent: no analytics service is reachable here, so each
// call only writes a debug log line and sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Nothing is kept between calls, so the onResume/onPause and onPageStart/onPageEnd pairs are never
 * matched, unlike Umeng's agent, which pairs them into sessions and page durations.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + name(context));
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "onKillProcess");
    }

    public static void onProfileSignIn(String userId) {
        Log.d(TAG, "onProfileSignIn " + userId);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "onProfileSignOff");
    }

    public static void enableEncrypt(boolean enable) {
        Log.d(TAG, "enableEncrypt " + enable);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
