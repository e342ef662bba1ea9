/*
 * Callback through which SmsReceiver hands over the digits of incoming SMS bodies.
 */
package com.bralenia.panikbutton.application;

public interface SmsListener {
	public void messageReceived(String messageText);
}
