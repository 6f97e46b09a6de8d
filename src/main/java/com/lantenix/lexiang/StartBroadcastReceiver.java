package com.lantenix.lexiang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The receiver of process1 in MyApplication.getDaemonConfigurations(), beside NotificationService.
 * The daemon wakes it with an explicit intent that may carry no action; every wake-up (re)starts
 * the process's service. startService on a running service only delivers a new start command.
 */
public class StartBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("keeplive", "---------onReceive1 " + intent.getAction() + "---------");
        context.startService(new Intent(context, NotificationService.class));
    }

}
