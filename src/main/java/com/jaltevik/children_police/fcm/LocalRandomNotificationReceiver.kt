/*
 * Handles the alarms set by LocalRandomNotifications. It reads the message text, falling back to a
 * fixed placeholder when the extra is absent, and posts it with an empty title through
 * NotificationBuilder, whose tap opens MainActivity.
 */
package com.jaltevik.children_police.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.jaltevik.children_police.MainActivity

class LocalRandomNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        
        val text = intent.getStringExtra("text") ?: "No joke available"
        Log.e("LOCAL_NOTI", "LocalNotificationReceiver: $text")
        showNotification(context, "", text)
    }

    private fun showNotification(context: Context, title: String, body: String) {

        // This is a plain launch intent. NotificationBuilder wraps it in an activity PendingIntent
        // keyed by its sequential notification id.
        val notificationIntent = Intent(context, MainActivity::class.java)

        pushNotification(context, title, body, notificationIntent)
    }

    private fun pushNotification(context: Context, title: String, body: String, notificationIntent: Intent) {

        Log.e("LOCAL_NOTI", "eeeeeeeeeeeeeee: $body")
        NotificationBuilder.Builder()
            .withContext(context)
            .withPendingIntent(notificationIntent)
            .withTitle(title)
            .withContentText(body)
            .show()
        
    }
}
