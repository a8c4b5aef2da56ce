/*
 * Turns system broadcasts for battery changes, clock ticks, time-zone changes and closed system
 * dialogs into calls on one SystemEventListener. The constructor first sends the current battery
 * level, temperature, time and date to the listener, then registers a receiver for later updates.
 * clearListener stops delivery while the receiver stays registered, and unregister removes the
 * receiver.
 */
package com.calmenix.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.calmenix.booster.utils.CommonUtils;

public class SystemEventRegistrar {
	private BroadcastReceiver systemReceiver;
	private SystemEventListener listener;

	public SystemEventRegistrar(final Context context, SystemEventListener eventListener) {
		listener = eventListener;
		systemReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				switch (action) {
					case Intent.ACTION_BATTERY_CHANGED:
						if (listener != null) {
							listener.onBatteryChanged(intent);
							listener.onBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
							// EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer
							// division drops the fraction, so 287 is reported as 28.
							listener.onBatteryTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);
							// Battery broadcasts also refresh the time and date text, in addition
							// to the per-minute tick.
							listener.onTimeChanged(CommonUtils.getCurrentTimeText(context));
							listener.onDateChanged(CommonUtils.getCurrentDateText(context));
						}
						break;
					case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
						if (listener != null) {
							String reason = intent.getStringExtra("reason");
							// Only the "homekey" reason counts; dialogs closed for any other
							// reason are ignored.
							if ("homekey".equals(reason)) {
								listener.onHomeKeyPressed();
							}
						}
						break;
					case Intent.ACTION_TIME_TICK:
					case Intent.ACTION_TIMEZONE_CHANGED:
						if (listener != null) {
							listener.onTimeChanged(CommonUtils.getCurrentTimeText(context));
							listener.onDateChanged(CommonUtils.getCurrentDateText(context));
						}
						break;
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		if (eventListener != null) {
			// Registering a null receiver only returns the current sticky battery intent, so the
			// listener has values at once instead of waiting for the next battery change. When no
			// intent is available, 0 is reported for both level and temperature.
			Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			eventListener.onBatteryLevel(battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
			eventListener.onBatteryTemperature(battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);
			eventListener.onTimeChanged(CommonUtils.getCurrentTimeText(context));
			eventListener.onDateChanged(CommonUtils.getCurrentDateText(context));
		}
		context.registerReceiver(systemReceiver, intentFilter);
	}

	public void clearListener() {
		listener = null;
	}

	/**
	 * Call this once per registrar: systemReceiver is never cleared, and Android throws
	 * IllegalArgumentException when asked to unregister a receiver that is not registered.
	 */
	public void unregister(Context context) {
		if (systemReceiver != null) {
			context.unregisterReceiver(systemReceiver);
		}
	}
}
