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
