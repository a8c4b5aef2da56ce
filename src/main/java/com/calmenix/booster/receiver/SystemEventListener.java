/*
 * Callbacks that carry clock, date, battery and home-key events from SystemEventRegistrar to one
 * listener.
 */
package com.calmenix.booster.receiver;

import android.content.Intent;

public interface SystemEventListener {
	void onTimeChanged(String timeText);

	void onDateChanged(String dateText);

	void onBatteryChanged(Intent intent);

	void onBatteryLevel(int level);

	void onBatteryTemperature(int temperature);

	void onHomeKeyPressed();
}
