/*
 * Drives MainActivity to check the paywall, ad gating and pushed media for an unpaid returning
 * user. Setup turns the first-fetch flag off, selects "egyp" and refreshes the subscription state
 * from prefs. Teardown clears SUBSCRIBED and refreshes again, so the shared singleton state does
 * not carry over into the next test. launchAt waits for decrypted flow data, sets a boy, bad,
 * bath, 5 selection on the view model and navigates to a route before running the test body.
 * Assertions read prefs, the SubscribeManager state flow, BillingManager log lines and a count of
 * AdViews in the decor view.
 */
package com.jaltevik.children_police

import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import com.google.android.gms.ads.AdView
import com.google.android.ump.UserMessagingPlatform
import com.jaltevik.children_police.domain.entity.FCMNotification
import com.jaltevik.children_police.utils.FlowData
import com.jaltevik.children_police.utils.managers.PrefsManager
import com.jaltevik.children_police.utils.managers.SubscribeManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers

/** On a phone-sized screen with a WebView, as the ad SDK needs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BillingAdsTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val homework = "إهمال الواجبات"
    private val adLoader = "جاري تحميل الإعلان.."

    @Before fun returningUnpaidUser() {
        // Registers a package that Robolectric then reports as the installed WebView.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview" })
        PrefsManager.set("FIRST_FETCH", false)
        PrefsManager.set("SELECTED_LANGUAGE", "egyp")
        // Refreshing after the prefs are written makes the in-memory subscription state match them
        // before any launch.
        SubscribeManager.reFreshState()
    }

    @After fun unpaidAgainForTheNextTest() {
        PrefsManager.set(PrefsManager.SUBSCRIBED, false)
        SubscribeManager.reFreshState()
    }

    /** MainActivity opened at [route] with a boy's bad-behaviour call set up. */
    private fun launchAt(route: String, block: (ActivityScenario<MainActivity>) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitUntil(10000) { FlowData.decryptedData != null }
            // The waitUntil above guarantees decrypted data exists before the selection is set and
            // navigation begins.
            scenario.onActivity { activity ->
                activity.mainViewModel.setSelectedGender("boy")
                activity.mainViewModel.setSelectedType("bad")
                activity.mainViewModel.setSelectedAction("bath")
                activity.mainViewModel.setSelectedTime(5)
                // Navigates directly to route with the selection already in place.
                navController(activity).navigate(route)
            }
            rule.waitForIdle()
            block(scenario)
        }

    /**
     * navController is read by reflection, so renaming that field in MainActivity breaks these
     * tests.
     */
    private fun navController(activity: MainActivity) = ReflectionHelpers.getField<NavController>(activity, "navController")

    private fun ActivityScenario<MainActivity>.adViews(): Int {
        // Walks the view tree depth-first and counts AdView instances. The children of an AdView
        // are not searched.
        fun View.count(): Int = if (this is AdView) 1 else if (this is ViewGroup) (0 until childCount).sumOf { getChildAt(it).count() } else 0
        var count = 0
        // onActivity runs the block on the main thread before it returns, so count holds the
        // result at that point.
        onActivity { count = it.window.decorView.count() }
        return count
    }

    private fun openLockedHomework() {
        // The single horizontally scrollable node is scrolled to index 1, which brings the card
        // described by homework into view.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)).performScrollToIndex(1)
        rule.waitForIdle()
        rule.onNodeWithContentDescription(homework).performClick()
        rule.waitForIdle()
    }

    /**
     * Limiting the match to nodes inside a dialog avoids hitting an icon with the same description
     * on the screen behind it.
     */
    private fun tapInDialog(description: String) =
        rule.onNode(hasContentDescription(description) and hasAnyAncestor(isDialog())).performClick()

    /**
     * The log keeps earlier entries, so tests compare this count before and after a step rather
     * than expecting a fixed number.
     */
    private fun billingFailures() = ShadowLog.getLogsForTag("BillingManager").count { it.msg.startsWith("Billing setup failed") }

    @Test fun buyingLeavesAnUnpaidUserUnpaidWithTheCodesMessage() = launchAt("action") {
        openLockedHomework()
        assertTrue(rule.shows(app().getString(R.string.enjoy_premium)))
        tapInDialog("Police Icon")
        rule.waitForIdle()
        assertTrue(rule.shows(app().getString(R.string.premium_version)))

        // Selects the yearly row, which writes option 1 into the dialog's shared state before the
        // purchase tap.
        rule.onNodeWithText(app().getString(R.string.yearly_subscription)).performClick()
        val failuresBefore = billingFailures()
        tapInDialog("Police Icon")
        // Billing setup finishes asynchronously, so the test waits for one new failure line
        // instead of a fixed delay.
        rule.waitUntil(15_000) { billingFailures() > failuresBefore }
        rule.waitForIdle()
        assertFalse(PrefsManager.get(PrefsManager.SUBSCRIBED, false)!!)
        // Both parts of the subscription state must stay false after the failed purchase.
        assertEquals(false to false, SubscribeManager.subscriptionState.value)
        assertTrue(rule.shows(app().getString(R.string.premium_version)))

        // Offline, the dialog says so instead of asking the store.
        val connectivity = app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With the default network inactive, the next purchase tap takes the no-internet path.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        tapInDialog("Police Icon")
        rule.waitForIdle()
        assertTrue(rule.shows(app().getString(R.string.no_internet_connection)))
    }

    @Test fun aPaidUserSeesTheLockedActionsOpenAndNoBanner() {
        // SUBSCRIBED is set and refreshed before launch, so the screens start in the paid state.
        PrefsManager.set(PrefsManager.SUBSCRIBED, true)
        SubscribeManager.reFreshState()
        launchAt("action") { scenario ->
            openLockedHomework()
            assertFalse(rule.shows(app().getString(R.string.enjoy_premium)))
            assertFalse(rule.showsIcon("Lock Icon"))
            // For a paid user the tap selects the action outright, so the view model holds
            // "homework".
            scenario.onActivity { assertEquals("homework", it.mainViewModel.selectedAction.value) }
            // Zero AdViews shows that no banner was attached for a paid user.
            assertEquals(0, scenario.adViews())
        }
    }

    /**
     * After Next, the loader text shows while call preparation waits. Advancing the main looper
     * 10200 ms lets the load give up. The counter stays 0 because it rises only when an
     * interstitial is actually shown.
     */
    @Test fun theInterstitialShowsBeforePrepareAndCountsOnlyWhenItShows() = launchAt("time") {
        rule.onNodeWithContentDescription("Next Icon").performClick()
        rule.waitForIdle()
        assertTrue(rule.shows(adLoader))
        assertFalse(rule.shows(app().getString(R.string.preparing_call)))
        // The stand-in serves no ad: the load times out and the call set-up goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10200))
        rule.waitForIdle()
        assertTrue(rule.shows(app().getString(R.string.preparing_call)))
        assertEquals(0, PrefsManager.get(PrefsManager.INTERSTITIAL_NUMBER, 0))
    }

    @Test fun theConsentAnswerGatesTheAds() = launchAt("time") { scenario ->
        // The stand-in's answer (no consent needed) lets the banner load.
        rule.waitUntil(15_000) { scenario.adViews() == 1 }

        // With the answer "no ads", Next goes straight on and the banner is not requested.
        ReflectionHelpers.setField(UserMessagingPlatform.getConsentInformation(app()), "consentNotRequired", false)
        // Once the consent field is changed, Next must skip the loader.
        rule.onNodeWithContentDescription("Next Icon").performClick()
        rule.waitForIdle()
        assertFalse(rule.shows(adLoader))
        assertTrue(rule.shows(app().getString(R.string.preparing_call)))
        // Popping back returns to the previous screen, and that screen must not request a banner
        // now, so the count falls to 0.
        scenario.onActivity { navController(it).popBackStack() }
        rule.waitForIdle()
        assertEquals(0, scenario.adViews())
    }

    /**
     * A push carrying an image and an appID opens MediaDialog through the notification intent.
     * Tapping the image must start the store link for appID and then close the dialog.
     */
    @Test fun aPushedImageOpensMediaDialog() {
        val image = "${StandInServer.url}/kidspolice/files/ad.png"
        val push = FCMNotification(title = "New", pushToImage = image, appID = "com.example.game")
        ActivityScenario.launch<MainActivity>(MainActivity.getNotificationIntent(app(), push)).use {
            rule.waitForIdle()
            tapInDialog("image")
            rule.waitForIdle()
            // nextStartedActivity is the intent that opening the link started, and its data string
            // is the resolved URL.
            val opened = shadowOf(app()).nextStartedActivity
            assertEquals("https://play.google.com/store/apps/details?id=com.example.game", opened.dataString)
            // The image disappearing confirms that onDismiss ran after the link opened.
            assertFalse(rule.showsIcon("image"))
        }
    }
}
