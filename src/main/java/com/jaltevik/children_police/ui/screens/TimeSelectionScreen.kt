/*
 * Shows the screen where the user picks one of four countdown lengths. It reads the chosen time,
 * gender and type from MainViewModel as Compose state, and writes each pick back through
 * setSelectedTime. Each TimeCard only draws one option and reports taps upward, so the view model
 * holds the single selection and every card recomposes from it. The Next button does nothing while
 * the selected time is 0. Otherwise it hands control to AdsManager, and the screen moves to the
 * prepare route only from the ad's dismissal callback. A local showLoader flag, flipped by the ad
 * callbacks, covers the screen with a loader and blocks back navigation while the ad is pending.
 */
package com.jaltevik.children_police.ui.screens

import android.app.Activity
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.jaltevik.children_police.MainViewModel
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.utils.AnalyticsLogger
import com.jaltevik.children_police.utils.isTablet
import com.jaltevik.children_police.utils.managers.AdsManager

/**
 * Lays out the top bar, the prompt, the grid of time cards and the Next button, with a loader
 * overlay stacked above them in one Box. Here the activity is only passed to AdsManager and
 * checked with isFinishing.
 */
@Composable
fun TimeSelectionScreen(
    navController: NavController,
    activity: Activity,
    mainViewModel: MainViewModel
) {
    // One interaction source is shared by every TimeCard, so all cards report their presses
    // through the same source. The cards pass a null indication, so no ripple is drawn.
    val interactionSource = remember { MutableInteractionSource() }
    // collectAsState recomposes the screen each time the view model flow emits. A selectedTime of
    // 0 is treated below as no choice made yet.
    val selectedTime by mainViewModel.selectedTime.collectAsState()
    val selectedAction by mainViewModel.selectedAction.collectAsState()
    val selectedGender by mainViewModel.selectedGender.collectAsState()
    val selectedType by mainViewModel.selectedType.collectAsState()

    // Local UI state that starts false each time the screen enters composition. Only the ad
    // callbacks passed to AdsManager change it.
    var showLoader by remember { mutableStateOf(false) }
    // The four offered lengths in display order. The phone layout splits this list by position, so
    // changing its order or size changes which values land in each row.
    val times = listOf(5, 10, 15, 20)

    // With Unit as the key, the open event is logged once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logOpen("time")
    }

    // While the loader shows, this empty handler consumes the system back press so the user cannot
    // leave mid-ad. When showLoader is false, the handler is disabled and back falls through to
    // normal navigation.
    BackHandler(enabled = showLoader) { }

    // Forces left-to-right layout for the whole screen so the back icon and customize icon keep
    // their sides in right-to-left locales. The text blocks below opt back into RTL locally.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(modifier = Modifier.fillMaxSize()) {

            // System-bar insets are applied only at the top and sides. The bottom gets a fixed
            // small3 padding instead of the navigation-bar inset.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        WindowInsets.systemBars
                            .only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
                            .asPaddingValues()
                    )
                    .padding(bottom = MaterialTheme.dimens.small3),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Top Bar
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = MaterialTheme.dimens.medium2,
                            top = MaterialTheme.dimens.medium2,
                            end = MaterialTheme.dimens.medium2
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The back icon is disabled while showLoader is true, matching the BackHandler
                    // above, so navigateUp cannot run during the ad.
                    Image(
                        painter = painterResource(id = R.drawable.ic_back),
                        modifier = Modifier
                            .size(MaterialTheme.dimens.medium4)
                            .clickable(enabled = !showLoader) {
                                navController.navigateUp()
                            },
                        contentDescription = "Back Icon"
                    )

                    Spacer(Modifier.width(MaterialTheme.dimens.small3))

                    // weight(1f) gives the police image all leftover row width, which pushes the
                    // customize column to the far edge.
                    Image(
                        painter = painterResource(id = R.drawable.ic_police_call),
                        modifier = Modifier
                            .weight(1f)
                            .padding(top = MaterialTheme.dimens.medium4)
                            .size(MaterialTheme.dimens.large180),
                        contentDescription = "Police Icon"
                    )

                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Color.Unspecified as the tint draws the drawable in its own colors
                        // instead of the content color.
                        Icon(
                            painter = painterResource(id = R.drawable.ic_customize_call),
                            contentDescription = null,
                            modifier = Modifier
                                .size(MaterialTheme.dimens.medium4)
                                .clickable {
                                    // This logs a Firebase "Click" event with an action parameter
                                    // directly, instead of going through AnalyticsLogger, before
                                    // navigating to custom_call.
                                    Firebase.analytics.logEvent("Click",
                                        Bundle().apply {
                                            putString("action", "custom_call_from_time")
                                        }
                                    )
                                    navController.navigate("custom_call")
                                },
                            tint = Color.Unspecified
                        )
                        // The fixed width makes the label wrap under the icon instead of widening
                        // the column. The shadow draws a blurred black copy offset by 3 px.
                        Text(
                            text = stringResource(id = R.string.customize_call),
                            modifier = Modifier.width(MaterialTheme.dimens.medium5),
                            color = Color.White,
                            fontSize = MaterialTheme.typography.labelMedium.fontSize,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.headlineMedium.copy(
                                shadow = Shadow(
                                    color = Color.Black,
                                    offset = Offset(3f, 3f),
                                    blurRadius = 4f
                                ),
                                lineHeight = 20.sp
                            )
                        )
                    }
                }
                // This spacer and the one after the grid both have weight 1f, so they split the
                // leftover height equally. That centers the prompt and grid between the top bar
                // and Next.
                Spacer(Modifier.weight(1f))

                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // The prompt is laid out right-to-left. Its text comes from DynamicTextStyle,
                    // built from the current selectedType.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                        Text(
                            text = DynamicTextStyle.buildTimeTextPart1(
                                context = LocalContext.current,
                                type = selectedType
                            ),
                            style = MaterialTheme.typography.labelLarge.copy(
                                color = Color.White,
                                shadow = Shadow(
                                    color = Color.Black,
                                    offset = Offset(3f, 3f),
                                    blurRadius = 4f
                                ),
                                fontSize = 28.sp
                            ),
                        )
                    }
                }

                Spacer(Modifier.height(MaterialTheme.dimens.medium1))

                Box(
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // isTablet decides the grid shape. On a tablet all four cards sit in a
                        // single row.
                        if (isTablet()) {
                            // Tablet: all 4 options in one row
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                times.forEach { time ->
                                    TimeCard(
                                        time = time,
                                        selectedTime = selectedTime,
                                        selectedGender = selectedGender,
                                        interactionSource = interactionSource,
                                        onTimeSelected = { mainViewModel.setSelectedTime(it) }
                                    )
                                }
                            }
                        } else {
                            // Phone: 2 rows of 2 each
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // take(2) yields 5 and 10 and takeLast(2) yields 15 and 20. With
                                // exactly four items, the two rows show each value once.
                                times.take(2).forEach { time ->
                                    TimeCard(
                                        time = time,
                                        selectedTime = selectedTime,
                                        selectedGender = selectedGender,
                                        interactionSource = interactionSource,
                                        onTimeSelected = { mainViewModel.setSelectedTime(it) }
                                    )
                                }
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                times.takeLast(2).forEach { time ->
                                    TimeCard(
                                        time = time,
                                        selectedTime = selectedTime,
                                        selectedGender = selectedGender,
                                        interactionSource = interactionSource,
                                        onTimeSelected = { mainViewModel.setSelectedTime(it) }
                                    )
                                }
                            }
                        }
                    }
                }

                Spacer(Modifier.weight(1f))

                // A selectedTime of 0 swaps in the disabled drawable. The image stays clickable,
                // so the click handler repeats the check.
                Image(
                    painter = painterResource(
                        id = if (selectedTime == 0) R.drawable.ic_next_disabeled
                        else R.drawable.ic_next
                    ),
                    contentDescription = "Next Icon",
                    modifier = Modifier
                        .height(MaterialTheme.dimens.buttonHeight)
                        .width(154.dp)
                        .clickable {
                            // Returning early means no ad is requested and the loader never
                            // appears until a time has been picked.
                            if (selectedTime == 0) return@clickable
                            // Navigation happens only in onAdDismissed, so the next screen
                            // opens after the ad closes or fails to show. onAdLoading and
                            // onAdHideAnim drive showLoader, which blocks back and the back icon
                            // meanwhile.
                            AdsManager.showInterstitialAd(
                                activity = activity,
                                onAdDismissed = {
                                    if (!activity.isFinishing) {
                                        // Any exception thrown by navigate here is caught and only
                                        // printed, so the ad callback returns normally.
                                        try {
                                            // The click is logged only when navigation is actually
                                            // attempted after the ad, and only if the activity is
                                            // not finishing.
                                            AnalyticsLogger.logClick("time_next_to_prepare")
                                            navController.navigate("prepare")
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                },
                                onAdLoading = { showLoader = true },
                                onAdHideAnim = { showLoader = false }
                            )
                        }
                )
            }

            // Full screen loader
            if (showLoader) {
                // Declared after the Column inside the same Box, so the overlay is drawn above the
                // whole screen.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The full-screen background is stretched with FillBounds so the screen's
                    // content cannot be seen behind the loader.
                    Image(
                        painter = painterResource(id = R.drawable.bg_all),
                        contentDescription = null,
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier.fillMaxSize()
                    )

                    // A panel of 10% white with rounded corners frames the spinner and label
                    // against the background.
                    Box(
                        modifier = Modifier
                            .background(
                                Color.White.copy(alpha = 0.1f),
                                RoundedCornerShape(16.dp)
                            )
                            .padding(30.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator(color = Color.White)
                            Spacer(Modifier.height(12.dp))
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                                // The label is a hard-coded string rather than a string resource,
                                // so it does not change with locale. It is laid out right-to-left.
                                Text(
                                    text = "جاري تحميل الإعلان..",
                                    style = MaterialTheme.typography.labelMedium.copy(
                                        fontWeight = FontWeight.SemiBold,
                                        shadow = Shadow(
                                            color = Color.Black.copy(alpha = 0.2f),
                                            offset = Offset(2f, 2f),
                                            blurRadius = 4f
                                        ),
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one selectable time option. The card grows and switches to a gender-specific background
 * when its time equals selectedTime, and it reports taps through onTimeSelected without changing
 * any state itself.
 */
@Composable
fun TimeCard(
    time: Int,
    selectedTime: Int,
    selectedGender: String,
    interactionSource: MutableInteractionSource,
    onTimeSelected: (Int) -> Unit
) {
    // A spring animates the scale between 1.0 and 1.1 whenever this card gains or loses the
    // selection. Every layer in the card reads this scale so they grow together.
    val scale by animateFloatAsState(
        targetValue = if (time == selectedTime) 1.1f else 1.0f,
        animationSpec = spring(),
        label = ""
    )
    // The shared interaction source and null indication mean a tap shows no ripple. A tap reports
    // the time and then logs it, so time 15 logs "time_select_15s".
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(MaterialTheme.dimens.large120)
            .padding(MaterialTheme.dimens.small1)
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) {
                onTimeSelected(time)
                AnalyticsLogger.logClick("time_select_${time}s")
            },
    ) {
        // When selected, gender "boy" picks the boy background and any other value picks the girl
        // background. Unselected cards all share one background.
        Image(
            painter = painterResource(
                id = when (selectedTime) {
                    time -> when (selectedGender) {
                        "boy" -> R.drawable.boy_bg_time_selected
                        else -> R.drawable.girl_bg_time_selected
                    }

                    else -> R.drawable.bg_time_unselected
                }
            ),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // TransformOrigin(0.5, 1) scales from the bottom center, so a selected card
                    // grows upward and sideways while its base stays in place.
                    scaleX = scale
                    scaleY = scale
                    transformOrigin = TransformOrigin(0.5f, 1f)
                }
        )
        Column(
            modifier = Modifier.padding(bottom = MaterialTheme.dimens.small1),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                contentAlignment = Alignment.Center
            ) {
                // A black copy of the number, shifted 1 dp right and down plus 4 dp start padding,
                // is drawn first. The white copy drawn after it in the same Box sits on top,
                // giving a hard shadow.
                Text(
                    modifier = Modifier
                        .offset(x = 1.dp, y = 1.dp)
                        .padding(
                            start = 4.dp,
                        )
                        .graphicsLayer {
                            scaleX = scale
                            scaleY = scale
                            transformOrigin = TransformOrigin(0.5f, 1f)
                        },
                    text = "$time",
                    fontSize = 40.sp,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium.copy(color = Color.Black),

                    )
                // The white number uses the same scale and origin as the background, so it grows
                // in step with the card.
                Text(
                    modifier = Modifier
                        .graphicsLayer {
                            scaleX = scale
                            scaleY = scale
                            transformOrigin = TransformOrigin(0.5f, 1f)
                        },
                    text = "$time",
                    fontSize = 40.sp,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium.copy(color = Color.White),

                    )
            }
            Box {
                // 5 and 10 take the plural unit string, while 15 and 20 take the singular one.
                // This black copy with 2 dp start padding sits behind the white label as a shadow.
                Text(
                    modifier = Modifier.padding(start = 2.dp),
                    text = if (time == 5 || time == 10)
                        stringResource(R.string.seconds_plural)
                    else
                        stringResource(R.string.second_singular),
                    color = Color.Black,
                    fontSize = MaterialTheme.typography.labelMedium.fontSize,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium
                )
                // The white unit label is drawn last, so it is on top. It also adds a blurred
                // black shadow offset by 3 px.
                Text(
                    text = if (time == 5 || time == 10)
                        stringResource(R.string.seconds_plural)
                    else
                        stringResource(R.string.second_singular),
                    color = Color.White,
                    fontSize = MaterialTheme.typography.labelMedium.fontSize,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelMedium.copy(
                        shadow = Shadow(
                            color = Color.Black,
                            offset = Offset(3f, 3f),
                            blurRadius = 4f
                        )
                    )
                )
            }
        }
    }
}
