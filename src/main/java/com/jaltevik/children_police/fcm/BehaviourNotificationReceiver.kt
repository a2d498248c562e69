/*
 * Handles the alarm broadcast set by BehaviourNotification. It reads the four string extras, using
 * an empty string for any that is missing. It copies gender, type and action onto MainActivity's
 * behaviour intent and posts a notification through NotificationBuilder.
 */
package com.jaltevik.children_police.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.jaltevik.children_police.MainActivity

class BehaviourNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val text = intent.getStringExtra("text") ?: ""
        val gender = intent.getStringExtra("gender") ?: ""
        val type = intent.getStringExtra("type") ?: ""
        val action = intent.getStringExtra("action") ?: ""
        // The title is an empty string, not null, so NotificationBuilder keeps it as is and the
        // notification shows no title rather than the app name.
        showNotification(context, "", text, gender, type, action)
    }
    
    private fun showNotification(context: Context, title: String, body: String, gender: String, type: String, action: String) {
        
        val notificationIntent = MainActivity.getBehaviourNotificationIntent(context)
        
        notificationIntent.putExtra("gender", gender)
        notificationIntent.putExtra("type", type)
        notificationIntent.putExtra("action", action)
        
        pushNotification(context, title, body, notificationIntent, gender, type, action)
    }

    private fun pushNotification(context: Context, title: String, body: String, notificationIntent: Intent, gender: String, type: String, action: String) {
        
        Log.e("Behaviour_NOTI", "Notification: $body, gender: $gender, type: $type, action: $action")

        // With text "Time out", gender "girl", type "warn" and action "sit", the body has four
        // lines: the text, then "Gender: girl", "Type: warn" and "Action: sit".
        val bodyText = "$body\nGender: $gender\nType: $type\nAction: $action"
        
        NotificationBuilder.Builder()
            .withContext(context)
            .withPendingIntent(notificationIntent)
            .withTitle(title)
            .withContentText(bodyText)
            .show()
    }
}
