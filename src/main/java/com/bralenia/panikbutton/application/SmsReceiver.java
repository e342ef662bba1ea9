/*
 * Reads each SMS from the broadcast's pdus extra and forwards the digits of its body to the one
 * listener set through the static bindListener; nothing is forwarded while none is bound.
 */
package com.bralenia.panikbutton.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {
	private static SmsListener mListener;
	String digits;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		Object[] pdus = (Object[]) data.get("pdus");

		for(int i=0;i<pdus.length;i++){
			SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);

			smsMessage.getDisplayOriginatingAddress();

			// All non-digits are removed, so Code: 12-34 becomes 1234. A body without digits
			// yields an empty string, which is still forwarded.
			digits = smsMessage.getMessageBody().replaceAll("[^0-9]", "");

			// Pass the verification code digits to the bound listener
			if(digits!=null){
			if(mListener!=null){
				mListener.messageReceived(digits);

			}
			}
		}
	}

	public static void bindListener(SmsListener listener) {
		mListener = listener;
	}
}
