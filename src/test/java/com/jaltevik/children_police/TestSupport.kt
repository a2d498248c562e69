package com.jaltevik.children_police

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider

fun app(): App = ApplicationProvider.getApplicationContext()

/** True when some node shows [text] (the screens draw some titles twice, as text and shadow). */
fun ComposeTestRule.shows(text: String) =
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.showsIcon(description: String) =
    onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()

/**
 * The backend stand-in (stubs/server.py) on a free port of this machine, with the app's server
 * settings pointed at it. Its feedback log is a temporary file.
 */
object StandInServer {
    val feedbackLog: java.io.File = java.io.File.createTempFile("feedback", ".log")
    val url: String by lazy {
        val process = ProcessBuilder("python3", "stubs/server.py", "0")
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .apply { environment()["FEEDBACK_LOG"] = feedbackLog.path }
            .apply { environment()["FILE_CHUNK_DELAY"] = "0.05" }
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val port = process.inputStream.bufferedReader().readLine().removePrefix("PORT ").trim()
        "http://127.0.0.1:$port".also {
            System.setProperty("kidspolice.api.url", "$it/kidspolice/api/")
            System.setProperty("kidspolice.feedback.url", "$it/v2/api/save_feedback_android")
        }
    }
}
