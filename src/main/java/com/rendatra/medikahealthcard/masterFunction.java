package com.rendatra.medikahealthcard;

import android.content.Context;
import android.telephony.SmsManager;

public class masterFunction {

    // Sends the user's password by SMS to the user's registered mobile number.
    public static void passwordsend(Context context, String password, String mobile, String name) {
        String message = "Dear " + name + ", your Medika Health Card password is " + password;
        SmsManager smsManager = context.getSystemService(SmsManager.class);
        // No sent or delivery intents are passed, so the app never learns whether the message went
        // out.
        smsManager.sendTextMessage(mobile, null, message, null, null);
    }
}
