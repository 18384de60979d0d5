/*
 * Keeps one background thread that pings the server through the shared session connection,
 * broadcasts the result to this app's package alone, sleeps five seconds and repeats.
 * onStartCommand starts the thread only when none is held; onDestroy clears the field, then
 * interrupts the thread to end the loop.
 */
package com.solrinix.genesis_core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;

/**
 * While started, checks every few seconds whether the ERP server answers and broadcasts
 * "network_status" with the boolean "server_reachable" to this app.
 */
public class NetworkCheckService extends Service {
    public static final long CHECK_INTERVAL_MS = 5000;

    private volatile Thread worker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null) {
            if (GLOBAL_SESSION.NeedsRestart()) {
                GLOBAL_SESSION.ini(this, new LOCAL_SESSION(this).APP_ID);
            }
            worker = new Thread(this::check, "network-check");
            worker.start();
        }
        return START_STICKY;
    }

    private void check() {
        // Loops only while this thread is still the one held in worker, so clearing the field in
        // onDestroy stops it even if the interrupt arrives outside sleep.
        while (worker == Thread.currentThread()) {
            boolean reachable = GLOBAL_SESSION.connection.Ping();
            sendBroadcast(new Intent("network_status").setPackage(getPackageName()).putExtra("server_reachable", reachable));
            try {
                Thread.sleep(CHECK_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        Thread running = worker;
        worker = null;
        if (running != null) {
            running.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
