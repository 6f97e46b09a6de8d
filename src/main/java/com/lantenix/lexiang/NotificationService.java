/*
 * Runs a background service that keeps a message poller alive. onCreate prepares a notification
 * template with a ticker, the default sound and a pending intent that opens HallActivity. It then
 * loads uid and scode from the application's stored user info and creates a MessageThreadManager.
 * A Timer calls the poller's restartThread every 60 seconds, starting after the first 60 seconds.
 * onDestroy cancels the timer and broadcasts the action "restartService".
 */
package com.lantenix.lexiang;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.util.MessageThreadManager;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {

    /**
     * Created in onCreate before the timer is scheduled, so the first timer run already finds it
     * set.
     */
    private MessageThreadManager poller;
    private int restartCount = 0;

    private int startCount = 0;
    private boolean destroyed = false;

    private String activityStartTag = "ACTIVITY_START";
    private String activityFirstStartTag = "ACTIVITY_FIRST_START";

    private boolean refreshStarted = false;
    private boolean refreshActive = false;
    private Handler handler = new Handler();

    private boolean bindCheckStarted = false;
    private boolean uiRefreshStarted = false;
    private Notification notification = null;
    private NotificationManager notificationManager = null;
    private String uid = "";
    private String scode = "";
    private Intent launchIntent = null;
    private PendingIntent pendingIntent = null;
    private int firstNotificationId = 1000;
    private int secondNotificationId = 1001;
    private int thirdNotificationId = 1002;

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d("NotificationService", "----onBind-----");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("NotificationService", "---------onCreate--------");
        notification = new Notification();
        notification.tickerText = "曝光消息通知";
        notification.defaults = Notification.DEFAULT_SOUND;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        launchIntent = new Intent(this, HallActivity.class);

        // Request code 0 and no flags; the intent targets HallActivity.
        pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
        notification.when = System.currentTimeMillis();
        UserInfoModel model = MyApplication.getInstance().loadUserInfo();
        uid = model.getuid();
        scode = model.getScode();
        poller = new MessageThreadManager(this);
        // restart the message thread every minute, first run after one minute
        timer.schedule(timerTask, 60 * 1000, 1000 * 60);
    }

    /**
     * A Timer runs its tasks on one background thread of its own, not the main thread. Once
     * cancelled it cannot be scheduled again, so each new service instance gets a new one from
     * this initializer.
     */
    Timer timer = new Timer();

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Log.d("NotificationService", "---------Timer Task--------");
            // Runs on the timer thread, so restartThread is called off the main thread once a
            // minute.
            poller.restartThread();
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        restartCount = 0;
        destroyed = true;
        // Cancelling stops further restarts before the restart request is broadcast.
        timer.cancel();
        Intent localIntent = new Intent();
        localIntent.setAction("restartService");
        // Any receiver registered for the action "restartService" is notified that this service
        // has stopped.
        sendBroadcast(localIntent);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.d("NotificationService", "---------onStartCommand---------");
        }
        // Logs only when an intent is delivered and otherwise keeps the base class's start
        // behaviour and return value.
        return super.onStartCommand(intent, flags, startId);
    }


}
