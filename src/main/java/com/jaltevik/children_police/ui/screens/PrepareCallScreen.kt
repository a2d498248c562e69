/*
 * Shows a lock-screen-style waiting screen with a live Arabic-locale date and clock over a custom
 * or bundled background, then moves to the "call" route. A process lifecycle observer flips
 * isTimerRunning on stop and start, and that flag drives both the one-second clock loop and the
 * countdown effect. The countdown adds up elapsedTime until selectedTime seconds pass. Then, if a
 * language is set and its dialect assets are not ready, it starts a prefetch and polls every two
 * seconds. After that it navigates once, guarded by navigationTriggered. The custom background URI
 * is read from preferences on first composition and again whenever selectedBackground changes.
 */
package com.jaltevik.children_police.ui.screens

import android.icu.text.SimpleDateFormat
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.jaltevik.children_police.MainViewModel
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.utils.AnalyticsLogger
import com.jaltevik.children_police.utils.isTablet
import com.jaltevik.children_police.utils.managers.MediaPlayerManager
import com.jaltevik.children_police.utils.managers.PrefsManager
import kotlinx.coroutines.delay
import java.util.Date
import java.util.Locale

@Composable
fun PrepareCallScreen(navController: NavController, mainViewModel: MainViewModel) {
    // These flows are collected as Compose state, so a new value recomposes the screen and
    // relaunches any effect that uses it as a key.
    val selectedTime by mainViewModel.selectedTime.collectAsState()
    val selectedBackground by mainViewModel.selectedBackground.collectAsState()
    val selectedLanguage by mainViewModel.selectedLanguage.collectAsState()
    // A stored value that is not a String falls back to an empty string, and an empty string
    // yields a null URI, which makes the UI draw the bundled drawable instead.
    var customBackgroundUri by remember {
        val savedImage = try {
            PrefsManager.preferences.getString("SELECTED_CUSTOM_IMAGE", "") as String
        } catch (e: ClassCastException) {
            ""
        }
        mutableStateOf(
            savedImage.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
        ) }

    // Update current time and date every second
    var currentTime by remember { mutableStateOf(getFormattedTime()) }
    var currentDate by remember { mutableStateOf(getFormattedDate()) }

    // State variables for timer
    var elapsedTime by remember { mutableLongStateOf(0L) }
    var isTimerRunning by remember { mutableStateOf(true) }
    // Add a navigation trigger state to avoid navigating twice
    var navigationTriggered by remember { mutableStateOf(false) }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Observes the whole process lifecycle rather than this screen's, so backgrounding the app
    // pauses both loops; onDispose removes the observer so it does not outlive the composable and
    // keep writing to its state.
    DisposableEffect(Unit) {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val observer = LifecycleEventObserver { _, event ->

            when (event) {

                Lifecycle.Event.ON_STOP -> {
                    isTimerRunning = false

                }

                Lifecycle.Event.ON_START -> {
                    isTimerRunning = true
                }

                else -> {}
            }
        }

        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    // Date/time tick
    LaunchedEffect(isTimerRunning) {
        while (isTimerRunning) {
            currentTime = getFormattedTime()
            currentDate = getFormattedDate()
            delay(1000L)
        }
    }

    // Any key change cancels the running coroutine and starts a new one; the guard at the top
    // keeps a paused or already navigated screen from counting again.
    LaunchedEffect(isTimerRunning, selectedTime, navigationTriggered) {
        if (!isTimerRunning || navigationTriggered) return@LaunchedEffect

        // Keep the user on the prepare screen for the configured time
        val targetElapsed = selectedTime * 1000L
        // The delay comes before the increment, so a second is only counted once it has fully
        // passed; a cancellation during the delay drops that partial second.
        while (isTimerRunning && elapsedTime < targetElapsed) {
            delay(1000L)
            elapsedTime += 1000L
        }
        Log.d("prepareWait", "Initial prepare wait done; elapsed=${elapsedTime}ms target=${targetElapsed}ms")

        // Back out if user navigated during timer
        if (!isTimerRunning || navigationTriggered) return@LaunchedEffect

        // If the dialect assets are not ready at the end of the timer, keep polling until they are
        val lang = selectedLanguage
        // An empty language skips the asset checks and goes straight to navigation.
        if (lang.isEmpty() || MediaPlayerManager.isDialectReady(context, lang)) {
            Log.d("prepareWait", "Assets already ready for $lang; no extra wait")
        } else {
            Log.d("prepareWait", "Assets not ready for $lang after timer; starting 2s polling")
            // Ensure background prefetch is running in case it wasn't started
            MediaPlayerManager.prefetchDialectIfNeeded(context, lang, scope)
            // The loop ends only when the assets become ready or the timer stops; because it
            // checks every two seconds, navigation can trail readiness by up to two seconds.
            while (isTimerRunning && !MediaPlayerManager.isDialectReady(context, lang)) {
                delay(2000L)
                Log.d("prepareWait", "Still waiting for unzip of $lang ...")
            }
            // Rechecks readiness to tell which condition ended the loop; this only chooses the log
            // line, and navigation below depends on the flags alone.
            if (MediaPlayerManager.isDialectReady(context, lang)) {
                Log.d("prepareWait", "Assets ready for $lang; proceeding to call")
            } else {
                Log.d("prepareWait", "Wait aborted (timer stopped or navigation triggered) for $lang")
            }
        }

        // Setting navigationTriggered first makes the relaunch it causes hit the early return
        // instead of navigating again; navigate() still runs because the non-suspending code
        // finishes before that cancellation takes effect.
        if (isTimerRunning && !navigationTriggered) {
            navigationTriggered = true
            Log.d("prepareWait", "Navigating to call screen")
            AnalyticsLogger.logClick("prepare_to_call")
            navController.navigate("call")
        }
    }

    // Analytics logging
    LaunchedEffect(Unit) {
        AnalyticsLogger.logOpen("prepare")
    }

    // Start background prefetch of dialect assets for current language
    LaunchedEffect(Unit) {
        // Reads the language once at entry; if the assets are still missing when the timer ends,
        // the countdown effect calls the same prefetch again.
        val lang = selectedLanguage
        if (lang.isNotEmpty()) {
            Log.d("prepareWait", "Prefetch kick-off for $lang on prepare screen entry")
            MediaPlayerManager.prefetchDialectIfNeeded(context, lang, scope)
        }
    }

    // Reload the custom background when the selected background changes
    LaunchedEffect(selectedBackground) {
        val savedImage = try {
            PrefsManager.preferences.getString("SELECTED_CUSTOM_IMAGE", "") as String
        } catch (e: ClassCastException) {
            ""
        }
        customBackgroundUri =
            savedImage.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
    }

    // UI
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The custom image is drawn only when background option 1 is selected and a URI exists; in
        // every other case, including a missing saved image, the bundled background is drawn.
        if (selectedBackground == 1 && customBackgroundUri != null) {
            // Crop fills the screen and keeps the aspect ratio; the half-transparent black layer
            // drawn after it darkens the photo so the white text stays readable.
            AsyncImage(
                model = customBackgroundUri,
                contentDescription = "Custom Prepare Background",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Dark overlay
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
            )
        } else {
            // FillBounds stretches the drawable to the full screen without keeping its aspect
            // ratio.
            Image(
                painter = painterResource(R.drawable.bg_all),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }

        val dimens = MaterialTheme.dimens
        // Tablets get less top padding (large80 instead of large120).
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = if (isTablet()) dimens.large80 else dimens.large120),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = currentDate,
                style = MaterialTheme.typography.headlineMedium.copy(
                    color = Color.White,
                    fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                    fontWeight = FontWeight.Medium,
                    shadow = Shadow(
                        color = Color.Black,
                        offset = Offset(3f, 3f),
                        blurRadius = 4f
                    )
                )
            )
            // The clock uses a fixed 70 sp size instead of the theme size, with the same black
            // drop shadow as the date.
            Text(
                text = currentTime,
                modifier = Modifier.padding(top = dimens.small1),
                style = MaterialTheme.typography.headlineLarge.copy(
                    color = Color.White,
                    fontSize = 70.sp,
                    fontWeight = FontWeight.Bold,
                    shadow = Shadow(
                        color = Color.Black,
                        offset = Offset(3f, 3f),
                        blurRadius = 4f
                    )
                ),
            )

            // The two equal-weight spacers split the leftover height evenly, centering the lock
            // icon between the clock and the bottom text.
            Spacer(modifier = Modifier.weight(1f))

            // Lock Icon
            Image(
                painter = painterResource(R.drawable.ic_lock),
                contentDescription = "",
                modifier = Modifier.size(dimens.large100)
            )

            Spacer(modifier = Modifier.weight(1f))

            // "Preparing Call" Text
            Text(
                text = stringResource(id = R.string.preparing_call),
                modifier = Modifier.padding(bottom = 64.dp),
                style = MaterialTheme.typography.headlineMedium.copy(
                    color = Color.White,
                    fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                    fontWeight = FontWeight.Bold,
                    shadow = Shadow(
                        color = Color.Black,
                        offset = Offset(3f, 3f),
                        blurRadius = 4f
                    ),
                    textDirection = TextDirection.Rtl
                )
            )
        }
    }
}

// Function to get Arabic time (12-hour format)
fun getFormattedTime(): String {
    // Formatting with this locale can produce non-Western digits; each character of the escape
    // string is replaced by the character at the same index of "0123456789", so index 3 becomes
    // "3". "hh" has no AM/PM marker, so 3:07 pm shows as "03:07".
    val arabicLocale = Locale("ar") // Set Arabic locale for numerals
    var time = SimpleDateFormat("hh:mm", arabicLocale) // 12-hour format
        .format(Date())

    // Replace Arabic-Indic digits with Western digits
    "\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669".forEachIndexed { index, arabicDigit ->
        time = time.replace(arabicDigit.toString(), "0123456789"[index].toString())
    }
    return time
}

// Function to get Arabic date
fun getFormattedDate(): String {
    // Uses the same locale and digit mapping as getFormattedTime, so day and month names stay as
    // the locale writes them and only the digits become Western.
    val arabicLocale = Locale("ar")
    // EEEE and MMMM give full day and month names; d is not zero-padded, so the 5th of a month
    // shows as "5", not "05".
    var date = SimpleDateFormat("EEEE, MMMM d, yyyy", arabicLocale)
        .format(Date())

    // Replace Arabic-Indic digits with Western digits
    "\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669".forEachIndexed { index, arabicDigit ->
        date = date.replace(arabicDigit.toString(), "0123456789"[index].toString())
    }
    return date
}
