/*
 * On any received broadcast, opens MainActivity in a new task if the "autoboot" preference is
 * true; a failed preference read counts as false.
 */
package com.minevan.gnetwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean autoboot = false;
        try {
            autoboot = sharedPrefs.getBoolean("autoboot", false);
        } catch (Exception e) {}
        if(autoboot) {
            try {
                Intent autoIntent = new Intent(context, MainActivity.class);
                // A receiver's context is not an activity, so starting an activity from it
                // requires NEW_TASK.
                autoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(autoIntent);
            } catch (Exception e) {}
        }
    }
}
