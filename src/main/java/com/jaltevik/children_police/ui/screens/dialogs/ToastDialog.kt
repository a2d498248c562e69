/*
 * Shows a modal message dialog whose body is a stretched background image holding an icon, a
 * title, a message and an image-based close button. The `type` value picks the icon, and
 * `isTablet()` narrows the width and adds vertical padding on tablets. The back button, a tap
 * outside and the close button all call the same `onDismiss`, and the caller must stop composing
 * this dialog there for it to disappear.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.LightColorScheme as lightColorScheme
import com.jaltevik.children_police.utils.ToastType
import com.jaltevik.children_police.utils.isTablet

@Composable
fun ToastDialog(
    type: Int,
    title: String,
    message: String,
    onDismiss: () -> Unit
) {
    // Remembered so the same source survives recompositions; it is passed with a null indication
    // so the close button shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // With `usePlatformDefaultWidth` off, the Box's width fraction below sets the dialog width
    // instead of the platform's default width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,   // ✅ Android back button closes the dialog
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false
        )
    ) {
        // The width fraction is taken of the dialog window, for example 0.6 on a tablet or 0.9 on
        // a phone; the padding comes after it, so it insets the content within that width.
        Box(
            modifier = Modifier
                .fillMaxWidth(if (isTablet()) 0.6f else 0.9f)
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // `matchParentSize` sizes the background to the Box after the Column is measured, so
            // the Column alone sets the height; `FillBounds` stretches the image to fit without
            // keeping its aspect ratio.
            Image(
                painter = painterResource(R.drawable.bg_toast_dialog),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.FillBounds
            )

            // Tablets get 32dp top and 22dp bottom padding, while phones get 16dp on every side.
            Column(
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        top = if (isTablet()) 32.dp else 16.dp,
                        end = 16.dp,
                        bottom = if (isTablet()) 22.dp else 16.dp
                    ),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // `Color.Unspecified` draws the drawable in its own colors instead of tinting it.
                Icon(
                    painter = painterResource(
                        when (type) {
                            // The `type` Int is compared with `ToastType` values; any value other
                            // than the success or warning value, including unknown ones, shows the
                            // fail icon.
                            ToastType.SUCCESS.value -> R.drawable.ic_toast_success
                            ToastType.WARNING.value -> R.drawable.ic_toast_warning
                            else -> R.drawable.ic_toast_fail
                        }
                    ),
                    contentDescription = "Toast Icon",
                    modifier = Modifier.size(55.dp),
                    tint = Color.Unspecified
                )

                // Colored from `LightColorScheme` directly, so the title keeps that color whatever
                // theme is active.
                Text(
                    text = title,
                    color = lightColorScheme.primary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium
                        .copy(fontSize = 20.sp)
                )

                Text(
                    text = message,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium
                        .copy(fontSize = 12.sp)
                )

                // Padding precedes the size modifiers, so the 16dp gap sits below a 60×140dp
                // clickable image.
                Image(
                    painter = painterResource(R.drawable.btn_close),
                    contentDescription = "Close Button",
                    modifier = Modifier
                        .padding(bottom = 16.dp)
                        .height(60.dp)
                        .width(140.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) {
                            // Runs the same callback as back press and outside tap.
                            onDismiss()
                        }
                )
            }
        }
    }
}
