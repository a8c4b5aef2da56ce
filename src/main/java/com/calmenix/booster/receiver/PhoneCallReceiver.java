/*
 * Keeps a static flag that is true while the phone is ringing or in a call: a ringing or off-hook
 * broadcast sets it and an idle broadcast clears it.
 */
package com.calmenix.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneCallReceiver extends BroadcastReceiver {

	public static boolean inCall = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing state extra gives null, which matches none of the branches, so the flag keeps
		// its value.
		String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (!inCall && TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
			inCall = true;
		}else if (!inCall && TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
			inCall = true;
		}else if (inCall && TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
			inCall = false;
		}
	}

}
