/*
 * Turns incoming push messages into system notifications, unless the user has turned notifications
 * off in Prefs. onMessageReceived parses the JSON under the "data" key into NotificationExtras,
 * then takes one of three paths: an attachment path that downloads an image and posts a
 * big-picture notification, a path for messages with a notification payload, and a path for
 * data-only messages. Every path starts from newNotificationBuilder, which sets the shared
 * channel, icons, tap intent, ticker and auto-cancel. Each notification is posted under a random
 * id, so a new message adds a notification instead of replacing an earlier one.
 */
package com.zenrania.sdk.service.notifications

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder

import com.zenrania.sdk.R
import com.zenrania.sdk.activity.WebActivity
import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.model.notifications.NotificationCategory
import com.zenrania.sdk.model.notifications.NotificationExtras
import com.zenrania.sdk.service.Logger
import com.zenrania.sdk.service.Prefs
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.pusher.pushnotifications.fcm.MessagingService

import kotlin.math.min
import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

class PushNotificationService : MessagingService() {
    companion object {
        private const val TAG: String = "PushNotificationService"
        private const val DATA: String = "data"
        private const val ATTACHMENT_URL: String = "attachment_url"
        /**
         * Channel id handed to every builder, built once from Changers.appName when the companion
         * object initializes.
         */
        private val NOTIFICATION_CHANNEL_INFO: String = "${Changers.appName}.notification_channel_info"
        /**
         * The default generator is not fixed-seeded, so each process start produces a different
         * sequence of notification ids.
         */
        private val random: Random = Random.Default

        /** An SDK push that FCM handed to the app's service (FCM gives each message to one service). */
        @JvmStatic
        fun deliver(context: Context, remoteMessage: RemoteMessage) =
            PushNotificationService().apply { attachBaseContext(context) }.onMessageReceived(remoteMessage)
    }

    /**
     * Field names are mapped to lower case with underscores, so a Kotlin field attachmentUrl reads
     * the JSON key attachment_url. Any exception during parsing, such as malformed JSON, yields a
     * default NotificationExtras, so a bad payload never stops delivery.
     */
    private fun extrasFrom(remoteMessage: RemoteMessage): NotificationExtras =
        try {
            GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create().fromJson(
                    // The hyphenated key is renamed so it matches the underscore naming policy
                    remoteMessage.data[DATA]?.replace("attachment-url", ATTACHMENT_URL) ?: "",
                    NotificationExtras::class.java
                )
        } catch (ignored: Throwable) {
            NotificationExtras()
        }

    /**
     * The token is handed to the base service. Here it is only logged, and only in debug.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger.logIfDebug(TAG, "Refreshed token: $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.logIfDebug(TAG, "MESSAGE: $remoteMessage")
        Logger.logIfDebug(TAG, "FROM: ${remoteMessage.from}")
        Logger.logIfDebug(TAG, "DATA: ${remoteMessage.data}")
        remoteMessage.data.entries.forEach { entry ->
            Logger.logIfDebug(TAG, "DATA [${entry.key}] = ${entry.value}")
        }
        Logger.logIfDebug(TAG, "MESSAGE ID: ${remoteMessage.messageId}")
        Logger.logIfDebug(TAG, "MESSAGE TYPE: ${remoteMessage.messageType}")
        Logger.logIfDebug(TAG, "COLLAPSE KEY: ${remoteMessage.collapseKey}")
        Logger.logIfDebug(TAG, "NOTIFICATION: ${remoteMessage.notification}")
        Logger.logIfDebug(TAG, "ORIGINAL PRIORITY: ${remoteMessage.originalPriority}")
        Logger.logIfDebug(TAG, "PRIORITY: ${remoteMessage.priority}")
        Logger.logIfDebug(TAG, "SENT TIME: ${remoteMessage.sentTime}")
        Logger.logIfDebug(TAG, "TO: ${remoteMessage.to}")
        Logger.logIfDebug(TAG, "TTL: ${remoteMessage.ttl}")
        Logger.logIfDebug(TAG, "TO INTENT: ${remoteMessage.toIntent()}")
        Logger.logIfDebug(TAG, "RAW: ${remoteMessage.rawData}")

        // Extras are parsed and all debug logging runs before the preference check, so both happen
        // even when notifications are disabled.
        val extras = extrasFrom(remoteMessage)

        if (!Prefs(this).allowNotifications)
            return

        // The attachment check comes first, so a message that has both an attachment and a
        // notification payload takes the image path. That path takes its title and body from the
        // data map, not from the notification payload.
        when {
            extras.hasAttachment() -> downloadImageAndThenNotify(remoteMessage, extras)
            remoteMessage.notification != null -> showNotification(remoteMessage, extras)
            else -> createNotification(remoteMessage, extras)
        }
    }

    /**
     * Used for data-only messages. The title and expanded text come from the data keys "title" and
     * "body", and either one is an empty string when missing.
     */
    private fun createNotification(remoteMessage: RemoteMessage, extras: NotificationExtras) {
        val title = title(remoteMessage)
        val body = body(remoteMessage)

        val notification =
                newNotificationBuilder(remoteMessage, extras)
                        .setContentTitle(title)
                        .setStyle(bigTextStyle(remoteMessage, body))
                        .build()
        // Ids come from nextInt over the full Int range, so two notifications collide only if the
        // same value is drawn twice.
        NotificationManagerCompat.from(this).notify(random.nextInt(), notification)
    }

    /**
     * The payload title replaces the builder's data-map title. The collapsed text is still the
     * data-map body, while the expanded text is the payload body, or "" when the payload has none.
     */
    private fun showNotification(remoteMessage: RemoteMessage, extras: NotificationExtras) {
        val notification =
            newNotificationBuilder(remoteMessage, extras)
                .setContentTitle(remoteMessage.notification?.title)
                .setStyle(bigTextStyle(remoteMessage, remoteMessage.notification?.body ?: ""))
                .build()
        NotificationManagerCompat.from(this).notify(random.nextInt(), notification)
    }

    private fun largeIcon(): Bitmap? =
        BitmapFactory.decodeResource(applicationContext.resources, R.mipmap.ic_launcher)

    /**
     * The content title and text come from the data map, and callers override the title and style
     * afterwards. For a 20-character body the ticker keeps the first 15 characters. For an empty
     * body, min gives 0 and the ticker is empty.
     */
    internal fun newNotificationBuilder(remoteMessage: RemoteMessage, extras: NotificationExtras): NotificationCompat.Builder {
        val body = body(remoteMessage)
        return NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_INFO)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(startAppIntent(extras))
                .setLargeIcon(largeIcon())
                .setContentTitle(title(remoteMessage))
                .setContentText(body)
                // At most the first 15 characters of the body
                .setTicker(body.subSequence(0, min(body.length, 15)))
                .setAutoCancel(true)
    }

    private fun bigTextStyle(remoteMessage: RemoteMessage, body: String) =
            NotificationCompat.BigTextStyle()
                    .setBigContentTitle(remoteMessage.notification?.title)
                    .bigText(body)

    internal fun bigPictureStyle(title: String, body: String, bitmap: Bitmap) =
            NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(body)
                    .bigPicture(bitmap)

    /**
     * In the shown when, every category branch, null included, builds the same WebActivity intent,
     * so the category does not change where a tap leads.
     */
    private fun startAppIntent(extras: NotificationExtras): PendingIntent? {
        val context = applicationContext
        val category = extras.category()
        val intent =
            when (category) {
                NotificationCategory.MARKETPLACE -> WebActivity.newIntent(context)
                NotificationCategory.CHALLENGE -> WebActivity.newIntent(context)
                NotificationCategory.ADMIN -> WebActivity.newIntent(context)
                NotificationCategory.RECOGNITION -> WebActivity.newIntent(context)
                NotificationCategory.TREE -> WebActivity.newIntent(context)
                NotificationCategory.ACTIVITY -> WebActivity.newIntent(context)
                NotificationCategory.DONATION, NotificationCategory.REFERRAL, null -> WebActivity.newIntent(context)
                else -> WebActivity.newIntent(context)
            }

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares and refreshes
        // one PendingIntent rather than each getting its own. FLAG_IMMUTABLE is required by newer
        // Android versions for PendingIntents.
        return TaskStackBuilder.create(context)
                .apply {
                    if (intent != null)
                        addNextIntentWithParentStack(intent)
                }
                .getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun downloadImageAndThenNotify(remoteMessage: RemoteMessage, extras: NotificationExtras) {
        val handler = Handler(Looper.getMainLooper())
        val service = this
        val imgUrl = extras.attachmentUrl ?: ""
        val title = title(remoteMessage)
        val body = body(remoteMessage)
        handler.post {
            // Hardware bitmaps are disabled so the decoded Drawable is backed by an ordinary
            // software Bitmap, which can be placed in a notification.
            val request = ImageRequest.Builder(applicationContext)
                    .data(imgUrl)
                    .allowHardware(false)
                    .target(object : Target {
                        override fun onStart(placeholder: Drawable?) {}

                        // A failed download posts nothing, so an attachment message whose image
                        // fails to load produces no notification.
                        override fun onError(error: Drawable?) {}

                        override fun onSuccess(result: Drawable) {
                            // The cast expects Coil to deliver a BitmapDrawable. Any other
                            // Drawable type would throw here.
                            val bitmap = (result as BitmapDrawable).bitmap

                            val notification =
                                    service.newNotificationBuilder(remoteMessage, extras)
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setStyle(bigPictureStyle(title, body, bitmap))
                                            .build()

                            // Posted through the captured service reference, with a random id like
                            // the other two paths.
                            NotificationManagerCompat.from(service).notify(random.nextInt(), notification)
                        }
                    })
                    .build()
            // execute is a suspend call, so it runs in a fresh IO coroutine started from the
            // main-thread post. The result reaches the Target callbacks above, not this coroutine.
            CoroutineScope(Dispatchers.IO).launch {
                Coil.imageLoader(applicationContext).execute(request)
            }
        }
    }

    /**
     * Both helpers read the data map directly, and a missing key gives an empty string.
     */
    private fun title(remoteMessage: RemoteMessage) = remoteMessage.data["title"] ?: ""

    private fun body(remoteMessage: RemoteMessage) = remoteMessage.data["body"] ?: ""
}
