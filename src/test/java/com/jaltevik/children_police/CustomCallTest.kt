/*
 * Tests the custom call screen, reached from settings or through the first Next in the set-up,
 * where a ringtone and a background image are chosen and saved to PrefsManager. Listeners set up
 * in init record every ShadowMediaPlayer created and every AudioTrack written to. From these
 * records the tests can tell which raw ringtone the call screen played, and whether the preview is
 * playing or released. pickImage answers the GetContent request by hand and then waits for the
 * image URI pref. Calls are reached through the shared setUpToActionNext and timeToCall.
 */
package com.jaltevik.children_police

import android.app.Activity
import android.content.Intent
import android.media.AudioTrack
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.jaltevik.children_police.CallSetupSteps.await
import com.jaltevik.children_police.CallSetupSteps.launchHome
import com.jaltevik.children_police.CallSetupSteps.setUpToActionNext
import com.jaltevik.children_police.CallSetupSteps.string
import com.jaltevik.children_police.CallSetupSteps.tap
import com.jaltevik.children_police.CallSetupSteps.tapText
import com.jaltevik.children_police.CallSetupSteps.timeToCall
import com.jaltevik.children_police.ui.viewmodel.CustomCallViewModel
import com.jaltevik.children_police.utils.managers.PrefsManager
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.abs
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Uses the same qualifiers as CallSetupTest, so the shared steps find nodes in the same layout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CustomCallTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * The app's copy of the picked image; tests compare its bytes with the source and expect its
     * file URI in the pref.
     */
    private val background get() = File(app().filesDir, "custom_call_background.jpg")
    /**
     * Copy-on-write collections, so the listeners can add while the test reads.
     */
    private val players = CopyOnWriteArrayList<ShadowMediaPlayer>()
    /** The raw sounds MediaPlayers were created for (the call screen's ringtone). */
    private val ringtonesPlayed get() = players.map { it.sourceResId }
    /** The AudioTracks media3 (AudioPlayer, the ringtone preview) wrote to. */
    private val tracks = CopyOnWriteArraySet<AudioTrack>()

    /**
     * Registered when the test instance is built, before any launch, so players and tracks created
     * during the test are recorded.
     */
    init {
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        ShadowAudioTrack.addAudioDataListener { track, _, _ -> tracks += track }
    }

    /**
     * Fills the ringtone label resource with the number; ringtone(3) gives the label of the third
     * row.
     */
    private fun ringtone(number: Int) = string(R.string.ringtone_number).format(number)

    /**
     * Opens the custom call screen from settings, without going through the call set-up.
     */
    private fun openFromSettings() {
        rule.tap("Settings Icon")
        rule.tapText(string(R.string.call_bg_ringtone))
    }

    /** Answers the GetContent picker the custom call screen starts with [picked]. */
    private fun ActivityScenario<MainActivity>.pickImage(picked: Uri) {
        rule.tap("Gallery Placeholder")
        onActivity {
            // Takes the GetContent request the screen started and returns picked as its result.
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        }
        // The pref is only written once the result is handled, so it is waited for rather than
        // read at once.
        await { PrefsManager.get(CustomCallViewModel.SELECTED_IMAGE_URI, "") != "" }
    }

    @Test fun ringtone3AndAPickedImageAreStoredAndUsedByTheCallScreen() {
        // Serves real bg_default bytes for picked, so the copy can be compared byte for byte.
        val image = app().resources.openRawResource(R.drawable.bg_default).readBytes()
        val picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7")
        shadowOf(app().contentResolver).registerInputStream(picked, ByteArrayInputStream(image))
        rule.launchHome().use { scenario ->
            rule.setUpToActionNext() // the first time: custom_call
            scenario.pickImage(picked)
            assertArrayEquals(image, background.readBytes())
            // The stored URI points to the app's own copy, not to the picked content URI.
            assertEquals(Uri.fromFile(background).toString(), PrefsManager.get(CustomCallViewModel.SELECTED_IMAGE_URI, ""))
            // Opening the picker again and cancelling it keeps the image.
            rule.tap("Selected Image")
            scenario.onActivity {
                shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
            }
            rule.waitForIdle()
            assertEquals(Uri.fromFile(background).toString(), PrefsManager.get(CustomCallViewModel.SELECTED_IMAGE_URI, ""))
            // SELECTED_BACKGROUND 1 marks the custom image as chosen; 0 is the default seen when
            // nothing was picked.
            assertEquals(1, PrefsManager.get(PrefsManager.SELECTED_BACKGROUND, 0))
            rule.tapText(ringtone(3))
            rule.tap("Police Icon") // save
            assertTrue(rule.shows(string(R.string.start_call_after)))
            // Ringtone 3 is stored by its raw resource name, which the call screen later plays as
            // R.raw.ringtone_pack_chime.
            assertEquals("ringtone_pack_chime", PrefsManager.get(CustomCallViewModel.SELECTED_AUDIO, ""))
            assertEquals(1, PrefsManager.get(PrefsManager.SELECTED_BACKGROUND, 0))

            // custom_call is on the back stack once: Back from time, then Back again reaches the actions.
            rule.tap("Back Icon")
            assertTrue(rule.shows(string(R.string.choose_ringtone)))
            rule.tap("Back Icon")
            assertTrue(rule.shows(string(R.string.call_reason)))
            rule.tap("Next Icon") // seen now: straight to time
            rule.timeToCall()
            assertTrue(rule.showsIcon("Custom Call Background"))
            // The call screen creates a MediaPlayer for the saved raw ringtone.
            await { R.raw.ringtone_pack_chime in ringtonesPlayed }
        }
    }

    @Test fun saveWithoutChangesOrWithAnUnreadableImageKeepsTheDefaults() {
        rule.launchHome().use { scenario ->
            openFromSettings()
            rule.tap("Police Icon") // save: back to settings
            assertTrue(rule.shows(string(R.string.settings_title)))
            // The fallback is also "ringtone", so this passes whether Save wrote the default or
            // wrote nothing.
            assertEquals("ringtone", PrefsManager.get(CustomCallViewModel.SELECTED_AUDIO, "ringtone"))
            assertEquals(0, PrefsManager.get(PrefsManager.SELECTED_BACKGROUND, 0))

            rule.tapText(string(R.string.call_bg_ringtone))
            // A file URI with nothing behind it: no background file is written and the background
            // stays 0.
            scenario.pickImage(Uri.fromFile(File(app().cacheDir, "gone.jpg")))
            assertFalse(background.exists())
            rule.tap("Police Icon")
            rule.tap("Back Icon") // settings → home
            rule.setUpToActionNext()
            rule.timeToCall()
            assertFalse(rule.showsIcon("Custom Call Background"))
            // With no copy, the call screen shows no custom background and plays the default raw
            // ringtone.
            await { R.raw.ringtone in ringtonesPlayed }
        }
    }

    @Test fun eachRingtoneIsListedPlaysPausesAndIsSelectedThroughAudioPlayer() {
        rule.launchHome().use {
            openFromSettings()
            // Scrolls to each of the ten rows, the default plus nine numbered ones, and fails if
            // any is missing.
            val list = rule.onNode(hasScrollToNodeAction())
            (listOf(string(R.string.default_label)) + (1..9).map { ringtone(it) }).forEach {
                list.performScrollToNode(hasText(it))
            }
            list.performScrollToNode(hasText(ringtone(3)))
            // A row's parts are siblings in the semantics tree: Listen is the one on Ringtone 3's line.
            val row = rule.onNode(hasText(ringtone(3))).fetchSemanticsNode().boundsInRoot.center.y
            val listen = rule.onNode(SemanticsMatcher("Listen of ${ringtone(3)}") {
                it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == string(R.string.listen) &&
                    abs(it.boundsInRoot.center.y - row) < 20
            })
            // Listen, then Listen again (pause) before it starts: it never plays.
            listen.performClick()
            listen.performClick()
            // About 500 ms on both clocks, so a preview that was not really paused would have
            // started playing by now.
            repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }
            assertTrue(tracks.none { it.playState == AudioTrack.PLAYSTATE_PLAYING })
            listen.performClick()
            await { tracks.any { it.playState == AudioTrack.PLAYSTATE_PLAYING } }

            // Tapping the row label, not Listen, is what selects the ringtone.
            rule.tapText(ringtone(3))
            assertEquals("ringtone_pack_chime", PrefsManager.get(CustomCallViewModel.SELECTED_AUDIO, ""))
            rule.tap("Police Icon")
            assertTrue(rule.shows(string(R.string.settings_title)))
            // Leaving the screen releases its player.
            await { tracks.all { it.state == AudioTrack.STATE_UNINITIALIZED } }
        }
    }
}
