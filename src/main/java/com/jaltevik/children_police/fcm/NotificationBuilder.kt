/*
 * Wraps NotificationCompat in a fluent builder that posts one high-priority notification per show
 * call. withContext must come first: it stores the context and draws a new id from a counter kept
 * in shared preferences. That id is both the notification id and the request code of the activity
 * PendingIntent made in withPendingIntent. show registers the channel, builds the notification
 * with app-name fallbacks for a null title or content, posts it under the id and returns the
 * NotificationCompat builder.
 */
package com.jaltevik.children_police.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.jaltevik.children_police.R

object NotificationBuilder {

    class Builder {

        private var context: Context? = null
        /**
         * Because this id is also the PendingIntent request code, each notification gets its own
         * tap intent rather than overwriting another one's through FLAG_UPDATE_CURRENT.
         */
        private var notificationId: Int? = null
        private var pendingIntent: PendingIntent? = null
        private var title: String? = null
        private var content: String? = null
        private var notificationBuilder: NotificationCompat.Builder? = null
        private var notificationManager: NotificationManager? = null
        private var largeIcon: String = ""

        companion object {
            private const val NOTIFICATION_CHANNEL_ID = "romman_children_police"
            private const val NOTIFICATION_CHANNEL_NAME = "Children Police Notifications"
            private const val NOTIFICATION_CHANNEL_DESC = "Children Police Notification Channel"
        }

        fun withContext(context: Context): Builder {
            this.context = context
            // Generate a sequential ID if notificationId is not set
            if (notificationId == null) {
                notificationId = generateNotificationId(context)
            }
            return this
        }

        fun withPendingIntent(intent: Intent?): Builder {
            if (intent != null) {
                // This throws if withContext has not run yet, because the request code comes from
                // the id. A null intent leaves the notification with no tap action.
                val safeId = notificationId
                    ?: throw IllegalArgumentException("Call withContext() before withPendingIntent()")
                val safeContext = context
                    ?: throw UninitializedPropertyAccessException("context")

                this.pendingIntent = PendingIntent.getActivity(
                    safeContext,
                    safeId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
            return this
        }

        fun withTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun withContentText(content: String): Builder {
            this.content = content
            return this
        }

        fun withLargeIcon(icon: String): Builder {
            this.largeIcon = icon
            return this
        }

        private fun generateNotificationId(context: Context?): Int {
            if (context == null) return 0

            // If the stored value is 41, this returns 42 and writes 42 back asynchronously with
            // apply. A null context returns 0 without touching storage.
            val prefs = context.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE)
            val lastId = prefs.getInt("last_notification_id", 0)
            val newId = lastId + 1

            prefs.edit().putInt("last_notification_id", newId).apply()
            return newId
        }
        
        private fun createNotificationChannel(): NotificationChannel {
            return NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = NOTIFICATION_CHANNEL_DESC
                enableLights(true)
                enableVibration(true)
            }
        }
        
        fun show(): NotificationCompat.Builder {
            val id = notificationId
                ?: throw IllegalArgumentException("Call withContext() before show()")
            val ctx = context
                ?: throw UninitializedPropertyAccessException("context")

            notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationBuilder = NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_police)
                .setContentTitle(title ?: ctx.getString(R.string.app_name))
                .setContentText(content ?: ctx.getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setOngoing(false)

            notificationBuilder!!.setContentIntent(pendingIntent)
            notificationBuilder!!.setSmallIcon(R.drawable.ic_police)
            // This runs on every show. For an existing channel id, the platform keeps the channel
            // and its importance and updates only the name and description.
            notificationManager!!.createNotificationChannel(createNotificationChannel())
            notificationManager!!.notify(id, notificationBuilder!!.build())
            return notificationBuilder!!
        }
    }
}
