/*
 * Tests the Compose settings screen reached from home: the dialog or screen behind each row, the
 * outcomes of the star rating, and the problem report sent over HTTP to StandInServer. Helpers
 * launch MainActivity past the first run, scroll the lazy list to a row and click it, and close
 * dialogs by setting the view model's dialog state. Report tests read the server's feedback log
 * and count lines relative to their start, since the log may already hold earlier records. Waits
 * move the main looper's clock forward in steps while polling for a text.
 */
package com.jaltevik.children_police

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.jaltevik.children_police.utils.managers.PrefsManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

// A common phone size: on Robolectric's default 470dp-high screen the report form's button lies
// below the bottom edge.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsReportTest {
    /**
     * Attaches to the Compose content of the activity each ActivityScenario launches.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private fun text(id: Int) = app().getString(id)

    /** Starts MainActivity past the first run, opens settings from home and runs [block] there. */
    private fun onSettings(block: (ActivityScenario<MainActivity>) -> Unit) {
        // These two values let MainActivity open straight on home.
        PrefsManager.set("FIRST_FETCH", false)
        PrefsManager.set("SELECTED_LANGUAGE", "egyp")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForIdle()
            // Takes the first match, as the description may sit on more than one node.
            rule.onAllNodesWithContentDescription("Settings Icon")[0].performClick()
            rule.waitForIdle()
            block(it)
        }
    }

    /** Clicks the settings row titled [id] (the list is lazy, so it is scrolled to first). */
    private fun clickRow(id: Int) {
        // Assumes one scrollable node on screen, since onNode fails if there are none or several.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(text(id)))
        // The first match is clicked because a title may be drawn twice.
        rule.onAllNodesWithText(text(id))[0].performClick()
        rule.waitForIdle()
    }

    private fun closeDialog(scenario: ActivityScenario<MainActivity>) {
        // Setting DialogState.None closes whatever dialog is open, without a close button on each
        // one.
        scenario.onActivity { it.mainViewModel.setDialogState(DialogState.None) }
        rule.waitForIdle()
    }

    /** Waits for the answer from the server; the looper's clock is moved on for the app's delays. */
    private fun waitFor(id: Int) = rule.waitUntil(15_000) {
        // Each poll moves the clock 100 ms so the app's delayed steps can run. After 15 seconds
        // without the text, the wait throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        rule.shows(text(id))
    }

    /**
     * Each non-blank line is one record, later parsed as JSON.
     */
    private fun feedback() = StandInServer.feedbackLog.readLines().filter { it.isNotBlank() }

    /** Opens the report dialog from settings and sends [message] (nothing typed when empty). */
    private fun report(message: String) {
        clickRow(R.string.report_problem)
        // The form's only text field takes the message. An empty message leaves the field blank to
        // test an empty send.
        if (message.isNotEmpty()) rule.onNode(hasSetTextAction()).performTextInput(message)
        rule.onNodeWithContentDescription("Report Button").performClick()
        rule.waitForIdle()
    }

    /**
     * Visits each settings row in turn. Dialogs are closed through the view model and the ringtone
     * screen is left with back, so the list is on screen for the next row.
     */
    @Test fun eachSettingsButtonReachesItsTarget() {
        onSettings { scenario ->
            clickRow(R.string.premium_version)
            assertTrue(rule.shows(text(R.string.activate_full_features)))
            closeDialog(scenario)
            clickRow(R.string.rate_app)
            assertTrue(rule.shows(text(R.string.rate_dialog_title)))
            closeDialog(scenario)
            clickRow(R.string.report_problem)
            assertTrue(rule.shows(text(R.string.report_hint)))
            closeDialog(scenario)
            clickRow(R.string.share_app)
            // Sharing starts only a chooser, which is taken from the queue here.
            val chooser = shadowOf(app()).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // Silences the deprecation warning for the untyped getParcelableExtra.
            @Suppress("DEPRECATION")
            val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.jaltevik.children_police"))
            clickRow(R.string.call_bg_ringtone)
            assertTrue(rule.shows(text(R.string.choose_call_screen_background)))
            // Back through the dispatcher returns from the background screen to settings.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
            clickRow(R.string.change_dialect)
            assertTrue(rule.shows(text(R.string.choose_dialect)))
        }
        // A paid user gets no premium row.
        PrefsManager.set("SUBSCRIBED", true)
        onSettings {
            assertTrue(rule.shows(text(R.string.change_dialect)))
            assertFalse(rule.shows(text(R.string.premium_version)))
        }
    }

    /**
     * Five stars plus the Police Icon button start the in-app review. The dialog then closes and a
     * later-review date is stored.
     */
    @Test fun fiveStarsStartTheReviewFlowAndCloseTheDialog() {
        onSettings {
            clickRow(R.string.rate_app)
            rule.onNodeWithTag("star_5").performClick()
            rule.onNodeWithContentDescription("Police Icon").performClick()
            rule.waitForIdle()
            // The real Play review client was asked; with no Play Store it fails into the error
            // branch, so no review is recorded.
            assertTrue(ShadowLog.getLogs().any { it.msg.contains("requestInAppReview (com.jaltevik.children_police)") })
            assertFalse(PrefsManager.preferences.getBoolean("REVIEW_DONE", false))
            // A stored date above 0 shows the review was put off rather than marked done.
            assertTrue(PrefsManager.preferences.getLong("LATER_REVIEW_DATE", 0L) > 0L)
            assertFalse(rule.shows(text(R.string.rate_dialog_title)))
        }
    }

    /**
     * Two stars send the user to the report form and store no date, while remind_me_later stores
     * one.
     */
    @Test fun twoStarsOpenTheReportAndLaterStoresTheDate() {
        onSettings { scenario ->
            clickRow(R.string.rate_app)
            rule.onNodeWithTag("star_2").performClick()
            rule.onNodeWithContentDescription("Police Icon").performClick()
            rule.waitForIdle()
            assertTrue(rule.shows(text(R.string.report_hint)))
            // 0 is the default, so the low rating stored no date.
            assertEquals(0L, PrefsManager.preferences.getLong("LATER_REVIEW_DATE", 0L))
            closeDialog(scenario)
            clickRow(R.string.rate_app)
            rule.onAllNodesWithText(text(R.string.remind_me_later))[0].performClick()
            rule.waitForIdle()
            assertTrue(PrefsManager.preferences.getLong("LATER_REVIEW_DATE", 0L) > 0L)
            assertFalse(rule.shows(text(R.string.rate_dialog_title)))
        }
    }

    @Test fun aReportReachesTheStandInServerAndSuccessShows() {
        // Reading url runs its lazy initializer. The server process starts, and the kidspolice API
        // and feedback URLs are set as system properties before MainActivity is launched.
        StandInServer.url
        // Counts are compared with this starting size, since the log may already hold earlier
        // records.
        val before = feedback().size
        // The app's own APK dates the user (2 January 2026 here).
        val apk = java.io.File(app().applicationInfo.sourceDir)
        val built = apk.lastModified()
        apk.setLastModified(java.util.GregorianCalendar(2026, 0, 2, 12, 0).timeInMillis)
        onSettings {
            report("The call did not ring")
            waitFor(R.string.report_sent_title)
            apk.setLastModified(built)
            // The last line is the record this report produced.
            val sent = JSONObject(feedback().last())
            assertEquals(before + 1, feedback().size)
            assertEquals("The call did not ring", sent.getString("message"))
            assertEquals("com.jaltevik.children_police.android", sent.getString("app_name"))
            // Only presence is checked for these fields, since their values depend on the device
            // and the run.
            for (field in listOf("info", "app_version", "device_type", "os_version", "country", "PN_Token", "user_id")) {
                assertTrue(field, sent.has(field))
            }
            // info is itself a JSON string, so it is parsed again to read its keys.
            assertTrue(JSONObject(sent.getString("info")).has("PN_Token"))
            // This is the APK time set above, written as day-month-year.
            assertEquals("02-01-2026", JSONObject(sent.getString("info")).getString("userCreatedAt"))
            rule.onNodeWithContentDescription("Close Button").performClick()
            rule.waitForIdle()
            // Closing the success toast closes the report dialog too.
            assertFalse(rule.shows(text(R.string.report_hint)))
        }
    }

    /**
     * An empty message sends nothing and shows nothing. A message containing SERVER_ERROR reaches
     * the log yet shows the failure toast, and a retry does the same. With no network, no request
     * is logged.
     */
    @Test fun reportErrorsShowTheirToastsAndAnEmptyTextIsNotSent() {
        StandInServer.url
        val before = feedback().size
        onSettings { scenario ->
            clickRow(R.string.report_problem)
            // Opening the dialog shows no failure.
            assertFalse(rule.shows(text(R.string.error_happened)))
            // Nothing was typed, so this press must send no request and show neither toast.
            rule.onNodeWithContentDescription("Report Button").performClick()
            rule.waitForIdle()
            assertFalse(rule.shows(text(R.string.error_happened)) || rule.shows(text(R.string.report_sent_title)))
            closeDialog(scenario)

            report("SERVER_ERROR while calling")
            // The record is logged even though the app reports failure.
            waitFor(R.string.report_send_failed)
            assertTrue(rule.shows(text(R.string.error_happened)))
            assertEquals(before + 1, feedback().size)
            // Closing the toast leaves the form open; the same failure again shows it again.
            rule.onNodeWithContentDescription("Close Button").performClick()
            rule.waitForIdle()
            assertFalse(rule.shows(text(R.string.report_send_failed)))
            // The typed text is kept, so pressing again sends the same report.
            rule.onNodeWithContentDescription("Report Button").performClick()
            waitFor(R.string.report_send_failed)
            assertEquals(before + 2, feedback().size)
            closeDialog(scenario)

            val cm = app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Marks the default network inactive; the app then shows no_internet_connection.
            shadowOf(cm).setDefaultNetworkActive(false)
            report("No network here")
            assertTrue(rule.shows(text(R.string.no_internet_connection)))
            // Real time passes so that a background send, if there were one, could reach the log
            // before the count is checked.
            Thread.sleep(500)
            assertEquals(before + 2, feedback().size)
        }
    }
}
