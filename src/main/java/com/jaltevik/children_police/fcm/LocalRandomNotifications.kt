/*
 * Schedules a series of weekday-noon reminder alarms, one for each string in the
 * local_notification_messages array after the first, at triangular-number day offsets from today.
 * scheduleNotifications first cancels alarms registered earlier. It then computes each fire time,
 * moves it off weekends and into the future, and registers a broadcast to
 * LocalRandomNotificationReceiver that carries the message. Each alarm's request code is the hash
 * of its interval_notification_N id, which lets a later call find and cancel it.
 */
package com.jaltevik.children_police.fcm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.jaltevik.children_police.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class LocalRandomNotifications(private val context: Context) {
    
    private val notificationMessages: MutableList<String> = context.resources.getStringArray(R.array.local_notification_messages).toMutableList()

    fun scheduleNotifications() {
        cancelPreviousNotifications()

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // With five messages, count is 4 and the offsets are 1, 3, 6 and 10 days. Offset i pairs
        // with message index + 1, so index 0 is never scheduled.
        val days = buildDayOffsets(notificationMessages.size - 1)

        days.forEachIndexed { index, offsetDays ->
            val message = notificationMessages[index + 1]
            val notificationId = "interval_notification_${index + 1}"
            val timeInMillis = Calendar.getInstance().apply {
                timeInMillis = System.currentTimeMillis()
                add(Calendar.DAY_OF_YEAR, offsetDays)
                set(Calendar.HOUR_OF_DAY, 12)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // A noon that falls on Saturday becomes Monday noon. If the result is still not in
                // the future, one more day is added and weekends are skipped again.
                moveToNextWeekday(this)
                if (timeInMillis <= System.currentTimeMillis()) {
                    add(Calendar.DAY_OF_YEAR, 1)
                    moveToNextWeekday(this)
                }
            }.timeInMillis
            val intent = Intent(context, LocalRandomNotificationReceiver::class.java).apply {
                putExtra("text", message)
                putExtra("id", notificationId.hashCode())
            }

            val pendingIntent = PendingIntent.getBroadcast(
                context,
                notificationId.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val dateFormat = SimpleDateFormat("MMMM d, h:mm a", Locale("en"))
            val formattedDate = dateFormat.format(Date(timeInMillis))
            Log.d("LOCAL_NOTI", "Scheduling notification $notificationId on $formattedDate with message: $message")
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                timeInMillis,
                pendingIntent
            )
        }
    }
    
    private fun buildDayOffsets(count: Int): List<Int> {
        return (1..count).map { it * (it + 1) / 2 } // triangular numbers: 1,3,6,10,...
    }
    
    private fun moveToNextWeekday(calendar: Calendar) {
        while (
            calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
            calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
        ) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
    }

    private fun cancelPreviousNotifications() {
        val alarmManager:AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when none is
        // registered. The lookup matches on request code and target component and ignores extras,
        // which is why a bare intent works here.
        for (i in notificationMessages.indices) {
            val notificationId = "interval_notification_$i"
            val intent = Intent(context, LocalRandomNotificationReceiver::class.java)
            val pendingIntent =
                PendingIntent.getBroadcast(context, notificationId.hashCode(), intent, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
            pendingIntent?.let {
                alarmManager.cancel(it)
                // The PendingIntent itself is also cancelled, so a later FLAG_NO_CREATE lookup no
                // longer finds it.
                it.cancel()
                Log.d("LOCAL_NOTI", "Cancelled notification $notificationId")
            }
        }
    }
}
