/*
 * Builds a raw SMS PDU from text and feeds it, with the "3gpp" format, straight into
 * SmsReceiver.onReceive, checking that the bound listener gets just the code's digits. pdu is
 * public and static so other tests can broadcast the same kind of message.
 */
package com.bralenia.panikbutton.application;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.bralenia.panikbutton.JobTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SmsReceiverTest extends JobTestBase {

    /** An SMS-DELIVER PDU in the GSM 7-bit alphabet, as the radio hands it on. */
    public static byte[] pdu(String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed header bytes are written as they stand; the last entry is the body's character
        // count, which the loop below packs at seven bits per character.
        int[] head = {0x00, 0x04, 0x0B, 0x91, 0x09, 0x55, 0x15, 0x32, 0x54, 0xF6, 0x00, 0x00,
                0x62, 0x21, 0x71, 0x11, 0x12, 0x00, 0x00, body.length()};
        for (int b : head) out.write(b);
        int acc = 0, bits = 0;
        for (char c : body.toCharArray()) {
            // Each character's low seven bits are placed after the bits still pending. For
            // example, "AB" gives acc 0x2141, so 0x41 is written and 0x21 is left for the final
            // byte.
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) { out.write(acc & 0xFF); acc >>= 8; bits -= 8; }
        }
        if (bits > 0) out.write(acc & 0xFF);
        return out.toByteArray();
    }

    @Test
    public void incomingSmsHandsItsDigitsToTheBoundListener() {
        List<String> got = new ArrayList<>();
        SmsReceiver.bindListener(got::add);
        Bundle extras = new Bundle();
        extras.putSerializable("pdus", new Object[]{pdu("Dogrulama kodunuz: 482-913")});
        extras.putString("format", "3gpp");
        new SmsReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras));
        // The hyphen in "482-913" is dropped, so only digits reach the listener.
        assertEquals(List.of("482913"), got);
    }
}
