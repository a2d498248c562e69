/*
 * Drives the view-based screens under Robolectric. Each test starts an activity, acts on its
 * views, takes the intent it started and starts the next screen with that intent, so extras pass
 * along as they do in the app. The paused main looper is moved on by hand to fire delayed calls
 * and the end of a clip. Media players are checked through their shadows, and shared preferences
 * are read back to see what a screen stored. Decrypted clips are compared byte for byte with an
 * AES decryption done here.
 */
package com.jaltevik.children_police

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.GridView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class LegacyScreensTest {
    /**
     * Both the Settings WebView and PrivacyPolicy must load this bundled asset page, and the
     * settings test also opens the asset itself.
     */
    private val privacyPage = "file:///android_asset/fakecall_privacy.html"

    /** Every file the legacy players open plays for 300 ms. */
    @Before fun sounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }

    /**
     * Opens the named preferences file in private mode, as the screens store their choices, so
     * values they wrote can be read back.
     */
    private fun prefs(name: String) = app().getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The next activity started, which must be [expected]. */
    private fun next(expected: Class<out Activity>): Intent =
        shadowOf(app()).nextStartedActivity.also { assertEquals(expected.name, it.component!!.className) }

    /**
     * setup() runs the activity through create, start and resume. A null intent gives the default
     * launch intent, while passing the intent the previous screen started carries its extras, such
     * as After.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * The !! turns a missing view into a NullPointerException at the lookup, so a wrong id fails
     * the test right here.
     */
    private fun <V : View> Activity.view(id: Int): V = findViewById<V>(id)!!

    private fun Activity.click(id: Int) = view<View>(id).performClick()

    /** The sound inside the bundled clip [name], decrypted independently of AnswerScreen. */
    private fun clip(name: String): ByteArray {
        // getIdentifier returns 0 for an unknown name, and openRawResource then throws, failing
        // the test rather than giving empty bytes.
        val id = app().resources.getIdentifier("raw/$name", null, app().packageName)
        // ECB with PKCS5 padding: doFinal strips the padding, so the result can be compared with
        // the plain file AnswerScreen wrote.
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("YOUR_AES_KEY_16B".toByteArray(), "AES"))
        return cipher.doFinal(app().resources.openRawResource(id).readBytes())
    }

    /** The decrypted file AnswerScreen wrote for [name] is the clip [expected], and it plays. */
    private fun assertPlays(answer: AnswerScreen, name: String, expected: String) {
        // AnswerScreen writes its decrypted clip under filesDir/temp, named after the clip it
        // chose, which need not be the clip whose bytes it holds.
        val file = File(answer.filesDir, "temp/$name.mp3")
        // The plain sound starts with a RIFF header, so a file that is still encrypted fails here
        // before the full byte comparison.
        assertEquals("RIFF", String(file.readBytes(), 0, 4))
        assertArrayEquals(clip(expected), file.readBytes())
        // mPlayer must still be set here, because after Answer or decline it is null.
        val player = shadowOf(answer.mPlayer)
        assertEquals(DataSource.toDataSource(file.absolutePath), player.dataSource)
        // isReallyPlaying is true only while the shadow is in its started state.
        assertTrue(player.isReallyPlaying)
    }

    /**
     * Walks the whole call: category, activity, confirm, delayed splash, ringing, answer, and back
     * to MainActivity once the clip ends.
     */
    @Test fun theCallFlowPlaysTheDecryptedClipOfTheChosenCategoryAndActivity() {
        start(ChooseCategory::class.java).click(R.id.badboy)
        val activities = start(ChildActivities::class.java, next(ChildActivities::class.java))
        val grid = activities.view<GridView>(R.id.activitiesGrid)
        // The chosen category offers nine activities, and the view at position 0 carries the tag
        // sleep.
        assertEquals(9, grid.adapter.count)
        assertEquals("sleep", grid.adapter.getView(0, null, grid).tag)
        // Clicking position 0 fires the grid's item listener, which starts ItemSlected.
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)

        start(ItemSlected::class.java, next(ItemSlected::class.java)).click(R.id.Start)
        val toLoading = next(Loading::class.java)
        // The delay travels as the After extra. getIntExtra gives 0 when the extra is missing,
        // which would fail here.
        assertEquals(5000, toLoading.getIntExtra("After", 0))
        start(Loading::class.java, toLoading)
        // The call rings only once the clock has run for After ms.
        assertNull(shadowOf(app()).peekNextStartedActivity())
        // Moving the clock exactly 5000 ms reaches the task posted for After, so CallingScreen is
        // queued afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))

        val calling = start(CallingScreen::class.java, next(CallingScreen::class.java))
        assertTrue(shadowOf(calling.mPlayer).isReallyPlaying)
        // The ringtone loops until the call is answered or the screen is left.
        assertTrue(calling.mPlayer.isLooping)
        calling.click(R.id.Answer)
        // Answering releases the ringtone and clears the field.
        assertNull(calling.mPlayer)

        val answer = start(AnswerScreen::class.java, next(AnswerScreen::class.java))
        assertPlays(answer, "khal_boy_doesnt_want_sleep", "khal_boy_doesnt_want_sleep")
        // At the end of the clip the call ends and MainActivity comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        next(MainActivity::class.java)
        assertTrue(answer.isFinishing)
    }

    /**
     * Back on Loading returns to ItemSlected and cancels the pending call. The ringing screen is
     * then built and torn down to check that the ringtone is released.
     */
    @Test fun backOnTheSplashCancelsTheCallAndAnyExitFromTheRingingScreenReleasesTheRingtone() {
        start(Loading::class.java, Intent(app(), Loading::class.java).putExtra("After", 5000)).onBackPressed()
        next(ItemSlected::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        // Even after the full delay nothing is started, so the posted call was removed.
        assertNull(shadowOf(app()).peekNextStartedActivity())

        // The controller is kept so the lifecycle can be stepped through pause, stop and destroy.
        val calling = Robolectric.buildActivity(CallingScreen::class.java).setup()
        val ringtone = calling.get().mPlayer
        assertTrue(ringtone.isPlaying)
        calling.pause().stop().destroy()
        // END is the state a player reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).state)
    }

    /**
     * The Eygpt button stores 3 under pressed. With category 2 and activity 0, AnswerScreen then
     * names its file egy_boy_doesnt_want_sleep.
     */
    @Test fun theDialectPickedInDialogToneNamesTheClipAndAnUnknownClipFallsBack() {
        val tone = start(DialogTone::class.java)
        tone.click(R.id.Eygpt)
        assertEquals(3, prefs("pressed_language").getInt("pressed", -1))
        assertTrue(tone.isFinishing)
        // commit() writes at once, so AnswerScreen, created next without an intent, reads these
        // values.
        prefs("Preferences").edit().putInt("category", 2).putInt("activity", 0).commit()

        // No Egyptian clip is bundled, so the default clip is played under the Egyptian name.
        val answer = start(AnswerScreen::class.java)
        assertPlays(answer, "egy_boy_doesnt_want_sleep", "khal_boy_doesnt_want_polite")
        // Decline releases the player, returns to MainActivity and records from_decline as true.
        answer.click(R.id.decline)
        assertNull(answer.mPlayer)
        next(MainActivity::class.java)
        assertTrue(prefs("decline").getBoolean("from_decline", false))
    }

    /**
     * Settings opens DialogTone, shows and hides the privacy WebView, and starts the store page
     * with ACTION_VIEW.
     */
    @Test fun javaSettingsOpensDialogToneShowsThePrivacyPageAndRatesInTheStore() {
        val settings = start(Settings::class.java)
        settings.click(R.id.change_tone)
        next(DialogTone::class.java)

        val web = settings.view<WebView>(R.id.webview)
        // The WebView starts INVISIBLE, not GONE, and only privacy_button shows it.
        assertEquals(View.INVISIBLE, web.visibility)
        settings.click(R.id.privacy_button)
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(privacyPage, shadowOf(web).lastLoadedUrl)
        // lastLoadedUrl only records the URL, so the asset is opened here to check that the page
        // exists and holds HTML.
        assertTrue(app().assets.open("fakecall_privacy.html").reader().readText().contains("<html", ignoreCase = true))
        settings.click(R.id.Agree)
        assertEquals(View.INVISIBLE, web.visibility)

        settings.click(R.id.Rate)
        // The DialogTone start was already taken from the queue, so the next start must be the
        // store intent.
        val store = shadowOf(app()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.jaltevik.children_police"), store.data)
    }

    @Test fun agreeingToThePrivacyPolicyStoresTheAnswerAndOpensMainActivity() {
        val privacy = start(PrivacyPolicy::class.java)
        assertEquals(privacyPage, shadowOf(privacy.view<WebView>(R.id.web)).lastLoadedUrl)
        // With a default of true, this passes whether the key is absent or stored as true.
        assertTrue(prefs("Fake_Call").getBoolean("IsFirstTime", true))
        privacy.click(R.id.IAgree)
        assertFalse(prefs("Fake_Call").getBoolean("IsFirstTime", true))
        next(MainActivity::class.java)
        assertTrue(privacy.isFinishing)
    }
}
