/*
 * Receives Firebase Cloud Messaging pushes and token updates. onMessageReceived hands messages
 * whose data carries a "pusher" key to PushNotificationService and returns. For the rest, a
 * "transaction" key sends a local "RELOAD_USER" broadcast and switches the message id to 1, and
 * any notification part is shown through showNotification. onNewToken passes each new registration
 * token to the PaymentSdk API client.
 */
package net.valdeza.turunjoukkoliikenne.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;

import app.core.PaymentSdk;
import com.zenrania.sdk.service.notifications.PushNotificationService;

import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.NotificationProcessActivity;
import net.payiq.vilkku.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * messageId is also the id passed to notify, so a later message with the same id replaces the
     * one already shown; id 1 opens NotificationProcessActivity when tapped, and any other id
     * opens MainActivity.
     */
    private void showNotification(int messageId, String message, String title) {
        // The PendingIntent to launch activity if the user selects this notification
        PendingIntent pendingIntent;
        if (messageId == 1) {
            // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
            // there; FLAG_ONE_SHOT lets the intent be sent only once.
            pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, NotificationProcessActivity.class), Build.VERSION.SDK_INT < 31 ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class), Build.VERSION.SDK_INT < 31 ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        // The same id is given to the builder and to the channel created below, so on Oreo and
        // later the notification is posted into that channel.
        String channelId = "fcm_default_channel";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.logo_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset its importance, so this
            // runs on every notification without undoing user changes to the channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "General",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(messageId /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Stays 0 unless the data has a "transaction" key; the value picks both the tap target and
        // the notification id.
        int messageId = 0;
        Map<String, String> message = remoteMessage.getData();
        // Pusher Beams marks its messages with "pusher": those are the mobility SDK's, for its service.
        if (message.containsKey("pusher")) {
            PushNotificationService.deliver(this, remoteMessage);
            return;
        }
        new StringBuilder().append("FCM message.data: ").append(remoteMessage.getData().toString());
        if (message.containsKey("transaction")) {
            new StringBuilder().append("FCM update transaction: ").append(message.get("transaction"));
            messageId = 1;
            // Receivers registered with LocalBroadcastManager for "RELOAD_USER" are told to
            // reload; this is sent even when the message has no notification part.
            Intent intent = new Intent("RELOAD_USER");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages show nothing, so a transaction update without a notification part
        // only triggers the broadcast.
        if (notification != null) {
            new StringBuilder().append("FCM message.title: ").append(remoteMessage.getNotification().getTitle());
            new StringBuilder().append("FCM message.body: ").append(remoteMessage.getNotification().getBody());
            showNotification(messageId, notification.getBody(), notification.getTitle());
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The new token is handed to the PaymentSdk API client through onFcmTokenChanged.
        PaymentSdk.getInstance().getApiClient().onFcmTokenChanged(s);
    }
}
