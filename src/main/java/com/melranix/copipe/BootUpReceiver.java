/*
 * On any broadcast it receives, reads the default shared preference auto_start_notify_onboot,
 * false when unset, and only when it is true calls Main.startNotify with the received context.
 */
package com.melranix.copipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean notify = preferences.getBoolean("auto_start_notify_onboot", false);
        if(notify){
        	Main.startNotify(context);
        }
	}

}
