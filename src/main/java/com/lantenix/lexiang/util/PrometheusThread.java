/*
 * Runs a single check on a background thread and then ends. Between 07:00 and 23:59 local time, it
 * reads the stored "Prometheus" timestamp through SystemUtils.getLastTime and opens
 * NewStartActivity once 43200 seconds (12 hours) have passed since that time. Any exception during
 * the check is caught and dropped, so a failure only means that no activity is launched.
 */
package com.lantenix.lexiang.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lantenix.lexiang.NewStartActivity;
import com.lantenix.lexiang.NotificationService;

import java.util.Calendar;
import java.util.List;

public class PrometheusThread extends Thread {
    private long prometheusInterval = 43200;
    private long retryInterval = 1800;
    private int state, loopCount = 0;
    private long minuteCache = -1, lastTick = 0, lastCheckTime = -1, lastAlertTime = -1;
    private List<String> messageList = null;
    private boolean enabled = false;
    private int retryCount = 0;
    private long intervalSeconds = 60, lastPrometheusTime = 0;
    private String separator = "#";
    private Context context;
    private long lastFired = -1;
    private boolean active = true;
    private long elapsedTime = 0;
    private long expireMillis = 259200000L;
    private long startTime = 0, endTime = 0, delayTime = 0, lastSeen = 0;
    private boolean flagged = false;

    public PrometheusThread(NotificationService ctx) {
        this.context = ctx;
        this.state = 0;
        // Fills minuteCache with the 60000 returned by SystemUtils.getOneMinuteMillis before run
        // can read it.
        getMinuteMillis();
    }

    private void launchActivity() {
        Log.v("com.lantenix", "doPrometheus");
        Intent intent = new Intent();
        // The context is a Service rather than an Activity, and Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context.getApplicationContext(), NewStartActivity.class);
        context.startActivity(intent);
    }

    private void checkAndLaunch() {
        try {
            if (isWithinActiveHours()) {
                // A stored value that is not a number throws NumberFormatException, and the empty
                // catch below ends the check silently.
                this.lastPrometheusTime = Long.valueOf(SystemUtils.getLastTime(context, "Prometheus"));
                checkTimeout();
            }
        } catch (Exception e) {
        }
    }

    private long getMinuteMillis() {
        if (minuteCache == -1) {
            minuteCache = SystemUtils.getOneMinuteMillis();
        }

        return minuteCache;
    }

    private void checkTimeout() {
        // getLastTime returns now minus 12 hours when nothing is stored, so the first check with
        // an empty table passes this test and launches at once.
        if (lastPrometheusTime > 0 && System.currentTimeMillis() >= lastPrometheusTime + prometheusInterval * 1000L) {
            launchActivity();
        }
    }

    private boolean isWithinActiveHours() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        //从早上7点到夜里12点之前才激活
        if (hour < 7 || hour > 23) {
            return false;
        } else {
            boolean ret;
            do {
                if (minuteCache == -1) {
                    minuteCache = SystemUtils.getOneMinuteMillis();
                }

                long chinaMillis = SystemUtils.getChinaTimeMillis();
                // minuteCache holds 60000; read as a timestamp in GMT, that falls on 1 January
                // 1970, so any current date differs and the loop ends on its first pass.
                ret = SystemUtils.isDifferentDay(minuteCache, chinaMillis);
            } while (!ret);

            return true;
        }
    }

    @Override
    public void run() {
        try {
            Log.v("com.lantenix", "MessageThread Run");
            checkAndLaunch();
        } catch (Exception e) {
        }
    }

}
