package com.zenrania.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.zenrania.sdk.service.notifications.PushNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's push service turning a data message into a notification, when notifications are on. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {

    @Test
    public void aDataMessageIsNotifiedOnlyWhenAllowed() {
        Context app = RuntimeEnvironment.getApplication();
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        RemoteMessage message = new RemoteMessage.Builder("sdk").addData("title", "Weekly trips")
                .addData("body", "You saved 3 kg of CO2 this week").build();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(message);
        assertEquals(0, shadowOf(manager).size());

        app.getSharedPreferences("changers_sdk", Context.MODE_PRIVATE).edit().putBoolean("allow_notifications", true).commit();
        service.onMessageReceived(message);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Weekly trips", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You saved 3 kg of CO2 this week", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
