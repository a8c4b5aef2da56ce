/*
 * A started service that opens a lock screen activity when the screen turns off and when charging
 * begins. onCreate starts DaemonService, then schedules JobService on Lollipop and later or calls
 * DaemonScheduler for ControlService otherwise. It then registers a BatteryReceiver for
 * screen-off, battery and power-disconnect broadcasts, which onDestroy unregisters. onBind returns
 * null, so the service can only be started, not bound.
 */
package com.calmenix.booster.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.daemon.compat.DaemonScheduler;
import com.calmenix.booster.service.daemon.DaemonService;
import com.calmenix.booster.ui.activity.NewSimpleLockActivity;
import com.calmenix.booster.utils.PreferenceHelper;

public class ControlService extends Service {

	private BatteryReceiver batteryReceiver;
	private Context appContext;

	private static ControlService instance;

	public static void startControl(Context context) {
		if (instance == null) {
			Intent intent = new Intent(context, ControlService.class);
			context.startService(intent);
		}
	}

	public void registerBatteryReceiver() {
		// A failure to register is only logged, which leaves the service running without its
		// receiver.
		try {
			IntentFilter filter = new IntentFilter();
			// Screen-off and battery-changed broadcasts reach only receivers registered in code,
			// not ones declared in the manifest.
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			// Battery-changed is sticky, so registering delivers the current state at once, which
			// can open the lock screen right away while the device is charging.
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// Power-disconnected falls to the default branch and does nothing.
			filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			batteryReceiver = new BatteryReceiver();
			registerReceiver(batteryReceiver, filter);
		} catch (Exception e) {
			Log.d("ControlService", "initReceiver: " + e.getMessage());
		}
	}

	public void unregisterBatteryReceiver() {
		// batteryReceiver is never cleared, so a second call fails inside unregisterReceiver; the
		// failure is caught and logged.
		try {
			if (batteryReceiver != null) {
				unregisterReceiver(batteryReceiver);
			}
		} catch (Exception e) {
			Log.d("ControlService", "initReceiver: " + e.getMessage());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("ControlService", "onCreate: ");
		DaemonService.start(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			com.calmenix.booster.service.daemon.JobService.schedule(ControlService.this);
		} else {
			DaemonScheduler.schedule(this, ControlService.class, 120);
		}
		appContext = getApplicationContext();
		registerBatteryReceiver();
	}

	@Override
	public void onDestroy() {
		Log.d("ControlService", "onDestroy: ");
		unregisterBatteryReceiver();
		super.onDestroy();
	}

	public class BatteryReceiver extends BroadcastReceiver {
		/**
		 * Both fields are overwritten on each battery broadcast, so they only hold the latest
		 * values.
		 */
		private boolean charging;
		private boolean autoLaunch;
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("BatteryReceiver", "onReceive: -->");
			String action = intent.getAction();
			Context appContext = context.getApplicationContext();
			switch (action) {
				case Intent.ACTION_BATTERY_CHANGED:
					Log.d("BatteryReceiver", "onReceive: ACTION_BATTERY_CHANGED");
					// 判断它是否是为充电状态  2表示正在充电 5表示充满电
					int status = intent.getIntExtra("status", 0);
					charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
					// AUTO_LAUNCH_KEY works as a one-shot latch for each charge. Plugging in opens
					// the lock screen and sets the key to false, so further battery broadcasts
					// while charging do nothing. The first broadcast that reports not charging
					// sets the key back to true.
					autoLaunch = PreferenceHelper.getBooleanOrDefault(appContext, "AUTO_LAUNCH_KEY", true);
					if (autoLaunch && charging && PreferenceHelper.isBatteryLockEnabled(appContext)) {
						NewSimpleLockActivity.start(appContext);
						PreferenceHelper.putValue(appContext, "AUTO_LAUNCH_KEY", false);
					}
					if (!charging) {
						PreferenceHelper.putValue(appContext, "AUTO_LAUNCH_KEY", true);
					}
					break;
				case Intent.ACTION_SCREEN_OFF:
					Log.d("BatteryReceiver", "onReceive: ACTION_SCREEN_OFF-->");
					// Screen-off opens the lock activity whatever the charging state or
					// preferences are.
					NewSimpleLockActivity.start(appContext);
					break;
				default:
					break;
			}
		}
	}

}
