/*
 * Walks the app's call set-up under Robolectric through Compose semantics nodes. CallSetupSteps
 * holds extension helpers that launch MainActivity with egyp already chosen, tap nodes by content
 * description or text, and step from home through gender, type and action to Next. CallSetupTest
 * chains these helpers into whole scenarios. Each tap waits for idle after its click, so the
 * assertion that follows reads a settled tree. The ad timeout and the call countdown only move
 * when the main looper's clock is advanced by hand, so the tests call idleFor. State carries
 * between steps through PrefsManager keys and through FlowData.decryptedData, which launchHome
 * needs to be non-null before any step reads action titles.
 */
package com.jaltevik.children_police

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import com.jaltevik.children_police.CallSetupSteps.goodTitle
import com.jaltevik.children_police.CallSetupSteps.launchHome
import com.jaltevik.children_police.CallSetupSteps.setUpToActionNext
import com.jaltevik.children_police.CallSetupSteps.string
import com.jaltevik.children_police.CallSetupSteps.tap
import com.jaltevik.children_police.CallSetupSteps.tapText
import com.jaltevik.children_police.CallSetupSteps.timeToCall
import com.jaltevik.children_police.CallSetupSteps.viewModel
import com.jaltevik.children_police.utils.FlowData
import com.jaltevik.children_police.utils.managers.BundledLanguageManager
import com.jaltevik.children_police.utils.managers.PrefsManager
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The steps of the call set-up, shared with CustomCallTest. */
object CallSetupSteps {
    /** Taps the [index]th clickable node described by [desc] (many images share a description). */
    fun ComposeTestRule.tap(desc: String, index: Int = 0) =
        onAllNodes(hasContentDescription(desc) and hasClickAction())[index].performClick().also { waitForIdle() }

    /**
     * Works like tap but matches visible text and always takes the first clickable match; if no
     * clickable node carries the text yet, the indexing fails the test at once.
     */
    fun ComposeTestRule.tapText(text: String) =
        onAllNodes(hasText(text) and hasClickAction())[0].performClick().also { waitForIdle() }

    /**
     * Resolves resource text through app(), so assertions follow the strings Robolectric loads and
     * need no hard-coded copies.
     */
    fun string(id: Int) = app().getString(id)

    /**
     * Polls [condition] while the main looper runs and the clock moves on 10 ms a step: the app's
     * coroutines come back to the main looper, and media3's playback thread waits on that clock.
     */
    fun await(timeoutMs: Long = 5_000, condition: () -> Boolean) {
        // The deadline is measured in real time, so a condition that never holds fails after
        // timeoutMs (5000 by default) and cannot loop forever.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "still waiting after $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The condition is checked before the first step, so a condition that already holds
            // returns without advancing either clock.
            Thread.sleep(10)
        }
    }

    /** The app after a dialect was chosen: home, egyp (its bundled zip unpacked by the app), config loaded. */
    fun ComposeTestRule.launchHome(unpacked: Boolean = true): ActivityScenario<MainActivity> {
        // With unpacked = false the bundled egyp files are left unpacked, which lets a test see
        // what prepare does before ensureBundledAssets has run; runBlocking makes the unpacking
        // finish before the activity starts.
        if (unpacked) runBlocking { BundledLanguageManager.ensureBundledAssets(app()) }
        // These are the prefs a first-run dialect choice leaves behind (see
        // choosingABundledDialectOnTheFirstRunLeadsHome), so the activity opens at home and not at
        // the language list.
        PrefsManager.set("FIRST_FETCH", false)
        PrefsManager.set("SELECTED_LANGUAGE", "egyp")
        return ActivityScenario.launch(MainActivity::class.java).also {
            // Waits up to 10 s for the config in FlowData, because goodTitle and the action
            // screens read it; waitForIdle then lets home finish composing.
            waitUntil(10_000) { FlowData.decryptedData != null }
            waitForIdle()
        }
    }

    fun ActivityScenario<MainActivity>.viewModel(): MainViewModel {
        lateinit var viewModel: MainViewModel
        // onActivity runs its block on the main thread before it returns, so the lateinit is set
        // by the next line; reading it earlier would throw UninitializedPropertyAccessException.
        onActivity { viewModel = it.mainViewModel }
        return viewModel
    }

    /**
     * Reads titles from the loaded config, so it throws on !! before launchHome finishes; in the
     * first test goodTitle(0) is the action later stored as "sleep".
     */
    fun goodTitle(index: Int) = FlowData.decryptedData!!.actions[index].title.good

    /** Home → a good boy → the first action → Next. */
    fun ComposeTestRule.setUpToActionNext() {
        tap("Police Icon") // start call
        // Selecting the boy label is what sets selectedGender to "boy".
        tap(string(R.string.boy_label))
        tap("Police Icon") // next
        tap("Boy", 1) // the "good" figure
        tap("Police Icon")
        // No waitForIdle after this click: the tap on Next that follows idles for both.
        onAllNodes(hasContentDescription(goodTitle(0)))[0].performClick()
        // While CUSTOM_CALL_SEEN is unset, this Next opens the custom call screen; once it is set,
        // Next opens the time screen.
        tap("Next Icon")
    }

    /** Time: 5 seconds → Next; the AdMob stand-in has no fill, so the ad is dismissed after its timeout. */
    fun ComposeTestRule.timeToCall() {
        tapText("5")
        tap("Next Icon")
        // Moves the looper clock 11 s in one step, so the ad timeout passes without real waiting;
        // the call screen is then awaited in real time, up to 30 s, while the countdown and
        // preparation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        waitUntil(30_000) { showsIcon("Accept Call") }
    }
}

/**
 * Each test runs its own activity inside use, so the scenario is closed afterwards; the fixed
 * screen qualifiers keep the layout that the assertions depend on the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CallSetupTest {
    /**
     * An empty rule: launchHome starts the activity through ActivityScenario, and the rule only
     * finds nodes and drives the compose clock.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun walkFromHomeThroughTheSetUpToTheCallThenStartCallClearsIt() {
        rule.launchHome().use { scenario ->
            val viewModel = scenario.viewModel()
            rule.setUpToActionNext()
            // The four selections are compared as one list, so a failure shows all of them
            // together.
            assertEquals(listOf("egyp", "boy", "good", "sleep"), listOf(viewModel.selectedLanguage.value,
                viewModel.selectedGender.value, viewModel.selectedType.value, viewModel.selectedAction.value))
            // The first time, Next leads to custom_call; its Save marks it seen and goes on to time.
            assertTrue(rule.shows(string(R.string.choose_ringtone)))
            // Police Icon is this screen's Save; tapping it records CUSTOM_CALL_SEEN and moves on
            // to the time screen.
            rule.tap("Police Icon")
            assertEquals(true, PrefsManager.get("CUSTOM_CALL_SEEN", false))
            assertTrue(rule.shows(string(R.string.start_call_after)))
            rule.tapText("5")
            rule.tap("Next Icon")
            // The interstitial is loading: no fill, so it is dismissed at its timeout and prepare opens.
            assertFalse(rule.shows(string(R.string.preparing_call)))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
            rule.waitUntil(15_000) { rule.shows(string(R.string.preparing_call)) }
            // selectedTime is read after prepare opens, which shows that the 5 tapped earlier
            // survived the ad.
            assertEquals(5, viewModel.selectedTime.value)
            rule.waitUntil(30_000) { rule.showsIcon("Accept Call") }

            rule.tap("Decline Call")
            rule.waitUntil(15_000) { rule.showsIcon("Settings Icon") }
            // Starting a call again after the decline shows the gender step with gender, type and
            // action empty and time 0; selectedLanguage is left out of the check.
            rule.tap("Police Icon")
            assertTrue(rule.shows(string(R.string.choose_call_for_whom)))
            assertEquals(listOf("", "", "", 0), listOf(viewModel.selectedGender.value, viewModel.selectedType.value,
                viewModel.selectedAction.value, viewModel.selectedTime.value))
        }
    }

    /**
     * With unpacked = false the egyp files are missing. Moving the compose clock 10 s past the 5 s
     * countdown shows that prepare stays up and does not time out; once the files are unpacked,
     * the call appears.
     */
    @Test fun prepareWaitsForTheDialectsFilesAfterItsCountdown() {
        PrefsManager.set("CUSTOM_CALL_SEEN", true)
        rule.launchHome(unpacked = false).use {
            rule.setUpToActionNext()
            rule.tapText("5")
            rule.tap("Next Icon")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
            rule.waitUntil(15_000) { rule.shows(string(R.string.preparing_call)) }
            rule.mainClock.advanceTimeBy(10_000)
            assertTrue(rule.shows(string(R.string.preparing_call)))
            runBlocking { BundledLanguageManager.ensureBundledAssets(app()) }
            rule.waitUntil(10_000) { rule.showsIcon("Accept Call") }
        }
    }

    @Test fun secondPageShowsItsOwnActionsLockedForAnUnpaidUser() {
        PrefsManager.set("CUSTOM_CALL_SEEN", true)
        rule.launchHome().use { scenario ->
            val viewModel = scenario.viewModel()
            rule.setUpToActionNext()
            // Back from the time screen returns to the actions on page 1, where action 8 is still
            // visible.
            rule.tap("Back Icon") // back from time to the actions, page 1
            assertTrue(rule.showsIcon(goodTitle(8)))
            // The swipe is made on the first action's node so that the pager moves one page to the
            // left.
            rule.onAllNodes(hasContentDescription(goodTitle(0)))[0].performTouchInput { swipeLeft() }
            rule.waitForIdle()
            // egyp has 14 actions: the second page holds 9..13, all locked.
            assertFalse(rule.showsIcon(goodTitle(8)))
            (9..13).forEach { assertTrue(goodTitle(it), rule.showsIcon(goodTitle(it))) }
            assertTrue(rule.showsIcon("Lock Icon"))

            // Tapping a locked action while unsubscribed shows the premium message and leaves the
            // earlier selection "sleep" in place.
            rule.onAllNodes(hasContentDescription(goodTitle(9)))[0].performClick()
            rule.waitForIdle()
            assertTrue(rule.shows(string(R.string.premium_action_message)))
            assertEquals("sleep", viewModel.selectedAction.value)
            rule.tapText(string(R.string.remind_me_later))
            assertFalse(rule.shows(string(R.string.premium_action_message)))

            // SUBSCRIBED is read when the action is clicked, so setting it here unlocks action 9
            // without relaunching, and the action is selected as "homework".
            PrefsManager.set("SUBSCRIBED", true)
            rule.onAllNodes(hasContentDescription(goodTitle(9)))[0].performClick()
            rule.waitForIdle()
            assertFalse(rule.shows(string(R.string.premium_action_message)))
            assertEquals("homework", viewModel.selectedAction.value)
        }
    }

    /**
     * Each Next or Police tap that comes before a choice must leave the step in place: twice on
     * the gender step, once on the type step, once on the actions and once on the time screen.
     */
    @Test fun nextDoesNothingWithoutAChoice() {
        PrefsManager.set("CUSTOM_CALL_SEEN", true)
        rule.launchHome().use { scenario ->
            val viewModel = scenario.viewModel()
            rule.tap("Police Icon")
            rule.tap("Police Icon")
            assertTrue(rule.shows(string(R.string.choose_call_for_whom)))
            rule.tap(string(R.string.boy_label))
            rule.tap("Police Icon")
            rule.tap("Police Icon")
            assertTrue(rule.shows(string(R.string.choose_boy_description)))
            rule.tap("Boy", 1)
            rule.tap("Police Icon")
            rule.tap("Next Icon")
            assertTrue(rule.shows(string(R.string.call_reason)))
            rule.onAllNodes(hasContentDescription(goodTitle(0)))[0].performClick()
            rule.tap("Next Icon")
            rule.tap("Next Icon")
            // Eleven seconds of looper time with no time chosen must not start the ad or the
            // countdown, so the time screen is still shown with selectedTime 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
            rule.waitForIdle()
            assertTrue(rule.shows(string(R.string.start_call_after)))
            assertEquals(0, viewModel.selectedTime.value)
        }
    }

    @Test fun homeOpensSettingsShareAndTheCompanyAd() {
        rule.launchHome().use {
            rule.tap("Settings Icon")
            assertTrue(rule.shows(string(R.string.settings_title)))
            rule.tap("Back Icon")

            rule.tap("Settings Icon", 1) // the share icon carries the same description
            // nextStartedActivity returns and removes the oldest recorded start, so each check
            // reads the intent that its own tap produced.
            val chooser = shadowOf(app()).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The single-argument getParcelableExtra is deprecated on newer API levels, and the
            // suppression keeps it.
            @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            // Only checks that the share text contains the store listing for this package; the
            // rest of the message is not checked.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!
                .contains("https://play.google.com/store/apps/details?id=com.jaltevik.children_police"))

            // The config's marketingData (show = true, no appID) opens its url.
            val ad = FlowData.decryptedData!!.marketingData
            // The ad card is waited for, up to 15 s, before it is asserted.
            rule.waitUntil(15_000) { rule.shows(ad.title) }
            assertTrue(rule.showsIcon("Company Ad Image"))
            rule.tapText(ad.title)
            val open = shadowOf(app()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, open.action)
            // The view intent's data must equal the configured url exactly.
            assertEquals(ad.url, open.dataString)
        }
    }
}
