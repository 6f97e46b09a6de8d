/*
 * Invisible start screen that records the current time through SystemUtils under the key
 * "Prometheus", then ends itself on timers. Two seconds after onCreate, statsRunnable logs a
 * "newActivity" analytics event and schedules exitRunnable for 20 seconds later, which calls
 * finishStartup. Both checks read isRunning, which nothing shown ever sets to true, so the event
 * and the analytics onKillProcess call run each time. onDestroy removes both pending runnables.
 */
package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lantenix.lexiang.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

public class NewStartActivity extends Activity {

    public void finishStartup() {
        if (!isRunning) {
            MobclickAgent.onKillProcess(this);
        }
        Log.v("com.lantenix", "------New Start finish------");
        this.finish();
    }

    private Context context;

    private Handler handler = new Handler();
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            finishStartup();
        }
    };

    private Runnable statsRunnable = new Runnable() {
        @Override
        public void run() {
            if (context != null) {
                if (!isRunning) {
                    MobclickAgent.onEvent(context, "newActivity");
                }
            }
            // Scheduled on handler, not delayHandler, so onDestroy removes it from that handler
            // separately.
            handler.postDelayed(exitRunnable, 20000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("com.lantenix", "New onCreate");
        SystemUtils.saveLastTime(this, "Prometheus", String.valueOf(System.currentTimeMillis()));
        context = this;
        delayHandler.postDelayed(statsRunnable, 2000);
    }

    @Override
    public void onDestroy() {
        // Both callbacks are removed so neither can run after the activity is destroyed.
        delayHandler.removeCallbacks(statsRunnable);
        handler.removeCallbacks(exitRunnable);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private boolean isRunning = false;

    private Handler delayHandler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
