/*
 * Draws a modal update notice over a stretched background image: a title, a message ending in the
 * version name, an Update link and one closing action. One flag, isDismissable, sets the dialog
 * properties, the dismiss request, and the last text's label and action. So the same dialog is
 * either a cancellable prompt or one that blocks the app.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.jaltevik.children_police.R
import com.jaltevik.children_police.openLinkInBrowser
import com.jaltevik.children_police.ui.theme.LightColorScheme
import com.jaltevik.children_police.ui.theme.dimens

/**
 * Tells the user that versionName is out. Update opens the store page; a dismissable update can
 * be cancelled, otherwise the only way out is closing the app.
 */
@Composable
fun ForceUpdateDialog(
    isDismissable: Boolean,
    versionName: String,
    onDismiss: () -> Unit
) {
    // The cast throws when the composition's context is not an Activity, so this dialog needs an
    // activity host.
    val activity = LocalContext.current as Activity
    // When not dismissable, Back and taps outside are turned off, and the dismiss request does
    // nothing.
    Dialog(
        onDismissRequest = { if (isDismissable) onDismiss() },
        DialogProperties(dismissOnBackPress = isDismissable, dismissOnClickOutside = isDismissable)
    ) {
        Box(modifier = Modifier.fillMaxWidth().padding(MaterialTheme.dimens.small3)) {
            // matchParentSize sizes the image to the Box, whose size comes from the Column.
            // FillBounds stretches the image to that size without keeping its aspect ratio.
            Image(
                painter = painterResource(R.drawable.bg_rate_dialog),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.FillBounds
            )
            Column(
                modifier = Modifier.fillMaxWidth().padding(MaterialTheme.dimens.medium1),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(MaterialTheme.dimens.small3)
            ) {
                Text(
                    text = stringResource(R.string.new_version_title),
                    color = LightColorScheme.primary,
                    style = MaterialTheme.typography.headlineMedium
                )
                // The version name is appended after a space, at the end of the localized message.
                Text(
                    text = "${stringResource(R.string.new_version_message)} $versionName",
                    color = Color.Black,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = stringResource(R.string.update),
                    modifier = Modifier.clickable {
                        // The store page is built from this app's own package name. The dialog
                        // stays open after the tap.
                        activity.openLinkInBrowser("https://play.google.com/store/apps/details?id=${activity.packageName}")
                    },
                    color = LightColorScheme.primary,
                    style = MaterialTheme.typography.headlineMedium
                )
                // For a blocking update, Close finishes the activity instead of calling onDismiss,
                // since the dialog cannot be dismissed.
                Text(
                    text = stringResource(if (isDismissable) R.string.cancel else R.string.close),
                    modifier = Modifier.clickable { if (isDismissable) onDismiss() else activity.finish() },
                    color = Color.Black,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}
