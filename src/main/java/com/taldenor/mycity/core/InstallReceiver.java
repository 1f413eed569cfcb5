/*
 * Saves the referrer extra of a received broadcast into the default shared preferences under
 * KEY_REFERRER, overwriting any earlier value; apply writes it asynchronously.
 */
package com.taldenor.mycity.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class InstallReceiver extends BroadcastReceiver {

    public static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getExtras().getString("referrer");
        SharedPreferences.Editor sharedEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedEditor.putString(KEY_REFERRER, referrer);
        sharedEditor.apply();
    }

}
