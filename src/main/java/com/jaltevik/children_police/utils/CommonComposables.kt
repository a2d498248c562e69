/*
 * Shared Compose UI pieces: a modal loading dialog that shows a spinner whose ring is painted with
 * a white-to-primary gradient, and a tablet check based on the screen configuration. The dialog
 * hosts the gradient indicator, and `isTablet` reads the current configuration so callers
 * recompose when it changes.
 */
package com.jaltevik.children_police.utils

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.jaltevik.children_police.ui.theme.LightColorScheme as lightColorScheme

@Composable
fun LoadingDialog() {
    // The empty dismiss callback and both dismiss flags set to false mean the user cannot close
    // the dialog; it goes away only when the caller stops composing it.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        )
    ) {
        GradientCircularProgressIndicator()
    }
}

@Composable
fun GradientCircularProgressIndicator() {
    val brush = Brush.linearGradient(
        listOf(Color.White, lightColorScheme.primary)
    )
    CircularProgressIndicator(
        // Only the gradient ring is drawn; the indicator's own content is skipped.
        modifier = Modifier.drawWithContent {
            // The circle is centred in the indicator's bounds; for a 48×48 px indicator the radius
            // is 24 px, and the 4 dp stroke is centred on that edge.
            drawCircle(
                brush = brush, radius = size.minDimension / 2,
                style = Stroke(
                    width = 4.dp.toPx()
                )
            )
        },
        color = Color.Transparent,
        strokeWidth = 4.dp
    )
}

@Composable
fun isTablet(): Boolean {
    val configuration = LocalConfiguration.current
    // The 600 dp threshold applies to the smallest width, so a 411 dp phone is false in both
    // orientations.
    return configuration.smallestScreenWidthDp >= 600
}
