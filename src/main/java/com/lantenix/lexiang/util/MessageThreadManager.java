/*
 * Keeps at most one running PrometheusThread per service: each restart interrupts the previous
 * thread, if there is one, and then starts a new thread for the same service.
 */
package com.lantenix.lexiang.util;

import android.util.Log;

import com.lantenix.lexiang.NotificationService;

public class MessageThreadManager {
    private final NotificationService service;
    private boolean restarted = false;
    private Thread messageThread;

    public MessageThreadManager(NotificationService service) {
        this.service = service;
        this.restarted = false;
    }

    public void restartThread() {
        Log.e("clock", "messageMgr.restartThread");
        if (this.messageThread != null) {
            // interrupt only sets the thread's interrupt flag, and the old thread is not joined
            // before the new one starts.
            this.messageThread.interrupt();
        }

        this.messageThread = new PrometheusThread(service);
        this.messageThread.start();
        this.restarted = false;
    }

}
