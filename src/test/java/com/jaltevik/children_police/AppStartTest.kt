/*
 * Checks under Robolectric that a first launch shows the dialect chooser. It also checks that a
 * relaunch shows the home screen once the first-fetch flag is off and a dialect is stored. The
 * second launch depends on preferences written between the two launches, so the order of steps
 * matters.
 */
package com.jaltevik.children_police

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.jaltevik.children_police.utils.managers.PrefsManager
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun firstRunShowsLanguagesThenHomeOnceADialectWasChosen() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForIdle()
            assertTrue(rule.shows(app().getString(R.string.choose_dialect)))
        }
        // These are set only after the first scenario closes, so only the second launch sees a
        // returning user.
        PrefsManager.set("FIRST_FETCH", false)
        PrefsManager.set("SELECTED_LANGUAGE", "egyp")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForIdle()
            assertTrue(rule.showsIcon("Settings Icon"))
        }
    }
}
