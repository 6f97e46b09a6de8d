/*
 * Starts NotificationService whenever the screen turns on, and only logs screen-off and every
 * other action.
 */
package com.lantenix.lexiang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StopBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("com.lantenix.lexiang", "--------onReceive2--------");
        String action = intent.getAction();
        Log.v("keeplive", "---------"+action+"---------");
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
          Log.v("keeplive", "---------ACTION_SCREEN_ON---------");
          // Each screen-on broadcast calls startService again, so the service is started again if
          // it stopped.
          context.startService(new Intent(context, NotificationService.class));
        }else if(action.equals(Intent.ACTION_SCREEN_OFF)){
          Log.v("keeplive", "---------ACTION_SCREEN_OFF---------");
        }

    }

}
