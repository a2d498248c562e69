/*
 * Exercises the call screen under Robolectric, with the bundled "egyp" dialect unpacked before
 * each test. Setup installs a media-info provider that records each MediaPlayer data source, along
 * with the bytes its file held at that moment, and gives every source a CLIP_MS duration. Tests
 * can then tell which file played and finish a clip by advancing the main looper. callScreen
 * launches MainActivity, sets a boy, bad, bath selection and navigates to "call". The tests then
 * answer, decline or let the clip finish, and check the success-call count, the reminder alarm,
 * the prompts and the temporary files.
 */
package com.jaltevik.children_police

import android.app.AlarmManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import com.jaltevik.children_police.fcm.BehaviourNotificationReceiver
import com.jaltevik.children_police.utils.FlowData
import com.jaltevik.children_police.utils.managers.BundledLanguageManager
import com.jaltevik.children_police.utils.managers.CryptoHelper
import com.jaltevik.children_police.utils.managers.PrefsManager
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CallScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    /** Every data source a MediaPlayer was given, with the bytes its file held then. */
    private val played = mutableListOf<Pair<String, ByteArray?>>()
    /**
     * A getter, so each use resolves against the current application's filesDir.
     */
    private val clip get() = File(app().filesDir, "egyp/boy_bad_bath.raw")

    @Before fun returningUserWithTheBundledDialectUnpacked() {
        PrefsManager.set("FIRST_FETCH", false)
        PrefsManager.set("SELECTED_LANGUAGE", "egyp")
        // ensureDialect must return true, or the tests would run without the clip on disk.
        assertTrue(runBlocking { BundledLanguageManager.ensureDialect(app(), "egyp") })
        ShadowMediaPlayer.setMediaInfoProvider { source: DataSource ->
            val path = ReflectionHelpers.getField<String>(source, "dataSource")
            // The bytes are read now because a decrypted temporary file may be deleted later. A
            // source that is not a file, such as the ringtone resource URI, is recorded with null
            // bytes. The list is synchronized because it is also read from the test thread.
            synchronized(played) { played += path to File(path).takeIf { it.isFile }?.readBytes() }
            // Every source reports a CLIP_MS duration and no preparation delay.
            ShadowMediaPlayer.MediaInfo(CLIP_MS, 0)
        }
    }

    private fun callScreen(block: (ActivityScenario<MainActivity>) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForIdle()
            scenario.onActivity { activity ->
                activity.mainViewModel.setSelectedGender("boy")
                activity.mainViewModel.setSelectedType("bad")
                activity.mainViewModel.setSelectedAction("bath")
                ReflectionHelpers.getField<NavController>(activity, "navController").navigate("call")
            }
            rule.waitForIdle()
            block(scenario)
        }

    private fun tap(description: String) = rule.onNodeWithContentDescription(description).performClick()

    /**
     * Only sources that were real files count, so the ringtone URI never counts as a clip.
     */
    private fun clipsPlayed() = synchronized(played) { played.count { it.second != null } }

    private fun answerAndWaitForTheClip() {
        val clipsBefore = clipsPlayed()
        tap("Accept Call")
        // Waits for a new file source, then for the preparing-audio text to disappear.
        rule.waitUntil(15_000) { clipsPlayed() > clipsBefore }
        rule.waitUntil(15_000) { !rule.shows(app().getString(R.string.preparing_call_audio)) }
    }

    /**
     * Advancing the looper just past CLIP_MS lets the player reach completion.
     */
    private fun playToTheEnd() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MS + 100L))

    private val isHome get() = rule.showsIcon("Settings Icon")
    private val successCalls get() = PrefsManager.get(PrefsManager.SUCCESS_CALLS_NUMBER, 0)
    /**
     * Only alarms whose PendingIntent targets BehaviourNotificationReceiver are counted.
     */
    private fun behaviourAlarms() = shadowOf(app().getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.component?.className == BehaviourNotificationReceiver::class.java.name }

    // A phone's height, so the in-call layout's Decline button lies on the screen.
    @Config(qualifiers = "w411dp-h891dp")
    @Test fun ringingThenAnsweringPlaysTheDecryptedClipOfTheBundledDialect() = callScreen {
        assertTrue(rule.shows(app().getString(R.string.calling_you)))
        rule.waitUntil(15_000) { synchronized(played) { played.isNotEmpty() } }
        // The first source recorded is the ringtone resource URI, so ringing starts before any
        // clip is played.
        assertEquals("android.resource://${app().packageName}/${R.raw.ringtone}", played.first().first)

        answerAndWaitForTheClip()
        // Decrypting the stored clip here and comparing bytes shows the player was given the
        // decrypted audio, and that audio starts with "RIFF".
        val decrypted = runBlocking { CryptoHelper().decryptAudioFromByteArray(clip.readBytes()) }
        assertArrayEquals(decrypted, played.last().second)
        assertTrue(String(played.last().second!!, 0, 4) == "RIFF")
        assertTrue(rule.showsIcon(app().getString(R.string.speaker)))
        // Hanging up during the clip deletes its decrypted temp file.
        val decryptedFile = File(played.last().first)
        tap("Decline Call")
        rule.waitUntil(15_000) { isHome }
        rule.waitUntil(5_000) { !decryptedFile.exists() }
    }

    @Test fun decliningReturnsHome() = callScreen {
        tap("Decline Call")
        rule.waitUntil(15_000) { isHome }
        // Declining leaves the success-call count at zero.
        assertEquals(0, successCalls)
    }

    @Test fun theClipsEndCountsTheCallAndSchedulesTheReminder() = callScreen {
        rule.waitUntil(10000) { FlowData.decryptedData != null }
        answerAndWaitForTheClip()
        // The count does not rise when the clip starts, only when it completes.
        assertEquals(0, successCalls)
        playToTheEnd()
        rule.waitUntil(15_000) { isHome }
        assertEquals(1, successCalls)
        val alarm = behaviourAlarms().single()
        val minutes = FlowData.decryptedData!!.callNotificationMessages.messages.getValue("bath").delayMinutes
        // The trigger must fall between delayMinutes minus one and delayMinutes from now, which
        // allows for the time since scheduling. For example, a delayMinutes of 30 accepts 29 to 30
        // minutes.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in TimeUnit.MINUTES.toMillis(minutes - 1L)..TimeUnit.MINUTES.toMillis(minutes.toLong()))
        assertEquals("bath", shadowOf(alarm.operation).savedIntent.getStringExtra("action"))
    }

    @Test fun theReviewPromptShowsOnTheCallThatMeetsTheRule() {
        // With a first launch three days back, the prompt is expected on the second successful
        // call and not on the first.
        PrefsManager.set(PrefsManager.FIRST_LAUNCH_DATE, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3))
        val title = app().getString(R.string.rate_dialog_title)
        callScreen {
            answerAndWaitForTheClip()
            playToTheEnd()
            rule.waitUntil(15_000) { isHome }
            assertFalse(rule.shows(title))
        }
        callScreen {
            answerAndWaitForTheClip()
            playToTheEnd()
            rule.waitUntil(15_000) { isHome }
            assertEquals(2, successCalls)
            assertTrue(rule.shows(title))
        }
    }

    /** No interstitial ever shows on the AdMob stand-in, so the count is set here. */
    @Test fun theSubscribePromptShowsOnceTheInterstitialCountReachesTen() {
        // REVIEW_DONE is set so that the review prompt counts as done and only the subscribe
        // prompt is in play.
        PrefsManager.set(PrefsManager.REVIEW_DONE, true)
        val title = app().getString(R.string.premium_version)
        // 9 gives no prompt and 10 gives one, which pins the threshold at exactly ten.
        for ((interstitials, prompts) in listOf(9 to false, 10 to true)) {
            PrefsManager.set(PrefsManager.INTERSTITIAL_NUMBER, interstitials)
            callScreen {
                answerAndWaitForTheClip()
                playToTheEnd()
                rule.waitUntil(15_000) { isHome }
                assertEquals(prompts, rule.shows(title))
            }
        }
    }

    @Test fun aDownloadedDialectWhoseUnzipStoppedPartwayIsUnzippedAgainForTheCall() {
        PrefsManager.set("SELECTED_LANGUAGE", "najd")
        // Copies in a downloaded zip and leaves a half-written clip, as after an interrupted
        // unzip. The call must unzip again so that the bath clip exists. The relative path is
        // resolved from the test's working directory.
        File("stubs/server-data/najd.zip").copyTo(File(app().filesDir, "najd.zip"))
        File(app().filesDir, "najd/boy_bad_brush.raw").apply { parentFile!!.mkdirs() }.writeText("partly written")
        callScreen { answerAndWaitForTheClip() }
        assertTrue(File(app().filesDir, "najd/boy_bad_bath.raw").exists())
    }

    @Test fun aMissingClipEndsTheCallWithoutACrash() = callScreen {
        // Deleting the clip after launch but before answering must end the call at home, with
        // nothing counted, no reminder scheduled and no source ending in .mp3.
        clip.delete()
        tap("Accept Call")
        rule.waitUntil(15_000) { isHome }
        assertEquals(0, successCalls)
        assertTrue(behaviourAlarms().isEmpty())
        assertNull(played.firstOrNull { it.first.endsWith(".mp3") })
    }

    private companion object {
        /**
         * A short clip length keeps the looper advance in playToTheEnd small.
         */
        const val CLIP_MS = 300
    }
}
