package com.zenrania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrania.sdk.model.notifications.GsonWithTypeAdaptersKt;
import com.zenrania.sdk.service.notifications.PushNotificationService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The SDK's push service turning a data message into a notification, when notifications are on; FCM's routing to it. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {

    /** A referral notice that names its invited user offers its action. */
    @Test
    public void aReferralWithItsInvitedUserHasAnAction() {
        com.zenrania.sdk.model.notifications.Notification referral = GsonWithTypeAdaptersKt.gsonWithTypeAdapters().fromJson(
                "{\"title\": \"A friend joined\", \"category\": \"user_referral\", \"data\": {\"invited_user\": {\"firstname\": \"Aino\", \"id\": 7}}}",
                com.zenrania.sdk.model.notifications.Notification.class);
        assertTrue(referral.getHasAction());
    }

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

    /** FCM gives each message to the service the manifest resolves: an SDK push (Pusher's) reaches the SDK, an app push the app. */
    @Test
    public void anSdkPushAndAnAppPushEachReachTheirService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("changers_sdk", Context.MODE_PRIVATE).edit().putBoolean("allow_notifications", true).commit();
        ServiceInfo resolved = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo;
        FirebaseMessagingService service = Robolectric.buildService(
                Class.forName(resolved.name).asSubclass(FirebaseMessagingService.class)).create().get();
        List<Intent> reloads = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloads.add(intent);
            }
        }, new IntentFilter("RELOAD_USER"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(new RemoteMessage.Builder("sdk").addData("pusher", "{\"publishId\":\"p1\"}")
                .addData("title", "Weekly trips").addData("body", "You saved 3 kg").build());
        ShadowLooper.idleMainLooper();
        assertEquals("Weekly trips", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, reloads.size());

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("transaction", "42").build());
        ShadowLooper.idleMainLooper();
        assertEquals(1, reloads.size());
        assertEquals(1, shadowOf(manager).size());
    }
}
