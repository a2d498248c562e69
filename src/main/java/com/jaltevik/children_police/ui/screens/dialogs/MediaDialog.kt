/*
 * Shows pushed media in a dialog, either a looping video or an image fetched from its URL, with a
 * close image underneath. Taps on the Compose box and taps on the native video view both run one
 * shared action, which opens a link and then dismisses the dialog. The close image only dismisses.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import android.app.Activity
import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.jaltevik.children_police.openLinkInBrowser
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.dimens

/**
 * Shows a pushed image or video. Tapping it opens appID's store page, or the media's url when the
 * push names no app.
 */
@Composable
fun MediaDialog(
    type: String,
    url: String,
    appID: String,
    onDismiss: () -> Unit
) {
    // The cast throws unless the composition's context is itself an Activity, so this dialog must
    // be composed directly inside one.
    val activity = LocalContext.current as Activity
    // The link is opened before onDismiss runs. For appID "com.example.game" the link is the store
    // details URL ending in id=com.example.game, which BillingAdsTest checks.
    val openTarget = {
        activity.openLinkInBrowser(
            if (appID.isNotEmpty()) "https://play.google.com/store/apps/details?id=$appID" else url
        )
        onDismiss()
    }
    Dialog(onDismissRequest = onDismiss) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(modifier = Modifier.fillMaxWidth().aspectRatio(1f).clickable { openTarget() }) {
                // Only the exact value "video" takes this branch. Any other type, including an
                // empty or differently cased one, is drawn as an image.
                if (type == "video") {
                    // The factory runs once, when the view is created, so the URI and listeners
                    // are set only then. A later url passed to the same composition does not reach
                    // the existing VideoView.
                    AndroidView(
                        factory = { ctx ->
                            VideoView(ctx).apply {
                                setVideoURI(Uri.parse(url))
                                // Looping is set on the prepared MediaPlayer, so the clip restarts
                                // by itself, and playback begins only once preparation has
                                // finished.
                                setOnPreparedListener { it.isLooping = true; start() }
                                // The same action is set on the native view, so a tap on the video
                                // itself also opens the target and closes the dialog.
                                setOnClickListener { openTarget() }
                            }
                        },
                        modifier = Modifier.fillMaxWidth().aspectRatio(1f)
                    )
                } else {
                    // The type string is the content description, so the test finds a non-video
                    // push under "image".
                    AsyncImage(model = url, contentDescription = type, modifier = Modifier.fillMaxWidth().aspectRatio(1f))
                }
            }
            // This button leaves the link unopened.
            Image(
                painter = painterResource(R.drawable.btn_close),
                contentDescription = "Close Button",
                modifier = Modifier.padding(top = MaterialTheme.dimens.small3).size(MaterialTheme.dimens.large120, MaterialTheme.dimens.medium5)
                    .clickable { onDismiss() }
            )
        }
    }
}
