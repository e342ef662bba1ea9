/*
 * Handles each incoming Firebase Cloud Messaging message by reading its data map. Messages whose
 * source equals Constants.INSIDER_NOTIFICATION_SOURCE and that carry a deeplink set activeScheme,
 * and possibly activePromoCode, on the AppController singleton and are then passed to Insider. Any
 * other message without a notification part is posted as a local notification that opens
 * LoginMainActivity. That notification is built one way below Android O and through a notification
 * channel from O on. Every non-Insider message then goes to sendNotification, which plays the
 * default ringtone, stores the message via AppController and lets the current base activity show
 * it.
 */
package com.bralenia.panikbutton.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.Utils;
import com.bralenia.panikbutton.login.LoginMainActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.response.CountDownInfoResponse;
import com.bralenia.panikbutton.utilityclasses.Constants;
import com.bralenia.panikbutton.utilityclasses.DeepLink;
import com.useinsider.insider.Insider;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // These defaults only hold when the data map is empty; otherwise Map.get returns null for
        // any missing key, so message, urlForMove, messageTitle, source and deeplink can reach the
        // code below as null.
        String message = "";
        String urlForMove = "";
        String messageTitle = "";

        Boolean isShowInfo = false;

        String source = "";
        String deeplink = "";

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            message = remoteMessage.getData().get("message");
            urlForMove = remoteMessage.getData().get("urlForMove");
            messageTitle = remoteMessage.getData().get("messageTitle");
            // additionalData is parsed as JSON. A getLocation key triggers a location send by its
            // presence alone, whatever its value. If isShowInfo is not a boolean, the
            // JSONException skips the getLocation check and isShowInfo stays false.
            String additionalData = remoteMessage.getData().get("additionalData");
            if (additionalData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(additionalData);
                    if(jsonObject.has("isShowInfo")) {
                        isShowInfo = jsonObject.getBoolean("isShowInfo");
                    }
                    if(jsonObject.has("getLocation")) {
                        getLocationWithNotification();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            source = remoteMessage.getData().get("source");
            deeplink = remoteMessage.getData().get("ins_dl_external");
        }

        // A null or different source takes the else branch. In the Insider branch a null deeplink
        // means nothing happens at all, not even the Insider hand-off, and sendNotification is
        // never reached.
        if (source != null && source.equals(Constants.INSIDER_NOTIFICATION_SOURCE)) {
            if (deeplink != null) {
                // Tests run in order and the first match wins. The three plain plan checks skip
                // any link containing family in any letter case, so a family link falls through to
                // the family checks even if it also contains the plain plan's text.
                // membershipPromoCode1YearFamily is tested before membershipPromoCode, so a link
                // matching both counts as the family promo.
                if (deeplink.contains("homeMembership")) {
                    AppController.getInstance().activeScheme = "homeMembership";
                } else if (deeplink.contains("firstMembership")) {
                    AppController.getInstance().activeScheme = "firstMembership";
                } else if (!deeplink.toLowerCase().contains("family") && deeplink.contains(DeepLink.membership1Month.toString())) {
                    AppController.getInstance().activeScheme = DeepLink.membership1Month.toString();
                } else if (!deeplink.toLowerCase().contains("family") && deeplink.contains(DeepLink.membership6Month.toString())) {
                    AppController.getInstance().activeScheme = DeepLink.membership6Month.toString();
                } else if (!deeplink.toLowerCase().contains("family") && deeplink.contains(DeepLink.membership1Year.toString())) {
                    AppController.getInstance().activeScheme = DeepLink.membership1Year.toString();
                } else if (deeplink.contains(DeepLink.membership1MonthFamily.toString())) {
                    AppController.getInstance().activeScheme = DeepLink.membership1MonthFamily.toString();
                } else if (deeplink.contains(DeepLink.membership6MonthFamily.toString())) {
                    AppController.getInstance().activeScheme = DeepLink.membership6MonthFamily.toString();
                } else if (deeplink.contains(DeepLink.membership1YearFamily.toString())) {
                    AppController.getInstance().activeScheme = DeepLink.membership1YearFamily.toString();
                } else if (deeplink.contains(DeepLink.membershipPromoCode1YearFamily.toString())) {
                    AppController.getInstance().activeScheme = DeepLink.membershipPromoCode1YearFamily.toString();
                } else if (deeplink.contains(DeepLink.membershipPromoCode.toString())) {
                    AppController.getInstance().activeScheme = DeepLink.membershipPromoCode.toString();
                    // The link is split on the promo-code text, used as a regex, and the piece
                    // after its first occurrence becomes the code. For example, a prefix followed
                    // by that text and SAVE10 gives words[1] of SAVE10. If nothing follows, split
                    // drops the trailing empty string and activePromoCode keeps its old value.
                    String[] words = deeplink.split(DeepLink.membershipPromoCode.toString());
                    if (words.length > 1)
                        AppController.getInstance().activePromoCode = words[1];
                }
                // Called for every Insider message with a deeplink, whether or not any scheme
                // above matched.
                Insider.Instance.handleFCMNotification(getApplicationContext(), remoteMessage);

            }
        } else {
            // A message with a notification part skips the local notification but still reaches
            // sendNotification below.
            if (remoteMessage.getNotification() == null) {
                Context notifyContext = getApplicationContext();

                // Request code 0 with FLAG_UPDATE_CURRENT makes each message reuse and refresh one
                // PendingIntent. Newer Android versions require a mutability flag, here
                // FLAG_IMMUTABLE.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                        LoginMainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                long[] vibrationPattern = {500, 500, 500, 500, 500};
                Uri defaultSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification);
                // Notification channels exist only from Android O, so older versions set sound,
                // vibration and lights on the notification itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "panikbutonu")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(messageTitle)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setVibrate(vibrationPattern)
                            .setLights(Color.BLACK, 1, 1)
                            .setChannelId("panikbutonu")
                            .setSound(defaultSound)
                            .setContentIntent(contentIntent);

                    notifyContext.getString(R.string.app_name);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // These setSmallIcon calls replace the launcher icon set on the builder, so
                    // panik_app_icon_android is shown. Only the tangerine accent color depends on
                    // the Lollipop check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setSmallIcon(R.drawable.panik_app_icon_android);
                        builder.setColor(getResources().getColor(R.color.tangerine));
                    } else {
                        builder.setSmallIcon(R.drawable.panik_app_icon_android);
                    }
                    // Fixed id 0 makes each new message replace the previous one from this branch
                    // instead of stacking.
                    mNotificationManager.notify(0, builder.build());
                } else {
                    AudioAttributes attributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    // createNotificationChannel leaves an existing channel's sound and importance
                    // unchanged, so these settings take effect only when the panikbutonu channel
                    // is first created.
                    NotificationChannel mChannel = new NotificationChannel("panikbutonu", "Panik Butonu", NotificationManager.IMPORTANCE_HIGH);

                    mChannel.setSound(defaultSound, attributes);

                    Notification notification = new Notification.Builder(this, "panikbutonu")
                            .setSmallIcon(R.mipmap.group_5_copy)
                            .setContentTitle(messageTitle)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setVibrate(vibrationPattern)
                            .setLights(Color.BLACK, 1, 1)
                            .setChannelId("panikbutonu")
                            .setContentIntent(contentIntent)
                            .setSound(defaultSound, attributes)
                            .setColor(ContextCompat.getColor(notifyContext, R.color.mango)).build();
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(mChannel);
                    // Fixed id 1, so on Android O and later each message replaces the earlier one.
                    notificationManager.notify(1, notification);
                }
            }
            // Runs for every non-Insider message, with or without a notification part; values
            // missing from the data map arrive here as null.
            sendNotification(messageTitle, message, urlForMove, isShowInfo);
        }
    }

    /**
     * Reads the logged-in user id from the LoginUser singleton and passes it with fixed arguments
     * to Utils.setFollowMeLocationSuccess. Any exception is only printed, so a failed location
     * send never interrupts message handling.
     */
    private void getLocationWithNotification() {
        int userID = LoginUser.getInstance().userID;
        try{
            Utils.setFollowMeLocationSuccess(userID, 1, 2, this, new CountDownInfoResponse(), true);
        }catch (Exception e){
            System.out.println("DevHata1");
        }
    }

    /**
     * Plays the notification ringtone, stores the received message and lets the current
     * activity show it.
     *
     * @param messageTitle FCM message messageTitle received.
     * @param messageBody  FCM message body received.
     */
    private void sendNotification(String messageTitle, String messageBody, String urlForMove, Boolean isShowInfo) {

        // Any failure while playing the default ringtone is ignored, so storing and showing the
        // message below still happen.
        try {
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
            ringtone.play();
        } catch (Exception e) {

        }
        Context notifyContext = getApplicationContext();
        AppController.getInstance().saveNotificationModel(notifyContext, messageTitle, messageBody, urlForMove,isShowInfo);


        // baseActivity is null when no base activity is registered with AppController; the message
        // is then only stored.
        if (AppController.getInstance().baseActivity != null) {
            AppController.getInstance().baseActivity.showNotification();
        }

    }
}
