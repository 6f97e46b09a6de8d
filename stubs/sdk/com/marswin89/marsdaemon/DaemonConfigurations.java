// Stand-in for marsdaemon's DaemonConfigurations (com.marswin89.marsdaemon): the two components
// (persistent and assistant) that DaemonApplication keeps running, and the listener it tells.
// Written from its caller (application/MyApplication).
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {

    final DaemonConfiguration persistentConfig;
    final DaemonConfiguration assistantConfig;
    final DaemonListener listener;

    public DaemonConfigurations(DaemonConfiguration persistentConfig,
            DaemonConfiguration assistantConfig, DaemonListener listener) {
        this.persistentConfig = persistentConfig;
        this.assistantConfig = assistantConfig;
        this.listener = listener;
    }

    /** One process with its service and receiver (class names); only the service is started. */
    public static class DaemonConfiguration {

        final String serviceName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.serviceName = serviceName;
        }
    }

    public interface DaemonListener {

        /** The persistent service was started. */
        void onPersistentStart(Context context);

        /** The assistant service was started. */
        void onDaemonAssistantStart(Context context);

        /** A watched service could not be (re)started. */
        void onWatchDaemonDaed();
    }
}
