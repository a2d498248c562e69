/*
 * Schedules one alarm that fires a given number of minutes from now and broadcasts to
 * BehaviourNotificationReceiver with the title, gender, type and action as extras. The request
 * code is fixed, so each new call replaces any alarm still pending from an earlier call, and
 * FLAG_UPDATE_CURRENT swaps in the new extras.
 */
package com.jaltevik.children_police.fcm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BehaviourNotification(private val context: Context) {

    fun scheduleNotification(title: String, afterTime: Int, gender: String, type: String, action: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Seconds and milliseconds are zeroed after the minutes are added, so the alarm lands on a
        // whole minute. With afterTime 0 at 10:15:40, the target is 10:15:00, which is already
        // past, and AlarmManager fires such an alarm at once.
        val timeInMillis = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            add(Calendar.MINUTE, afterTime)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val intent = Intent(context, BehaviourNotificationReceiver::class.java).apply {
            putExtra("text", title)
            putExtra("id", "behaviour_notification".hashCode())
            putExtra("gender", gender)
            putExtra("type", type)
            putExtra("action", action)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            "behaviour_notification".hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val dateFormat = SimpleDateFormat("MMMM d, h:mm a", Locale("en"))
        val formattedDate = dateFormat.format(Date(timeInMillis))
        Log.d("LOCAL_NOTI", "Scheduling notification behaviour_notification on $formattedDate with message: $title")
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent)

    }

}
