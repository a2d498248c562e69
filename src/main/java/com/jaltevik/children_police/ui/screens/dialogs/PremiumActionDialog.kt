/*
 * Shows a modal premium upsell dialog: an analytics "Open" event is logged when it first composes,
 * then a stretched background image sits behind a column with an icon, a title, a message, a
 * subscribe image-button and a "remind me later" text. Only those two controls act. Each logs a
 * "Click" event and then calls its callback. The later path also saves the current time in
 * preferences before calling onDismiss. The dialog never hides itself, so the caller must drop it
 * from composition in its callbacks.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import android.os.Bundle
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.ui.theme.LightColorScheme as lightColorScheme
import com.jaltevik.children_police.utils.isTablet
import com.jaltevik.children_police.utils.managers.PrefsManager
import java.util.Calendar

@Composable
fun PremiumActionDialog(
    onSubscribeClick: () -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on Unit, the effect runs once each time the dialog enters composition, so
    // recompositions do not log "Open" again. Removing the dialog and showing it later logs a new
    // event.
    LaunchedEffect(Unit) {
        val bundle = Bundle().apply { putString("page", "PremiumActionDialog") }
        Firebase.analytics.logEvent("Open", bundle)
    }

    // The empty onDismissRequest makes back presses and outside taps do nothing, so the user
    // leaves only through the subscribe image or the later text. Turning off the platform default
    // width lets the Box's width fraction decide the dialog size.
    Dialog(onDismissRequest = { },
        DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The Box takes 35% of the available width on tablets and 93% elsewhere. On a 400dp-wide
        // phone that is 372dp, and the 16dp padding then insets the content inside it.
        Box(
            modifier = Modifier
                .fillMaxWidth(if (isTablet()) 0.35f else 0.93f)
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // matchParentSize sizes the background to the Box after the Column is measured, so the
            // image follows the content height and never sets it. FillBounds stretches it to that
            // size without keeping its aspect ratio.
            Image(
                painter = painterResource(R.drawable.bg_rate_dialog),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .matchParentSize(),
                contentScale = ContentScale.FillBounds
            )
            val padding = MaterialTheme.dimens.medium1
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = padding, vertical = padding),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Spacer(modifier = Modifier.height(MaterialTheme.dimens.small3))

                Image(
                    painter = painterResource(R.drawable.ic_action_premium),
                    contentDescription = null,
                    modifier = Modifier
                        .size(MaterialTheme.dimens.large180)
                        .padding(bottom = 16.dp)
                )

                // The right-to-left layout direction applies only to the title inside this
                // provider. The message and buttons below keep the direction inherited from the
                // surrounding composition.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Text(
                        text = stringResource(R.string.enjoy_premium),
                        modifier = Modifier
                            .padding(
                                top = MaterialTheme.dimens.small1,
                                bottom = MaterialTheme.dimens.small3
                            )
                            .align(Alignment.CenterHorizontally),
                        color = lightColorScheme.primary,
                        style = MaterialTheme.typography.headlineMedium.copy(
                            fontSize = 22.sp
                        ),
                    )
                }

                // Main message
                Text(
                    text = stringResource(R.string.premium_action_message),
                    modifier = Modifier.padding(horizontal = MaterialTheme.dimens.small3),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 14.sp,
                        lineHeight = 22.sp
                    )
                )
                Spacer(modifier = Modifier.height(MaterialTheme.dimens.small3))


                // remember keyed on onSubscribeClick keeps the same click lambda across
                // recompositions. A new one is built only when the caller passes a different
                // callback.
                Image(
                    modifier = Modifier
                        .height(65.dp)
                        .width(150.dp)
                        .align(Alignment.CenterHorizontally)
                        .clickable(onClick = remember(onSubscribeClick) {
                            {
                                // The event is logged before onSubscribeClick runs, so it is
                                // recorded even if the callback closes the dialog right away.
                                val bundle =
                                    Bundle().apply { putString("action", "premiumSubscribe") }
                                Firebase.analytics.logEvent("Click", bundle)
                                onSubscribeClick()
                            }
                        }),
                    painter = painterResource(R.drawable.btn_subscribe_dialog),
                    contentDescription = "Police Icon",
                )
                Spacer(modifier = Modifier.height(MaterialTheme.dimens.small2))
                // Remind me later button
                Text(
                    text = stringResource(R.string.remind_me_later),
                    modifier = Modifier.clickable(onClick = remember(onDismiss) {
                        {
                            val bundle = Bundle().apply { putString("action", "rate_later") }
                            Firebase.analytics.logEvent("Click", bundle)
                            // The saved value is the current epoch time in milliseconds, stored
                            // under the LATER_REVIEW_DATE key. It is written before onDismiss so
                            // the stored time exists once the caller reacts to the dismissal.
                            PrefsManager.set(
                                "LATER_REVIEW_DATE",
                                Calendar.getInstance().timeInMillis
                            )
                            // This is the only exit besides subscribing. Whether the dialog
                            // disappears depends on what the caller does in onDismiss.
                            onDismiss()
                        }
                    }),
                    style = MaterialTheme.typography.labelMedium.copy(
                        color = lightColorScheme.primary,
                        fontSize = 18.sp
                    ),
                )
                // Extra space at bottom
                Spacer(modifier = Modifier.height(MaterialTheme.dimens.small3))
            }
        }
    }
}
