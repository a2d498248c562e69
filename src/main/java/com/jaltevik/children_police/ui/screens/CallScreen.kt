/*
 * Shows a pretend incoming police call and runs it to its end. On open the chosen ringtone plays.
 * Accept plays the downloaded, decrypted clip for the chosen gender, type and action, on the
 * earpiece. Decline, or the clip's completion, goes through endCall, which logs the result and,
 * for a finished call, counts it, schedules a reminder and sets a review or subscribe flag before
 * navigating home. The flags isCallEnding and isCallActive are shared by endCall, acceptCall, the
 * layout and navigateHomeWithDialogs. One lifecycle observer pauses and resumes playback for both
 * the activity and the whole process.
 */
package com.jaltevik.children_police.ui.screens

import android.content.Context
import android.media.AudioManager
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.jaltevik.children_police.DialogState
import com.jaltevik.children_police.MainActivity
import com.jaltevik.children_police.MainViewModel
import com.jaltevik.children_police.R
import com.jaltevik.children_police.fcm.BehaviourNotification
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.ui.viewmodel.CustomCallViewModel
import com.jaltevik.children_police.utils.AnalyticsLogger
import com.jaltevik.children_police.utils.FlowData
import com.jaltevik.children_police.utils.managers.MediaPlayerManager
import com.jaltevik.children_police.utils.managers.PrefsManager
import com.jaltevik.children_police.utils.managers.ReviewManager
import com.jaltevik.children_police.utils.managers.SubscribeManager
import java.io.File
import kotlinx.coroutines.launch

@Composable
fun CallScreen(
    navController: NavController,
    context: Context,
    activity: ComponentActivity,
    mainViewModel: MainViewModel
) {
    // The six set-up choices. They name the clip, pick the reminder text and are logged with every
    // call result.
    val selectedLanguage by mainViewModel.selectedLanguage.collectAsState()
    val selectedGender by mainViewModel.selectedGender.collectAsState()
    val selectedType by mainViewModel.selectedType.collectAsState()
    val selectedAction by mainViewModel.selectedAction.collectAsState()
    val selectedTime by mainViewModel.selectedTime.collectAsState()
    val selectedBackground by mainViewModel.selectedBackground.collectAsState()

    // The ringtone and the background picked on the custom call screen. Ringtone names are those
    // of res/raw; background 1 is the image CustomCallViewModel copied into filesDir.
    val ringtone = remember { PrefsManager.get(CustomCallViewModel.SELECTED_AUDIO, "ringtone") ?: "ringtone" }
    // Recomputed only when selectedBackground changes. It is null unless background 1 is chosen
    // and the file exists, and then the default image is drawn and "default" is logged.
    val customBackground = remember(selectedBackground) {
        File(context.filesDir, "custom_call_background.jpg").takeIf { selectedBackground == 1 && it.exists() }
    }

    // Once set, a later endCall or acceptCall does nothing.
    val isCallEnding = remember { mutableStateOf(false) }
    // True from Accept until the call ends; the clip is being prepared until it has started.
    val isCallActive = remember { mutableStateOf(false) }
    // This flag and the next are filled by the checks in endCall and read when navigating home, to
    // pick the dialog to show.
    val showReviewDialog = remember { mutableStateOf(false) }
    val showSubscribeDialog = remember { mutableStateOf(false) }
    // Set by the clip's start callback. It decides whether completion counts as an answer and
    // whether the "preparing" text still shows.
    var isClipStarted by remember { mutableStateOf(false) }
    // Mute and speaker are combined into one route request, so each keeps its own flag.
    var isMuted by remember { mutableStateOf(false) }
    var isSpeakerOn by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    // Remembered so the same controller, with its scope, survives recomposition until
    // CallAudioDisposable releases it.
    val audioRouteController = remember {
        AudioRouteController(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager, scope)
    }

    // Runs once per call: a second end (a tap during the clip's end) finds isCallEnding set.
    fun endCall(response: String, isFinished: Boolean) = scope.launch {
        // The check runs inside the coroutine, so two launches from quick taps still log only once
        // if the first has ended the call.
        if (isCallEnding.value) return@launch
        AnalyticsLogger.logCallResponse(
            response, selectedLanguage, selectedGender, selectedType, selectedAction, selectedTime,
            if (customBackground != null) "custom" else "default", ringtone
        )
        if (isFinished) {
            // A missing count reads as 0, so the first finished call stores 1.
            val successCalls = PrefsManager.get(PrefsManager.SUCCESS_CALLS_NUMBER, 0) ?: 0
            PrefsManager.set(PrefsManager.SUCCESS_CALLS_NUMBER, successCalls + 1)
            scheduleBehaviourReminder(context, selectedLanguage, selectedGender, selectedType, selectedAction)
            ReviewManager.checkAndShowReviewDialog { showReviewDialog.value = it }
            // The subscribe check marks its window as used, so it runs only when no review is due.
            if (!showReviewDialog.value) SubscribeManager.checkAndShowSubscribeDialog { showSubscribeDialog.value = it }
        }
        // Both the finished and the unfinished path end here with the same shared flags.
        navigateHomeWithDialogsSafely(isCallEnding, isCallActive, showReviewDialog, showSubscribeDialog, navController)
    }

    fun acceptCall() {
        // Accept after the call has ended is ignored.
        if (isCallEnding.value) return
        // The in-call layout and the "preparing" text appear at once, before the clip has loaded.
        isCallActive.value = true
        MediaPlayerManager.reset()
        // A missing or undecryptable clip also ends here, without having started: the call ends
        // without counting.
        MediaPlayerManager.setOnCompletionListener {
            // A clip that started and then ran out gives endCall("answer", true). A completion
            // without a start gives endCall("error", false).
            endCall(if (isClipStarted) "answer" else "error", isFinished = isClipStarted)
        }
        // The clip name joins the choices with underscores: gender "girl", type "good" and action
        // X give "girl_good_X".
        MediaPlayerManager.playDownloadedDecrypted(
            context, selectedLanguage, "${selectedGender}_${selectedType}_$selectedAction", scope,
            useVoiceCommunication = true
        ) { isClipStarted = true }
        // The call starts on the earpiece once the new player has settled.
        audioRouteController.requestSettled(false, 500L)
    }

    // Keyed on Unit, so the open event is logged and the ringtone starts once, on first
    // composition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logOpen("call")
        // getIdentifier returns 0 when no raw resource has that name, so an unknown saved ringtone
        // falls back to R.raw.ringtone.
        MediaPlayerManager.playRaw(
            context,
            context.resources.getIdentifier(ringtone, "raw", context.packageName)
                .takeIf { it != 0 } ?: R.raw.ringtone
        )
    }
    // Tied to this screen's composition, so the audio route is released when the call screen
    // leaves.
    DisposableEffect(Unit) { CallAudioDisposable(audioRouteController) }

    // The ringtone or the clip pauses while the screen or the whole app is away.
    val playbackObserver = remember {
        // Only ON_PAUSE and ON_RESUME act. This same observer is added to two lifecycles below.
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> MediaPlayerManager.pause()
                Lifecycle.Event.ON_RESUME -> MediaPlayerManager.resume()
                else -> Unit
            }
        }
    }
    // Keyed on the activity, so a new activity gets the observer and the disposable removes it
    // from the old one.
    DisposableEffect(activity) {
        activity.lifecycle.addObserver(playbackObserver)
        LifecycleObserverDisposable(activity, playbackObserver)
    }
    // The process lifecycle pauses playback when the whole app goes to the background, not only
    // this activity.
    DisposableEffect(Unit) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(playbackObserver)
        AppObserverDisposable(playbackObserver)
    }

    // Bold white with a black shadow, to stay readable on any background. The subtitle reuses its
    // shadow.
    val textStyle = MaterialTheme.typography.headlineMedium.copy(
        color = Color.White,
        fontWeight = FontWeight.Bold,
        shadow = Shadow(color = Color.Black, offset = Offset(3f, 3f), blurRadius = 4f)
    )

    // The in-call layout stays while an answered call leaves the screen.
    val isInCall = isCallActive.value || isClipStarted

    // Left-to-right keeps Decline on the left and Accept on the right under any locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(modifier = Modifier.fillMaxSize()) {
            // A custom photo gets a half-transparent black layer so the white text stays readable
            // on it.
            if (customBackground != null) {
                AsyncImage(
                    model = customBackground,
                    contentDescription = "Custom Call Background",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Dark overlay
                Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)))
            } else {
                Image(
                    painter = painterResource(R.drawable.default_background),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // The system-bar insets keep the icon and buttons clear of the status and navigation
            // bars.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(WindowInsets.systemBars.asPaddingValues())
                    .padding(vertical = MaterialTheme.dimens.large80),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_police),
                    contentDescription = "Police Icon",
                    modifier = Modifier.size(MaterialTheme.dimens.large120)
                )
                Text(
                    text = stringResource(R.string.app_name),
                    modifier = Modifier.padding(top = MaterialTheme.dimens.small3),
                    style = textStyle
                )
                // The status text is "calling you" before Accept and "preparing" after it, and is
                // hidden once the clip has started.
                if (!isClipStarted) {
                    Text(
                        text = stringResource(if (isInCall) R.string.preparing_call_audio else R.string.calling_you),
                        modifier = Modifier.padding(top = MaterialTheme.dimens.small1),
                        style = MaterialTheme.typography.titleMedium.copy(color = Color.White, shadow = textStyle.shadow)
                    )
                }

                // This weighted spacer and the one after the in-call rows split the free height,
                // so the rows sit midway and Decline stays at the bottom.
                Spacer(modifier = Modifier.weight(1f))

                if (isInCall) {
                    // Mute and speaker both set the route: the loudspeaker plays only when speaker
                    // is on and mute is off. The other buttons are shown as on a phone's call screen.
                    CallButtonRow {
                        CallButton(R.drawable.ic_mute, stringResource(R.string.mute), isMuted) {
                            isMuted = !isMuted
                            // Speaker on and mute off asks for the loudspeaker (true). Turning
                            // mute on then asks for the earpiece (false).
                            audioRouteController.request(isSpeakerOn && !isMuted)
                        }
                        // No onClick is given, so the default empty lambda makes a tap do nothing.
                        CallButton(R.drawable.ic_keypad, stringResource(R.string.keypad))
                        CallButton(R.drawable.ic_speaker, stringResource(R.string.speaker), isSpeakerOn) {
                            isSpeakerOn = !isSpeakerOn
                            audioRouteController.request(isSpeakerOn && !isMuted)
                        }
                    }
                    CallButtonRow {
                        CallButton(R.drawable.ic_add_call, stringResource(R.string.add_call))
                        CallButton(R.drawable.ic_hold, stringResource(R.string.hold_call))
                        CallButton(R.drawable.ic_bluetooth, stringResource(R.string.bluetooth))
                    }
                    CallButtonRow {
                        // A null label draws the icon alone, with no text and no content
                        // description.
                        CallButton(R.drawable.ic_camera, null)
                        CallButton(R.drawable.ic_contacts, null)
                        CallButton(R.drawable.ic_message, null)
                    }
                    Spacer(modifier = Modifier.weight(1f))
                }

                // Decline is always shown. Before Accept it refuses the call, and during the call
                // it hangs up; both are logged as "decline" and not counted.
                CallButtonRow {
                    Image(
                        painter = painterResource(R.drawable.ic_decline_call),
                        contentDescription = "Decline Call",
                        modifier = Modifier
                            .size(MaterialTheme.dimens.large80)
                            .clickable { endCall("decline", isFinished = false) }
                    )
                    // Accept disappears once the call is in progress, so a second accept cannot be
                    // tapped.
                    if (!isInCall) {
                        Image(
                            painter = painterResource(R.drawable.ic_accept_call),
                            contentDescription = "Accept Call",
                            modifier = Modifier
                                .size(MaterialTheme.dimens.large80)
                                .clickable { acceptCall() }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun CallButtonRow(content: @Composable () -> Unit) {
    // SpaceEvenly spreads the three fixed-width buttons evenly across the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = MaterialTheme.dimens.small3),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) { content() }
}

/**
 * An in-call button: the icon, with its label under it when the resources have one. A selected
 * button gets a light circle behind its icon.
 */
@Composable
private fun CallButton(icon: Int, label: String?, isSelected: Boolean = false, onClick: () -> Unit = {}) {
    // The fixed width keeps icons aligned in columns across rows, whatever the label length.
    Column(
        modifier = Modifier.width(MaterialTheme.dimens.large100),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The clip comes before the background and clickable, so both the highlight and the touch
        // ripple are round.
        Image(
            painter = painterResource(id = icon),
            contentDescription = label,
            modifier = Modifier
                .size(MaterialTheme.dimens.medium5)
                .clip(CircleShape)
                .background(if (isSelected) Color.White.copy(alpha = 0.4f) else Color.Transparent)
                .clickable(onClick = onClick)
        )
        label?.let {
            Text(
                text = it,
                modifier = Modifier.padding(top = MaterialTheme.dimens.small1),
                color = Color.White,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * The reminder after a finished call. Its message and delay are the config's
 * callNotificationMessages for the action, in the dialect and for the gender; with none there,
 * nothing is scheduled.
 */
private fun scheduleBehaviourReminder(context: Context, dialect: String, gender: String, type: String, action: String) {
    // A missing config, message set or entry for this action returns early, and nothing is
    // scheduled.
    val category = FlowData.decryptedData?.callNotificationMessages?.messages?.get(action) ?: return
    // Each dialect code maps to one field; "glf1" reads category.gulf. An unknown code, or a null
    // field, returns without scheduling.
    val messages = when (dialect) {
        "kuwa" -> category.kuwa
        "glf1" -> category.gulf
        "hija" -> category.hija
        "najd" -> category.najd
        "sham" -> category.sham
        "moro" -> category.moro
        "egyp" -> category.egyp
        else -> null
    } ?: return
    // Any gender other than "girl" gets the boy message.
    val title = if (gender == "girl") messages.girl else messages.boy
    BehaviourNotification(context).scheduleNotification(title, category.delayMinutes, gender, type, action)
}

/**
 * Ends the call once: back to "home", dropping the call set-up from the back stack, then the review
 * dialog or else the subscribe dialog when its flag is set.
 */
internal fun navigateHomeWithDialogs(
    isCallEnding: MutableState<Boolean>,
    isCallActive: MutableState<Boolean>,
    showReviewDialog: MutableState<Boolean>,
    showSubscribeDialog: MutableState<Boolean>,
    navController: NavController
) {
    // A second end does nothing, so navigation and the dialog happen once.
    if (isCallEnding.value) return
    isCallEnding.value = true
    // The call is marked inactive before navigating, so the in-call layout no longer counts it as
    // in progress.
    isCallActive.value = false
    // Inclusive popUpTo removes the old home and everything above it, so Back from the new home
    // cannot return to the call.
    navController.navigate("home") {
        popUpTo("home") { inclusive = true }
    }
    // The nav controller was made with the activity's context, whose view model holds the dialogs.
    val viewModel = (navController.context as? MainActivity)?.mainViewModel ?: return
    // The review dialog wins when both flags are set. With neither set, no dialog is requested.
    when {
        showReviewDialog.value -> viewModel.setDialogState(DialogState.Rate("call"))
        showSubscribeDialog.value -> viewModel.setDialogState(DialogState.Subscribe("call"))
    }
}
