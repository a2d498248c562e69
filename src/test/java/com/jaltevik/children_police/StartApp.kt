package com.jaltevik.children_police

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): the real App and MainActivity against the stand-in server, printing
 * what the first screen shows. Run by ./start, not by the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        println("Backend stand-in: ${StandInServer.url}")
        ActivityScenario.launch(MainActivity::class.java).use {
            Thread.sleep(2000)
            rule.waitForIdle()
            println("First screen shows:")
            rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
                fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                    node.config.getOrNull(SemanticsProperties.Text)?.let { println("  text: ${it.joinToString()}") }
                    node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { println("  image: ${it.joinToString()}") }
                    node.children.forEach { walk(it) }
                }
                walk(root)
            }
        }
    }
}
