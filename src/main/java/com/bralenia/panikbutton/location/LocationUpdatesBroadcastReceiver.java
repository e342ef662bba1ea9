package com.bralenia.panikbutton.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.Utils;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.google.android.gms.location.LocationResult;

/**
 * Receives the location and activity updates BaseActivity requests. The newest location becomes
 * AppController.myLocation, and while follow-me is on it is reported once per
 * BraleniaHelper.setBackAlarmLocWithoutAlarm period. Activity results carry no location and are
 * ignored.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_PROCESS_UPDATES = "com.freakyjolly.demobackgroundlocation.action.PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PROCESS_UPDATES.equals(intent.getAction()) || !LocationResult.hasResult(intent)) {
            return;
        }
        Location location = LocationResult.extractResult(intent).getLastLocation();
        if (location == null) {
            return;
        }
        AppController.getInstance().myLocation = location;

        if (AppController.getInstance().followMeOn && BraleniaHelper.getMiliSecondBackWithoutAlarm(context) <= 0) {
            BraleniaHelper.setBackAlarmLocWithoutAlarm(context);
            Utils.setFollowMeLocationSuccess(LoginUser.getInstance().userID, 1, 1, context, null, false);
        }
    }
}
