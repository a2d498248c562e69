/*
 * Shows a rating prompt inside a dialog and logs analytics events when it opens and when the user
 * acts. A star bar writes to a local rating value, and that value picks both the face image and
 * which action button is shown. A rating above 3 stores the current time under LATER_REVIEW_DATE,
 * then calls onRateClick and onDismiss. A rating of 3 or less calls only onFeedback, so this code
 * does not close the dialog on that path. The remind-me-later link stores the same timestamp and
 * then dismisses.
 */
package com.jaltevik.children_police.ui.screens.dialogs

import android.os.Bundle
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.gowtham.ratingbar.RatingBar
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.ui.theme.LightColorScheme as lightColorScheme
import com.jaltevik.children_police.utils.isTablet
import com.jaltevik.children_police.utils.managers.PrefsManager
import java.util.Calendar

/**
 * src is sent only as the "source" value of the opening events. The three callbacks are invoked
 * solely from the dialog's own controls and dismiss requests.
 */
@Composable
fun RateDialog(
    src: String,
    onFeedback: () -> Unit,
    onRateClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // With a Unit key, the effect runs once when the dialog enters composition. Recompositions
    // caused by rating changes therefore do not log the opening events again.
    LaunchedEffect(Unit) {
        val bundle = Bundle()
        bundle.putString("page", "rate")
        bundle.putString("source", src)
        // The same bundle, holding page and source, is sent under two event names.
        Firebase.analytics.logEvent("Open", bundle)
        Firebase.analytics.logEvent("open_rate", bundle)
    }
    // Back press and outside taps both reach onDismiss. Turning off the platform default width
    // lets the Box's fraction set the dialog width.
    Dialog(
        onDismissRequest = { onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
        )
    ) {


        // The dialog takes 35% of the available width on tablets and 93% elsewhere, minus 16dp
        // padding on each side.
        Box(
            modifier = Modifier
                .fillMaxWidth(if (isTablet()) 0.35f else 0.93f)
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {

            // matchParentSize sizes the background to the Box as measured by the Column. The image
            // therefore stretches behind the content and never sets the dialog size itself.
            Image(
                painter = painterResource(R.drawable.bg_rate_dialog),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .matchParentSize(),
                contentScale = ContentScale.FillBounds // Stretches the image to fill the box
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = MaterialTheme.dimens.medium1, vertical = MaterialTheme.dimens.medium1),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(MaterialTheme.dimens.medium1))
                Text(
                    text = stringResource(R.string.rate_dialog_title),
                    modifier = Modifier
                        .padding(top = MaterialTheme.dimens.small1)
                        .padding(bottom = MaterialTheme.dimens.small3)
                        .align(Alignment.CenterHorizontally),
                    color = lightColorScheme.primary,
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontSize = 22.sp
                    )
                )
                Text(
                    text = stringResource(R.string.rate_dialog_message),
                    modifier = Modifier
                        .padding(horizontal = MaterialTheme.dimens.small3)
                        .padding(bottom = MaterialTheme.dimens.small1),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 14.sp
                    )
                )

                // Because this uses remember rather than rememberSaveable, the rating resets to 5
                // whenever the dialog is composed anew, including after a configuration change.
                var rating by remember { mutableFloatStateOf(5f) }

                // toInt truncates toward zero, so 4.7 shows ic_rate_4. Any value outside 0..5
                // falls back to the five-star image.
                Image(
                    painter = painterResource(
                        when (rating.toInt()) {
                            5 -> R.drawable.ic_rate_5
                            4 -> R.drawable.ic_rate_4
                            3 -> R.drawable.ic_rate_3
                            2 -> R.drawable.ic_rate_2
                            1 -> R.drawable.ic_rate_1
                            0 -> R.drawable.ic_rate_0
                            else -> R.drawable.ic_rate_5
                        }
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .size(MaterialTheme.dimens.large120)
                        .padding(bottom = 16.dp)
                )

                // Both callbacks write the same state, so the face image and button change during
                // a drag as well as when the rating is released.
                RatingBar(
                    value = rating,
                    spaceBetween = 1.dp,
                    painterEmpty = painterResource(R.drawable.star_empty),
                    painterFilled = painterResource(R.drawable.star_filled),
                    onValueChange = { rating = it },
                    onRatingChanged = {
                        rating = it
                    },
                    size = MaterialTheme.dimens.medium4
                )

                Spacer(modifier = Modifier.height(MaterialTheme.dimens.medium1))

                // The threshold is strictly greater than 3, so 4.0 shows the rate button and 3.0
                // shows the report-problem button. The width below follows the same test: large120
                // for rate and large180 for report.
                val buttonImage : Painter = if(rating > 3) painterResource(R.drawable.btn_rate) else painterResource(R.drawable.btn_report_problem)
                // Every tap logs a "Rate" event before branching. The stars value is the Float
                // rendered as text, for example "rating_5.0".
                Image(
                    painter = buttonImage,
                    contentDescription = "Police Icon",
                    modifier = Modifier
                        .height(MaterialTheme.dimens.medium5)
                        .width(if(rating>3) MaterialTheme.dimens.large120 else MaterialTheme.dimens.large180)
                        .align(Alignment.CenterHorizontally)
                        .clickable(onClick = {
                            val bundle = Bundle()
                            bundle.putString("status", "rate")
                            bundle.putString("stars", "rating_$rating")
                            Firebase.analytics.logEvent("Rate", bundle)
                            if(rating>3){
                                // Saves the current epoch milliseconds under the same key that the
                                // remind-me-later link writes.
                                PrefsManager.set("LATER_REVIEW_DATE",Calendar.getInstance().timeInMillis)
                                // onRateClick runs before onDismiss, so the rate action is started
                                // while the dialog is still composed.
                                onRateClick()
                                onDismiss()
                            }else{
                                // Low ratings go only to onFeedback, and the dialog stays open
                                // unless that callback removes it.
                                onFeedback()
                            }
                        })
                )

                Spacer(modifier = Modifier.height(MaterialTheme.dimens.medium1))

                // Logs "Rate" with status "later" and no star count, saves the timestamp, then
                // closes through onDismiss.
                Text(
                    text = stringResource(R.string.remind_me_later),
                    modifier = Modifier
                        .clickable(onClick = {
                            val bundle = Bundle()
                            bundle.putString("status", "later")
                            Firebase.analytics.logEvent("Rate", bundle)
                            PrefsManager.set("LATER_REVIEW_DATE",Calendar.getInstance().timeInMillis)
                            onDismiss()
                        }),
                    style = MaterialTheme.typography.labelMedium.copy(
                        color = lightColorScheme.primary,
                        fontSize = 18.sp
                    )
                )
                Spacer(modifier = Modifier.height(MaterialTheme.dimens.medium1))
            }
        }
    }
}
