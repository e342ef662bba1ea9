/*
 * Wakeful broadcast receiver whose onReceive does nothing with the delivered intent.
 */
package com.bralenia.panikbutton.application;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
    }
}
