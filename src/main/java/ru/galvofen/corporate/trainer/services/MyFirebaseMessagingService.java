/*
 * Handles Firebase Cloud Messaging events for the app: it stores refreshed push tokens, registers
 * the device with the server, and turns incoming data messages into local broadcasts and system
 * notifications. onCreate takes a request queue from RequestManager; registerDevice adds to it and
 * onDestroy cancels it. onNewToken re-registers only when a token key is already stored, and that
 * key is written by the registration response. onMessageReceived reads an action from a JSON
 * "data" entry, shows a notification when both title and text are present, and sets a flag so the
 * unread count is reloaded.
 */
package ru.galvofen.corporate.trainer.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import api.FeatureFlags;
import api.RequestSigner;
import api.AppUtils;

import api2.ApiRequest;
import api2.ApiEndpoint;

import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.PortalActivity;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;
import ru.galvofen.corporate.trainer.core.model.entities.Notification;
import ru.galvofen.corporate.trainer.core.model.entities.RegisterDevice;
import ru.galvofen.corporate.trainer.core.model.entities.RegisterDeviceRequestObject;

import utils.datetime.DateTime;

import network.RequestManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Serves both as the notification id and as the PendingIntent request code. It is incremented
     * after each notify, so notifications shown by this service instance get ids 0, 1, 2 and do
     * not replace one another.
     */
    private int notificationId = 0;

    RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // registerDevice adds its request to this queue, so the queue must be set before any token
        // or message callback can trigger registration.
        requestQueue = RequestManager.getRequestQueue(this);
    }

    @Override
    public void onDestroy() {

        if (requestQueue != null) {
            // Removes pending requests tagged with this service, and the field is cleared so this
            // instance stops using the queue.
            requestQueue.cancelAll(this);
            requestQueue = null;
        }

        super.onDestroy();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppUtils.setFirebaseToken(token);
        // A stored token key means the device was registered before, since onResponse in
        // registerDevice saves it. Only then is the new Firebase token sent again.
        if (!TextUtils.isEmpty(AppUtils.getTokenKey())) {
            registerDevice();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages without a data payload are ignored completely, and the unread-count flag is
        // left unchanged for them.
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().size() != 0) {

            if (!TextUtils.isEmpty(remoteMessage.getData().get("data"))) {
                // The "data" entry is JSON whose action picks the branch below. Any other action
                // value falls through the switch and does nothing.
                Notification notification = AppUtils.createGson().fromJson(remoteMessage.getData().get("data"), Notification.class);
                if (notification != null && !TextUtils.isEmpty(notification.action)) {
                    switch (notification.action) {
                        case "registerDevice":
                            registerDevice();
                            break;
                        case "updateSchedule":
                            Intent intent = new Intent("update_schedule");
                            // dataId is read from the top-level message map, not from the parsed
                            // JSON.
                            intent.putExtra("dataId", remoteMessage.getData().get("dataId"));
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            break;
                    }
                }
            }

            // This check is independent of the action handling above, so one message can both run
            // an action and show a notification.
            if (!TextUtils.isEmpty(remoteMessage.getData().get("title")) && !TextUtils.isEmpty(remoteMessage.getData().get("text"))) {
                showNotification(remoteMessage.getData());
            }

            FeatureFlags.reloadUnreadCount = true;
        }

    }

    private void registerDevice() {

        Chain chain = Chain.Companion.load();

        // A missing chain or a code of 0 means nothing is sent.
        if (chain != null && chain.getCode() != 0) {
            // Seconds, not milliseconds: 1,700,000,000,123 ms becomes 1,700,000,000. The same
            // value is passed both as the timestamp and to RequestSigner.sign.
            long timeStamp = new DateTime().getInMillis() / 1000;

            RegisterDeviceRequestObject requestBody = new RegisterDeviceRequestObject(
                    chain.getCode(),
                    AppUtils.getFirebaseToken(),
                    timeStamp,
                    RequestSigner.sign(timeStamp),
                    "Employee",
                    41006,
                    Build.MODEL,
                    "Android",
                    String.valueOf(Build.VERSION.SDK_INT)
            );
            ApiRequest<RegisterDevice> request = new ApiRequest<>(ApiEndpoint.RegisterDevice, RegisterDevice.class, requestBody, new Response.Listener<RegisterDevice>() {
                @Override
                public void onResponse(RegisterDevice response) {
                    AppUtils.setTokenKey(response.getToken());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            requestQueue.add(request);
        }
    }

    private void showNotification(  Map<String, String> data) {
        Intent intent = new Intent(this, PortalActivity.class);
        // PortalActivity receives the raw JSON string, which is null when the message had no
        // "data" entry.
        intent.putExtra("notificationData", data.get("data"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. Its request code is the
        // notification's id, and FLAG_UPDATE_CURRENT puts this message's data into it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, App.channelId)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("text"))
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("text")))
                .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The id is posted before the increment, so the first notification uses id 0, matching its
        // PendingIntent request code.
        notificationManager.notify(notificationId, notificationBuilder.build());
        notificationId++;
    }

}
