/*
 * Keeps ControlService running: start sends a start request for this service, and each
 * onStartCommand, whether from that request or from the system bringing the service back, starts
 * ControlService again.
 */
package com.calmenix.booster.service.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calmenix.booster.service.ControlService;

/**
 * Keep-alive companion of ControlService: every start, including the system's sticky restart,
 * starts ControlService again.
 */
public class DaemonService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, DaemonService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ControlService.startControl(this);
        // Asks the system to restart this service after its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so this service works through start requests alone.
        return null;
    }
}
