/*
 * Gathers string constants for the networking layer: the cookie and session header names, service
 * endpoints and a notification source label, plus two AES helpers. The two authentication values
 * are computed when the class loads, by passing Base64 ciphertext and a key string to
 * decryptBuildValue. Any failure there leaves them as empty strings instead of throwing.
 * encryptBuildValue produces Base64 text in the form decryptBuildValue reads back.
 */
package com.bralenia.panikbutton.utilityclasses;

import android.os.Build;

import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class  Constants {
    public static final String SUCCESS = "SUCCESS";
    /**
     * Looked up as a response header name by BraleniaPanikCookieManager.
     */
    public static final String COOKIE_KEY = "Set-Cookie";
    /**
     * BraleniaPanikCookieManager.put compares the start of each cookie field against this value.
     */
    public static final String SESSION_KEY = "ASP.NET_SessionId";

    public static final String SERVICE_DMZPROD_URL = "https://pcmfrmdmz02.alarmco.example/EDIService/OIMEDIService.svc";
    public static final String KVKKSERVICE_PROD_URL = "https://pcm.alarmco.example/MobileIQ/KVKKService.svc/";
    public static final String SERVICE_PROD_URL = "https://ws.alarmco.example/panicButton/OIMEDIService.svc";
    public static final String SERVICE_TEST_URL = "http://pcmtest.alarmco.example/EDIService/OIMEDIService.svc";

    public static final String INSIDER_NOTIFICATION_SOURCE = "Insider";

    public static final  String AUTH_REQUEST_USERNAME = decryptBuildValue ("xpBfYKTN+NSmbZeqRLZD/w==" , "YOUR_USERNAME_KEY");
    public static final  String AUTH_REQUEST_PASSWORD = decryptBuildValue ("mS9eNbAmUkYYDZQwOkCEmE==" , "YOUR_PASSWORD_KEY");

    public static String decryptBuildValue(String value, String key) {
        try {
            // key.getBytes() uses the platform charset and must produce 16, 24 or 32 bytes for
            // AES; any other length makes init throw, and the method then returns "".
            Key aesKey = new SecretKeySpec(key.getBytes(), "AES");
            // Plain "AES" leaves the mode and padding to the provider default, so round trips work
            // only when both helpers use this same transformation.
            Cipher cipher = Cipher.getInstance("AES");
            byte[] decordedValue = {};
            // java.util.Base64 exists only from API 26, so on older devices the input stays an
            // empty byte array.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                decordedValue = Base64.getDecoder().decode(value);
            }

            cipher.init(Cipher.DECRYPT_MODE, aesKey);

            String decryptedValue = new String (cipher.doFinal(decordedValue));
            return decryptedValue;

        } catch (Exception ex) {
            // Any exception, such as a bad key length, invalid Base64 or wrong padding, yields ""
            // instead of propagating.
            return "";
        }
    }

    public static String encryptBuildValue(String value, String key) {
        try {
            Key aesKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");

            // encrypt the text
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            byte[] encrypedValue = cipher.doFinal(value.getBytes());

            String endecrypedValue = "";

            // Below API 26 the ciphertext is computed but not encoded, so the method returns "".
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                endecrypedValue = Base64.getEncoder().encodeToString(encrypedValue);
            }
            System.err.println("encrypted: " + endecrypedValue);
            return endecrypedValue;

        } catch (Exception ex) {

        }
        return "";
    }
}
