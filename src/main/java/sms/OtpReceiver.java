package sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the Play services SMS Retriever hands over and passes the code in it (the
 * first stand-alone run of 4 to 6 digits) to the listener. A timeout or an SMS without a code is a
 * failure.
 */
public class OtpReceiver extends BroadcastReceiver {
    /** SMS_RETRIEVED_ACTION, EXTRA_STATUS and EXTRA_SMS_MESSAGE of play-services-auth-api-phone. */
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    private static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    private static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    private static final Pattern CODE = Pattern.compile("\\b\\d{4,6}\\b");

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = extras == null ? null : (Status) extras.get(EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(EXTRA_SMS_MESSAGE);
            Matcher matcher = CODE.matcher(message == null ? "" : message);
            if (matcher.find()) {
                listener.onOtpReceived(matcher.group());
                return;
            }
        }
        listener.onOtpFailure();
    }

    public interface Listener {
        void onOtpReceived(String otp);

        void onOtpFailure();
    }
}
