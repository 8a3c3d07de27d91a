package sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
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
    private static final Pattern CODE = Pattern.compile("\\b\\d{4,6}\\b");

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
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
