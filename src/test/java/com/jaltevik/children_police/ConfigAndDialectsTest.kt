/*
 * Checks where the app's config comes from and how dialect files arrive. Offline, the config comes
 * from the bundled asset. Online, it comes from StandInServer and is cached to data.json. A cached
 * file wins when offline, along with the forced or dismissable update prompt it carries. Each test
 * first clears FlowData, opens the first-run language list through languages, and then checks zip
 * URLs, prefs and files under filesDir. Download tests drive LanguageDownloader through the list
 * or call it directly, and watch its progress and completion callbacks and the folder it leaves
 * behind.
 */
package com.jaltevik.children_police

import android.net.ConnectivityManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.jaltevik.children_police.utils.FlowData
import com.jaltevik.children_police.utils.managers.LanguageDownloader
import com.jaltevik.children_police.utils.managers.PrefsManager
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigAndDialectsTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * A getter, so the File is built against the current filesDir on every read.
     */
    private val cache get() = File(app().filesDir, "data.json")
    /**
     * Finds the dialect by id in the loaded config; single throws if the id is missing or
     * repeated, and the result is null when no config is loaded yet.
     */
    private fun zipUrl(id: String) = FlowData.decryptedData?.dialects?.single { it.id == id }?.zipURL

    /**
     * Clearing FlowData before each test makes every launch load the config again, so languages
     * waits on a fresh load.
     */
    @Before fun noConfigYet() = FlowData.setDecryptedData(null)

    /**
     * Marks the default network inactive in the shadow ConnectivityManager; it runs before launch
     * so the config load already sees no network.
     */
    private fun offline() =
        shadowOf(app().getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)

    /** Launches the first run and waits for the languages list the config fills. */
    private fun languages(block: (ActivityScenario<MainActivity>) -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        // Waits on a dialect label in the list, since the tests go on to tap the list.
        rule.waitUntil(10000) { rule.shows("نجدي") }
        rule.waitForIdle()
        block(it)
    }

    /**
     * Takes the first node with this text whether or not it is clickable, unlike tapText in
     * CallSetupSteps.
     */
    private fun tap(text: String) = rule.onAllNodesWithText(text)[0].performClick()

    @Test fun offlineTheConfigComesFromTheAssetAndADownloadSaysThereIsNoNetwork() {
        offline()
        languages {
            // Offline, najd's URL is the one from the asset, and data.json stays absent because
            // nothing was fetched.
            assertEquals("https://app-backend.example/kidspolice/files/najd.zip", zipUrl("najd"))
            assertEquals(listOf("glf1", "moro", "sham", "egyp", "najd", "kuwa"), FlowData.decryptedData!!.dialects.map { it.id })
            assertFalse(cache.exists())
            // najd is not bundled, so tapping it offline reports no internet instead of
            // downloading.
            tap("نجدي")
            assertTrue(rule.shows(app().getString(R.string.no_internet_connection)))
        }
    }

    @Test fun onlineTheConfigComesFromTheServerAndIsCached() {
        val server = StandInServer.url
        languages {
            // The zip URL must be built on the server's address, which shows that the config came
            // from the server.
            assertEquals("$server/kidspolice/files/najd.zip", zipUrl("najd"))
            // waitForIdle inside the condition lets the app finish writing between polls; a
            // non-empty file means the fetched config was cached.
            rule.waitUntil(15_000) { rule.waitForIdle(); cache.length() > 0 }
        }
    }

    /** Caches a config, made by the stand-in's script, that announces version 9.9 (code 99). */
    private fun cacheAnUpdate(dismissable: Boolean) {
        // The Kotlin flag is written into the script as the Python literal True or False.
        val script = "import base64,json,sys; sys.path.insert(0,'stubs'); import make_data as m\n" +
            "c = m.plain_config('http://cache.example')\n" +
            "c['forceUpdate'].update(versionCode='99', versionName='9.9', dismissable=${if (dismissable) "True" else "False"})\n" +
            "print(base64.b64encode(m.encrypt(m.config_key(), json.dumps(c).encode())).decode())"
        // Needs python3 on the PATH; only stdout is read, and trim drops the newline that print
        // adds.
        cache.writeText(ProcessBuilder("python3", "-c", script).start().inputStream.reader().readText().trim())
        // Going offline after caching keeps the app from replacing the cached config with a
        // fetched one.
        offline()
    }

    @Test fun offlineACachedConfigWinsAndAHigherVersionCodeForcesTheUpdate() {
        cacheAnUpdate(dismissable = false)
        // The URL from the cached config is used in place of the asset's.
        languages { scenario ->
            assertEquals("http://cache.example/files/najd.zip", zipUrl("najd"))
            assertTrue(rule.shows(app().getString(R.string.new_version_title)) && rule.shows("9.9"))
            // A non-dismissable update offers no Cancel.
            assertFalse(rule.shows(app().getString(R.string.cancel)))
            tap(app().getString(R.string.update))
            assertEquals("https://play.google.com/store/apps/details?id=${app().packageName}", shadowOf(app()).nextStartedActivity.dataString)
            tap(app().getString(R.string.close))
            // Close finishes the activity, so there is no way past a forced update.
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test fun aDismissedUpdateStaysDismissedOnTheNextScreen() {
        cacheAnUpdate(dismissable = true)
        languages {
            // After Cancel, picking the bundled egyp dialect must reach home without the prompt
            // coming back.
            tap(app().getString(R.string.cancel))
            tap("مصري")
            rule.waitForIdle()
            assertTrue(rule.showsIcon("Settings Icon"))
            assertFalse(rule.shows(app().getString(R.string.new_version_title)))
        }
    }

    @Test fun choosingABundledDialectOnTheFirstRunLeadsHome() {
        languages {
            tap("مصري")
            rule.waitForIdle()
            assertTrue(rule.showsIcon("Settings Icon"))
        }
        // Checked after the scenario closes: the first-run choice leaves these prefs and the .ok
        // marker in egyp's folder.
        assertEquals("egyp", PrefsManager.preferences.getString("SELECTED_LANGUAGE", ""))
        assertFalse(PrefsManager.preferences.getBoolean("FIRST_FETCH", true))
        assertTrue(File(app().filesDir, "egyp/.ok").exists())
    }

    @Test fun aDownloadShowsProgressThenTheDialectIsUnzippedAndSelectable() {
        StandInServer.url
        languages {
            tap("نجدي")
            // A percent sign appearing in the tree shows that download progress is displayed.
            rule.waitUntil(15_000) { rule.shows("%") }
            // The dialect counts as downloaded once its id is in DOWNLOADED_DIALECTS; the empty
            // default keeps the !! from failing before the first write.
            rule.waitUntil(10000) { rule.waitForIdle(); PrefsManager.preferences.getStringSet("DOWNLOADED_DIALECTS", setOf())!!.contains("najd") }
            // .raw files in najd's folder show that the zip was unpacked.
            assertTrue(File(app().filesDir, "najd").list()!!.any { it.endsWith(".raw") })
            // A second tap on a downloaded dialect selects it rather than downloading it again.
            tap("نجدي")
            rule.waitForIdle()
            assertTrue(rule.showsIcon("Settings Icon"))
        }
        assertEquals("najd", PrefsManager.preferences.getString("SELECTED_LANGUAGE", ""))
    }

    @Test fun aDownloadCancelledAndStartedAgainReportsItsProgressAndUnzips() {
        StandInServer.url
        languages {
            // Calls the downloader directly, outside the UI: the first callback collects progress
            // values, the third marks completion, and the others are ignored.
            val downloader = LanguageDownloader(app(), "najd")
            // CopyOnWriteArrayList lets the callback add values while the test reads them.
            val progress = CopyOnWriteArrayList<Float>()
            downloader.startDownloading(zipUrl("najd")!!, { progress += it }, {}, {}, {})
            CallSetupSteps.await { progress.isNotEmpty() }
            // Cancels as soon as any progress arrives, then starts over; clearing the list makes
            // the final assertion see only the second run's values.
            downloader.cancel()
            progress.clear()
            var done = false
            downloader.startDownloading(zipUrl("najd")!!, { progress += it }, {}, { done = true }, {})
            CallSetupSteps.await(15_000) { done }
            // A last value of 1f means the second run went to the end.
            assertEquals(1f, progress.last())
            assertTrue(File(app().filesDir, "najd/boy_bad_bath.raw").exists())
        }
    }

    @Test fun aDownloadAnsweredWith404LeavesTheDialectNotDownloadedAndSaysSo() {
        StandInServer.url
        languages {
            // This dialect lies further down the list, so it is scrolled into view before the tap.
            rule.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("كويتي"))
            tap("كويتي")
            // The 404 is reported with the no-internet message; the checks that follow show that
            // no pref, no folder and no selection was left behind.
            rule.waitUntil(10000) { rule.shows(app().getString(R.string.no_internet_connection)) }
            assertFalse(PrefsManager.preferences.getStringSet("DOWNLOADED_DIALECTS", setOf())!!.contains("kuwa"))
            assertFalse(File(app().filesDir, "kuwa").exists())
            assertEquals("", PrefsManager.preferences.getString("SELECTED_LANGUAGE", ""))
        }
    }
}
