/*
 * Handles SMS Retriever broadcasts and reports the outcome to one SmsListener set with
 * setListener. On success it extracts a verification code from the message text with SmsCodeParser
 * and passes it to onCodeReceived. A timeout goes to onTimeout. Network, API-not-connected and
 * internal errors go to onError with a fixed text. Other status codes and other actions are
 * ignored, and an exception thrown during handling is caught without reaching the listener.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import app.common.SmsCodeParser;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Null until setListener is called; each callback is skipped while it is null, so results that
     * arrive before then are dropped.
     */
    private SmsListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // A missing extras bundle or status throws here, and the catch below absorbs it.
                Status status = (Status) extras.get(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_STATUS);
                int statusCode = status.getStatusCode();

                switch (statusCode) {
                    case CommonStatusCodes.NETWORK_ERROR:
                        if (listener != null) {
                            listener.onError("NETWORK ERROR");
                        }
                        break;
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String otp = (String) extras.get(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Extract one-time code from the message
                        SmsCodeParser smsCodeParser = new SmsCodeParser();
                        // Whatever extractVerificationCode returns, null included, reaches the
                        // listener unchanged.
                        String code = smsCodeParser.extractVerificationCode(otp);
                        if (listener != null) {
                            listener.onCodeReceived(code);
                        }
                        break;
                    // SMS Retriever reports TIMEOUT when no matching message arrives within its
                    // waiting period.
                    case CommonStatusCodes.TIMEOUT:
                        // Waiting for SMS timed out
                        if (listener != null) {
                            listener.onTimeout();
                        }
                        break;
                    case CommonStatusCodes.API_NOT_CONNECTED:
                        if (listener != null) {
                            listener.onError("API NOT CONNECTED");
                        }
                        break;
                    case CommonStatusCodes.INTERNAL_ERROR:
                        if (listener != null) {
                            listener.onError("SOME THING WENT WRONG");
                        }
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }

    public interface SmsListener {
        void onError(String error);

        void onCodeReceived(String otp);

        void onTimeout();
    }
}
