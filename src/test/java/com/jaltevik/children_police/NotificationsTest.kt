/*
 * Checks push and local notifications from start to finish. Pushes are fed to the real
 * FirebaseMessagingReceiver, and posted notifications are read from the shadow
 * NotificationManager. A tap is imitated by launching MainActivity with the intent inside a
 * notification's content PendingIntent. Routes that open a screen are checked through Compose
 * text, and alarms are read from the shadow AlarmManager and fired by sending their
 * PendingIntents.
 */
package com.jaltevik.children_police

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import com.jaltevik.children_police.domain.entity.FCMNotification
import com.jaltevik.children_police.fcm.BehaviourNotification
import com.jaltevik.children_police.fcm.FirebaseMessagingReceiver
import com.jaltevik.children_police.utils.managers.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * The empty rule launches nothing itself; it attaches to the Compose content of whatever
     * ActivityScenario launches.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * These are getters, so each use reads the current list of posted notifications.
     */
    private val notifications get() = shadowOf(app().getSystemService(NotificationManager::class.java)).allNotifications
    private val alarms get() = shadowOf(app().getSystemService(AlarmManager::class.java))

    /**
     * With FIRST_FETCH false and a language chosen, MainActivity starts past the first run, on
     * home.
     */
    @Before fun homeIsTheStart() {
        PrefsManager.set("FIRST_FETCH", false)
        PrefsManager.set("SELECTED_LANGUAGE", "egyp")
    }

    /** Hands [data] to the real service the way FCM does: a notification payload plus data keys. */
    private fun push(vararg data: Pair<String, String>) {
        // create() runs onCreate. handleIntent is the service's entry point for a MESSAGING_EVENT:
        // it builds the message from the extras and calls onMessageReceived.
        val service = Robolectric.buildService(FirebaseMessagingReceiver::class.java).create().get()
        service.handleIntent(Intent("com.google.firebase.MESSAGING_EVENT").putExtras(bundleOf(
            "gcm.n.e" to "1", "gcm.notification.body" to "Rate the app", "google.message_id" to "m1", *data)))
    }

    /**
     * Returns the Intent saved in the PendingIntent, which is what tapping the notification would
     * start.
     */
    private fun tap(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

    @Test fun aValidPushPostsANotificationThatOpensItsRoute() {
        push("title" to "Police", "RateInApp" to "1")
        // single() fails when zero or several notifications were posted.
        val posted = notifications.single()
        assertEquals("Police", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Rate the app", posted.extras.getString(Notification.EXTRA_TEXT))
        // use() closes the scenario, destroying the activity, before the next launch.
        ActivityScenario.launch<MainActivity>(tap(posted)).use {
            rule.waitForIdle()
            assertTrue(rule.shows(app().getString(R.string.rate_dialog_title)))
        }
    }

    @Test fun eachOtherRouteOfAPushOpensWhatItNames() {
        // Builds the tap intent with getNotificationIntent directly, skipping the service, once
        // for each route.
        fun open(notification: FCMNotification, check: () -> Unit) =
            ActivityScenario.launch<MainActivity>(MainActivity.getNotificationIntent(app(), notification)).use {
                rule.waitForIdle()
                check()
            }
        // Drains every queued start until null, so starts from an earlier launch do not leak into
        // the next check.
        fun started() = generateSequence { shadowOf(app()).nextStartedActivity }.toList()
        open(FCMNotification(pushToFeedback = "1")) { assertTrue(rule.shows(app().getString(R.string.report_problem))) }
        open(FCMNotification(pushToPurchase = "1")) { assertTrue(rule.shows(app().getString(R.string.premium_version))) }
        open(FCMNotification(link = "https://example.org/news")) {
            assertTrue(started().any { it.action == Intent.ACTION_VIEW && it.dataString == "https://example.org/news" })
        }
        open(FCMNotification(pushToShare = "1")) { assertTrue(started().any { it.action == Intent.ACTION_CHOOSER }) }
    }

    /**
     * An unrecognised data key, a javascript link and a market URI each post nothing.
     */
    @Test fun aPushWithAnUnknownKeyOrANonWebLinkPostsNothing() {
        push("title" to "Police", "RateInApp" to "1", "script" to "x")
        push("title" to "Police", "link" to "javascript://example.org/%0Aalert(1)")
        push("title" to "Police", "pushToApp" to "market://details?id=com.example")
        assertTrue(notifications.isEmpty())
    }

    @Test fun mainActivitySchedulesTheLocalRemindersAndAFiredOnePostsItsMessage() {
        val messages = app().resources.getStringArray(R.array.local_notification_messages)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Each poll idles the main looper so that scheduling posted to it runs. The wait stops
            // when there is one alarm for every message but the first, or throws after 15 seconds.
            rule.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); alarms.scheduledAlarms.size == messages.size - 1 }
        }
        // Sending each PendingIntent acts as the alarm firing, and the idle that follows runs the
        // receivers.
        alarms.scheduledAlarms.forEach { it.operation!!.send() }
        shadowOf(Looper.getMainLooper()).idle()
        // The texts are compared as sets, so order does not matter, and every message but the
        // first must appear.
        assertEquals(messages.drop(1).toSet(), notifications.map { it.extras.getString(Notification.EXTRA_TEXT) }.toSet())
    }

    @Test fun aBehaviourReminderTapLandsOnTimeWithGenderAndActionSet() {
        // Exactly one alarm results. Firing it posts one notification, whose tap must open the
        // screen showing start_call_after with girl, good and sleep selected in the view model.
        BehaviourNotification(app()).scheduleNotification("Well done!", 30, "girl", "good", "sleep")
        alarms.scheduledAlarms.single().operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        ActivityScenario.launch<MainActivity>(tap(notifications.single())).use { scenario ->
            rule.waitForIdle()
            assertTrue(rule.shows(app().getString(R.string.start_call_after)))
            // onActivity runs the block on the main thread with the live activity.
            scenario.onActivity {
                assertEquals("girl", it.mainViewModel.selectedGender.value)
                assertEquals("good", it.mainViewModel.selectedType.value)
                assertEquals("sleep", it.mainViewModel.selectedAction.value)
            }
        }
    }
}
