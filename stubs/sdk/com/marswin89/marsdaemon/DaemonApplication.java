// Stand-in for marsdaemon's DaemonApplication (com.marswin89.marsdaemon): a small working
// replacement. An Application that, when it is created, asks getDaemonConfigurations() and starts
// the persistent and the assistant service with startService. A started service is reported to
// the listener (onPersistentStart, onDaemonAssistantStart); a service that cannot be started
// (unknown class, background-start limits, ...) is reported with onWatchDaemonDaed(). No native
// process watching: Android restarts the services as their onStartCommand results ask.
package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

public abstract class DaemonApplication extends Application {

    private static final String TAG = "DaemonApplication";

    protected abstract DaemonConfigurations getDaemonConfigurations();

    @Override
    public void onCreate() {
        super.onCreate();
        DaemonConfigurations configurations = getDaemonConfigurations();
        if (configurations == null) {
            return;
        }
        DaemonConfigurations.DaemonListener listener = configurations.listener;
        if (startDaemonService(configurations.persistentConfig)) {
            if (listener != null) {
                listener.onPersistentStart(this);
            }
        } else if (listener != null) {
            listener.onWatchDaemonDaed();
        }
        if (startDaemonService(configurations.assistantConfig)) {
            if (listener != null) {
                listener.onDaemonAssistantStart(this);
            }
        } else if (listener != null) {
            listener.onWatchDaemonDaed();
        }
    }

    private boolean startDaemonService(DaemonConfigurations.DaemonConfiguration config) {
        if (config == null || config.serviceName == null) {
            return false;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), config.serviceName));
            return startService(intent) != null;
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot start " + config.serviceName, e);
            return false;
        }
    }
}
