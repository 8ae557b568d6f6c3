/*
 * Starts YohoService without a type extra, so onStartCommand does nothing with it. Only onCreate,
 * when the service was not already running, re-registers the daily count alarm.
 */
package com.jaldabex.fetalmovement.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldabex.fetalmovement.service.YohoService;
import com.jaldabex.fetalmovement.utils.Logger;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("**BootReceiver**");
        final Intent serviceIntent = new Intent(context, YohoService.class);
        context.startService(serviceIntent);
    }
}
