/*
 * Tasks passed to runTask run one at a time, in the order given, on a single background thread
 * that lasts as long as the service. Every result goes out as a broadcast addressed to this app's
 * package, carrying a boolean result extra and, depending on the sender method, data or message.
 */
package com.torrora.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torrora.android.sdk.service.user.QGUserCenterBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's service: binding it gives a QGUserCenterBinder, whose work runs off the main thread
 * and whose results come back as the app's own broadcasts.
 */
public class QuickGameSdkService extends Service {

    /**
     * Extra keys that receivers such as UserCenterActivity read back.
     */
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_MESSAGE = "message";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return new QGUserCenterBinder(this);
    }

    @Override
    public void onDestroy() {
        // shutdown lets queued tasks finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    public void runTask(Runnable task) {
        executor.execute(task);
    }

    public void sendResultBroadcast(String action, boolean result, String data) {
        send(new Intent(action).putExtra(EXTRA_RESULT, result).putExtra(EXTRA_DATA, data));
    }

    /**
     * Carries only the boolean, with no data or message.
     */
    public void sendStatusBroadcast(String action, boolean status) {
        send(new Intent(action).putExtra(EXTRA_RESULT, status));
    }

    public void sendErrorBroadcast(String action, String message) {
        // Always reports result false together with the message.
        send(new Intent(action).putExtra(EXTRA_RESULT, false).putExtra(EXTRA_MESSAGE, message));
    }

    private void send(Intent intent) {
        // setPackage limits delivery to receivers in this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }
}
