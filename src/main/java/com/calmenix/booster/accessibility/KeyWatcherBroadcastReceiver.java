/*
 * Cancels a running boost when system dialogs are asked to close, as the home or recents key does,
 * or when the screen turns off. One instance is registered for both actions.
 */
package com.calmenix.booster.accessibility;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.content.BroadcastReceiver;

public class KeyWatcherBroadcastReceiver extends BroadcastReceiver {

    private boolean registered = false;

    public KeyWatcherBroadcastReceiver() {
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
        context.registerReceiver(this, screenOffFilter);
        registered = true;
    }

    /**
     * A single unregisterReceiver removes both registrations of this receiver. The flag stops a
     * second call, which would otherwise throw IllegalArgumentException for an unregistered
     * receiver.
     */
    public void unregister(Context context) {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(paramIntent.getAction())) {
            BoostController.getInstance().cancelBoost();
        } else if (Intent.ACTION_SCREEN_OFF.equals(paramIntent.getAction())){
            BoostController.getInstance().cancelBoost();
        }
    }

}
