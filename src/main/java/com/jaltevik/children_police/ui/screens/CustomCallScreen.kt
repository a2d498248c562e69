/*
 * Builds the screen where the user picks the call screen's background and ringtone.
 * CustomCallScreen owns everything with side effects: view model state, an AudioPlayer tied to the
 * screen and process lifecycles, the image picker, analytics and navigation. It passes plain
 * values and callbacks down to the stateless CustomCallScreenContent, which lays out a header, a
 * background card and a ringtone card, side by side on tablets and stacked otherwise, with a save
 * button below. Background choices go to both the screen's view model and MainViewModel so the two
 * stay in step. The id of the previewed ringtone lives in local state, so playback end, pause taps
 * and lifecycle events all reset the play icons.
 */
package com.jaltevik.children_police.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.jaltevik.children_police.MainViewModel
import com.jaltevik.children_police.R
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.ui.viewmodel.AudioFile
import com.jaltevik.children_police.ui.viewmodel.CustomCallViewModel
import com.jaltevik.children_police.utils.AnalyticsLogger
import com.jaltevik.children_police.utils.AudioPlayer
import com.jaltevik.children_police.utils.isTablet
import com.jaltevik.children_police.utils.managers.PrefsManager

/**
 * The previous back stack entry decides two things: which label analytics records for this visit,
 * and where saving returns to. The audio player is created once, when the screen enters
 * composition.
 */
@Composable
fun CustomCallScreen(
    model: CustomCallViewModel = hiltViewModel(),
    navController: NavController,
    mainViewModel: MainViewModel
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // audioList is a flow collected as state, while the next three values are read straight from
    // Compose state objects on the view model; either way, a change recomposes this function.
    val audioList by model.audioList.collectAsState()
    val selectedImageUri by model.selectedImageUri
    val selectedAudio by model.selectedAudio
    val customBackground by model.selectedBackground
    val selectedGender by mainViewModel.selectedGender.collectAsState()

    // This is null when the screen is the first entry on the back stack; both mappings below then
    // fall to their else branch.
    val previousRoute = navController.previousBackStackEntry?.destination?.route

    // Keyed on previousRoute, so the label is recomputed only if the previous route changes. Any
    // route outside the three known ones is recorded as "unknown".
    val entrySource = remember(previousRoute) {
        when (previousRoute) {
            "settings" -> "settings"
            "time" -> "time"
            "action" -> "action"
            else -> "unknown"
        }
    }

    // Route to return to after saving; null means simply navigate up
    val saveTarget = remember(previousRoute) {
        // Coming from "action" returns to "time", not to "action". For example, previousRoute
        // "action" gives entrySource "action" but saveTarget "time".
        when (previousRoute) {
            "settings" -> "settings"
            "time", "action" -> "time"
            else -> null
        }
    }

    // The state holder is kept as its own value so that it can be passed whole to
    // AudioPlayerDisposable. The delegate on the next line is used for ordinary reads and writes.
    val audioPlayerState = remember { mutableStateOf<AudioPlayer?>(null) }
    var audioPlayer by audioPlayerState
    // Holds the id of the ringtone being previewed, or null. Because there is a single slot, at
    // most one row shows the pause icon.
    var currentPlayingAudioId by remember { mutableStateOf<Int?>(null) }


    // Keyed on Unit, so this runs once each time the screen enters composition. The player is
    // created here rather than during composition.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logOpen("custom_call", entrySource)
        audioPlayer = AudioPlayer(context)
        // Clearing the id when a clip finishes switches that row's icon back to play without any
        // user action.
        audioPlayer?.setOnCompletionListener {
            currentPlayingAudioId = null
        }
    }

    // Release audio player when composable is disposed (when navigating away)
    DisposableEffect(Unit) { AudioPlayerDisposable(audioPlayerState) }

    // Keyed on lifecycleOwner, so the observer is moved if the owner changes. The matching
    // removeObserver in onDispose stops a disposed screen from reacting to later events.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event: Lifecycle.Event ->
            when (event) {
                // The playing id is cleared together with the pause, so that on return every row
                // shows play instead of a stale pause icon.
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                    // Pause music when screen goes to background or stops
                    audioPlayer?.pauseAudio()
                    currentPlayingAudioId = null
                }

                Lifecycle.Event.ON_DESTROY -> {
                    // Release audio player when lifecycle is destroyed
                    audioPlayer?.release()
                }

                else -> {}
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Pause music when app goes to background (process-level observer)
    DisposableEffect(Unit) {
        // ProcessLifecycleOwner reports ON_STOP when the whole app leaves the foreground, not just
        // this destination. This can therefore fire alongside the screen observer's pause, and a
        // second pause is harmless here because the id is simply cleared again.
        val processObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                // App went to background - pause music but don't release the player
                audioPlayer?.pauseAudio()
                currentPlayingAudioId = null
            }
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(processObserver)
        onDispose {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(processObserver)
        }
    }

    // GetContent hands back null when the picker is cancelled. A cancel keeps an earlier image;
    // without one, the null branch falls back to background 0.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri ->
            uri?.let {
                // The image is stored first, then background mode 1 is written to both view
                // models. Picking an image is the only path shown that sets mode 1.
                model.setSelectedImage(context, it)   // Beállítjuk a képet
                model.setSelectedBackground(1)        // Automatikusan beállítjuk 1-re
                mainViewModel.setSelectedBackground(1)
            } ?: run {
                // selectedImageUri is the value read during the latest composition, so a cancel
                // checks the image that was on screen when the picker opened.
                if (selectedImageUri != null) return@run
                model.clearSelectedImage(context)     // Töröljük a képet
                model.setSelectedBackground(0)
                mainViewModel.setSelectedBackground(0)
            }
        })


    // The layout is forced left-to-right, so in right-to-left locales the back icon, the cards and
    // the list rows keep the same positions.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        CustomCallScreenContent(
            uri = selectedImageUri,
            customBackground = customBackground,
            selectedGender = selectedGender,
            audioList = audioList,
            selectedAudio = selectedAudio,
            currentPlayingAudioId = currentPlayingAudioId,
            onImagePickerClick = {
                AnalyticsLogger.logClick("select_background_custom_click")
                launcher.launch("image/*")
            },
            onBackgroundSelected = { value ->
                if (value == 0) {
                    // reset: töröljük a képet
                    model.clearSelectedImage(context)
                    // Value 0 clears the stored image before the mode is written, so returning to
                    // the default leaves no earlier picture behind.
                    AnalyticsLogger.logClick("select_background_default_click")
                } else {
                    // 1 = custom kép
                    AnalyticsLogger.logClick("select_background_custom_set")
                }

                model.setSelectedBackground(value)
                mainViewModel.setSelectedBackground(value)

            },
            onAudioPlayClick = { audio ->
                AnalyticsLogger.logClick("play_ringtone_${audio.name}")
                currentPlayingAudioId = audio.id
                audioPlayer?.playAudio(audio.resourceId)
            },
            onAudioPauseClick = { audio ->
                AnalyticsLogger.logClick("pause_ringtone_${audio.name}")
                currentPlayingAudioId = null
                audioPlayer?.pauseAudio()
            },
            onAudioSelected = model::setSelectedAudio,
            onBackClick = {
                navController.navigateUp()
            },
            onSaveClick = {
                val bgMode = if (customBackground == 0) "default" else "custom"
                AnalyticsLogger.logCustomCallSave(bgMode, selectedAudio)

                if (saveTarget != null) {
                    // CUSTOM_CALL_SEEN is written true on the first save that has a save target, so
                    // Next on the action screen goes straight to "time" from then on.
                    val alreadySeen: Boolean = PrefsManager.get("CUSTOM_CALL_SEEN", false) ?: false

                    // The flag is written only while it is still false, so later saves do no
                    // write.
                    if (!alreadySeen) {
                        PrefsManager.set("CUSTOM_CALL_SEEN", true)
                    }

                    // popBackStack with inclusive false pops everything above saveTarget and
                    // leaves it on top. It returns false when that route is not on the back stack
                    // at all, and only then is a fresh copy pushed. For example, coming from
                    // "action" when "time" has never been opened, the pop fails and "time" is
                    // navigated to.
                    if (!navController.popBackStack(saveTarget, false)) {
                        navController.navigate(saveTarget)
                    }
                } else {
                    // With no save target, saving behaves like the back arrow. The choices
                    // themselves were already written to the view models as they were made.
                    navController.navigateUp()
                }
            }
        )
    }
}

/**
 * Holds no state of its own: every value arrives as a parameter and every tap goes out through a
 * callback, so it can be recomposed or previewed without the view models.
 */
@Composable
private fun CustomCallScreenContent(
    uri: Uri?,
    customBackground: Int,
    selectedGender: String,
    audioList: List<AudioFile>,
    selectedAudio: String,
    currentPlayingAudioId: Int?,
    onImagePickerClick: () -> Unit,
    onBackgroundSelected: (Int) -> Unit,
    onAudioPlayClick: (AudioFile) -> Unit,
    onAudioPauseClick: (AudioFile) -> Unit,
    onAudioSelected: (String) -> Unit,
    onBackClick: () -> Unit,
    onSaveClick: () -> Unit
) {

    // Children of the Box are drawn in order, so the full-screen background image sits behind the
    // Column.
    Box(modifier = Modifier.fillMaxSize()) {

            Image(
                painter = painterResource(R.drawable.bg_all),
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                modifier = Modifier.fillMaxSize()
            )
            // Only the top and horizontal system bar insets become padding, which keeps the header
            // clear of the status bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        WindowInsets.systemBars
                            .only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
                            .asPaddingValues()
                    ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CustomCallHeader(
                    onBackClick = onBackClick
                )

                Spacer(modifier = Modifier.height(12.dp))

                // On a tablet the Row takes weight 1f, so it fills the column height left between
                // the header and the save button. The two cards then split that width evenly.
                if (isTablet()) {
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // 🔹 Bal oldal: háttér választó

                        BackgroundSelectionCard(
                            modifier = Modifier.weight(1F),
                            selectedImageUri = uri,
                            customBackground = customBackground,
                            selectedGender = selectedGender,
                            onImagePickerClick = onImagePickerClick,
                            onBackgroundSelected = onBackgroundSelected
                        )

                        Spacer(modifier = Modifier.width(16.dp))

                        // 🔹 Jobb oldal: hangfájl választó
                        AudioSelectionCard(
                            modifier = Modifier.weight(1F),
                            audioList = audioList,
                            selectedAudio = selectedAudio,
                            currentPlayingAudioId = currentPlayingAudioId,
                            onAudioPlayClick = onAudioPlayClick,
                            onAudioPauseClick = onAudioPauseClick,
                            onAudioSelected = onAudioSelected
                        )
                    }
                } else {
                    // On a phone the background card gets its fixed height inside
                    // BackgroundSelectionCard. The audio card below takes the remaining height
                    // through weight 1f, which gives its LazyColumn a bounded area to scroll in.
                    BackgroundSelectionCard(
                        modifier = Modifier,
                        selectedImageUri = uri,
                        customBackground = customBackground,
                        onImagePickerClick = onImagePickerClick,
                        onBackgroundSelected = onBackgroundSelected,
                        selectedGender = selectedGender
                    )

                    Spacer(modifier = Modifier.height(16.dp))
                    AudioSelectionCard(
                        modifier = Modifier.weight(1F),
                        audioList = audioList,
                        selectedAudio = selectedAudio,
                        currentPlayingAudioId = currentPlayingAudioId,
                        onAudioPlayClick = onAudioPlayClick,
                        onAudioPauseClick = onAudioPauseClick,
                        onAudioSelected = onAudioSelected
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                // The save button is a clickable image. Because it sits after the weighted
                // content, it stays pinned above the bottom instead of scrolling with the list.
                Image(
                    painter = painterResource(id = R.drawable.btn_save),
                    contentDescription = "Police Icon",
                    modifier = Modifier
                        .height(height = MaterialTheme.dimens.buttonHeight)
                        .width(154.dp)
                        .align(Alignment.CenterHorizontally)
                        .clickable { onSaveClick() }
                )

            }
        }

}


@Composable
private fun CustomCallHeader(
    onBackClick: () -> Unit
) {

    // The back icon and the trailing Spacer are both sized medium4, so the weighted title box
    // between them is centred on the full row width.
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
        // Back ikon, fixen balra
        Image(
            painter = painterResource(id = R.drawable.ic_back),
            contentDescription = "Back Icon",
            modifier = Modifier
                .size(MaterialTheme.dimens.medium4)
                .clickable {
                    onBackClick()
                }
        )
        // Szöveg, weight-ként kitölti a maradék helyet, és középre igazítja
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.customize_call),
                color = Color.White,
                fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium.copy(
                    shadow = Shadow(
                        color = Color.Black,
                        offset = Offset(3f, 3f),
                        blurRadius = 4f
                    )
                )
            )
        }
        // Üres hely a Back ikonnal arányosan, hogy a szöveg középen legyen
        // Méret igazítása, hogy az üres hely pontosan az Back ikon mérete legyen
        Spacer(modifier = Modifier.size(MaterialTheme.dimens.medium4))
    }
}

@Composable
private fun BackgroundSelectionCard(
    modifier: Modifier,
    selectedImageUri: Uri?,
    customBackground: Int,
    selectedGender: String,
    onImagePickerClick: () -> Unit,
    onBackgroundSelected: (Int) -> Unit
) {
    // isTablet() is read once here and decides whether the card fills its weighted parent's height
    // or uses a fixed height.
    val isTablet = isTablet()

    // padding comes before border in the chain, so the border and the card surface are both inset
    // 16dp from each side of the given width.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (isTablet) {
                    Modifier.fillMaxHeight()
                } else {
                    Modifier.height(height = MaterialTheme.dimens.large250)
                }
            )
            .padding(horizontal = 16.dp)
            .border(
                width = 2.dp,
                color = Color.White.copy(alpha = 0.3f),
                shape = RoundedCornerShape(16.dp)
            ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFFFF).copy(alpha = 0.1f))
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally){
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.choose_call_screen_background),
                color = Color(0xFFFFBE3B),
                fontSize = 17.sp,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium

            )

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)) {

                // customBackground 1 marks the device-image option and 0 marks the default one.
                // Any other value leaves both unchecked.
                BackgroundOption(
                    modifier = Modifier.weight(1F),
                    selected = customBackground == 1,
                    selectedGender = selectedGender,
                    displayText = stringResource(R.string.choose_image_from_device),
                    onClick = onImagePickerClick,
                    imageRes = null,
                    content = {
                        BackgroundImagePreview(onImagePickerClick, selectedImageUri)
                    }
                )

                BackgroundOption(
                    modifier = Modifier.weight(1F),
                    selected = customBackground == 0,
                    selectedGender = selectedGender,
                    displayText = stringResource(R.string.default_app_background),
                    onClick = { onBackgroundSelected(0) },
                    imageRes = R.drawable.bg_default
                )


        }
        }
    }
}

@Composable
private fun BackgroundOption(
    modifier: Modifier,
    selected: Boolean,
    selectedGender: String,
    displayText: String,
    onClick: () -> Unit,
    imageRes: Int? = null,
    content: (@Composable () -> Unit)? = null
) {
    // The interaction source is remembered per option, and indication is null, so a tap shows no
    // ripple.
    val interactionSource = remember  { MutableInteractionSource() }
    val isTablet = isTablet()
    // The option box is taller on tablets, matching the taller card they get.
    val height = if (isTablet) MaterialTheme.dimens.large250 else MaterialTheme.dimens.large170
    Column(
        modifier = modifier
            .padding(horizontal = 4.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The layers stack in order: the frame image, then the preview, then the check icon pinned
        // to the top-right corner.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height),
            contentAlignment = Alignment.Center
        ) {
            val resId = if (selected) {
                if (selectedGender == "boy") R.drawable.ic_selected_call_bg
                else R.drawable.ic_selected_call_bg
            } else {
                R.drawable.ic_unselected_call_bg
            }
            Image(
                painter = painterResource(id = resId),
                contentDescription = null,
                modifier = Modifier
                    .padding(8.dp)
                    .fillMaxSize()
                    .align(Alignment.Center)
            )

            // content?.invoke() returns Unit, which is never null, so imageRes is drawn only when
            // no content lambda was passed. Inside this lambda, resId and modifier mean the image
            // resource and the local size, hiding the outer names.
            content?.invoke() ?: imageRes?.let { resId ->
                val modifier = if (isTablet) {
                    Modifier
                        .height(MaterialTheme.dimens.large180)
                        .width(MaterialTheme.dimens.large100)
                } else {
                    Modifier
                        .height(MaterialTheme.dimens.large120)
                        .width(MaterialTheme.dimens.paddingBig)
                }
                // FillHeight scales the preview to the box height and keeps its aspect ratio, so
                // its width may differ from the width set above.
                Image(
                    painter = painterResource(id = resId),
                    contentDescription = displayText,
                    modifier = modifier.align(Alignment.Center),
                    contentScale = ContentScale.FillHeight
                )
            }

            val iconId = if (selected) R.drawable.ic_checked else R.drawable.ic_unchecked
            Image(
                painter = painterResource(id = iconId),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 20.dp, end = 20.dp)
                    .align(Alignment.TopEnd)
            )
        }

        // A selected option's label uses the same amber as the card titles; any other option's
        // label stays white.
        Text(
            text = displayText,
            color = if (selected) Color(0xFFFFBE3B) else Color.White,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium
        )
    }
}


/**
 * A row counts as selected when its name matches selectedAudio, and as playing when its id matches
 * currentPlayingAudioId. For example, a row whose name equals selectedAudio but whose id is not
 * the playing one shows a check mark with a play icon.
 */
@Composable
private fun AudioSelectionCard(
    modifier: Modifier,
    audioList: List<AudioFile>,
    selectedAudio: String,
    currentPlayingAudioId: Int?,
    onAudioPlayClick: (AudioFile) -> Unit,
    onAudioPauseClick: (AudioFile) -> Unit,
    onAudioSelected: (String) -> Unit
) {
    // The modifier passed in comes first, so the caller's weight sets this card's height in both
    // layouts.
    Card(
        modifier = modifier
            .fillMaxWidth()

            .padding(horizontal = 16.dp)
            .border(
                width = 2.dp,
                color = Color.White.copy(alpha = 0.3f),
                shape = RoundedCornerShape(16.dp)
            ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFFFF).copy(alpha = 0.1f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.choose_ringtone),
                color = Color(0xFFFFBE3B),
                fontSize = 17.sp,
                modifier = Modifier.padding(bottom = 12.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium
            )
            // LazyColumn a görgetéshez
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxSize()
                    .padding(4.dp)  ,
            ) {
                // The list index is passed on so each row can number its label. The clicks are
                // wrapped so that callbacks receive the file or its name.
                itemsIndexed(audioList) { index, audioFile ->
                    AudioListItem(
                        index = index,
                        file = audioFile,
                        selected = selectedAudio == audioFile.name,
                        playing = currentPlayingAudioId == audioFile.id,
                        onPlayClick = { onAudioPlayClick(audioFile) },
                        onPauseClick = { onAudioPauseClick(audioFile) },
                        onSelectClick = { onAudioSelected(audioFile.name) }
                    )
                }
            }
        }
    }
}

/**
 * Each row has two tap areas. The icon and the "listen" text toggle preview playback, while the
 * weighted right side chooses the ringtone.
 */
@Composable
fun AudioListItem(
    index: Int,
    file: AudioFile,
    selected: Boolean,
    playing: Boolean,
    onPlayClick: () -> Unit,
    onPauseClick: () -> Unit,
    onSelectClick: () -> Unit
) {
    // The icon and the text share one interaction source and have no indication, so neither shows
    // a ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp)
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Image(
                painter = painterResource(
                    id = if (playing) R.drawable.ic_pause else R.drawable.ic_play
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(30.dp)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    )
                    {
                        // The toggle follows the playing flag passed in. Tapping play on another
                        // row moves the single playing id to that row, so this row turns back to
                        // play.
                        if (playing) onPauseClick() else onPlayClick()
                    }
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.listen),
                modifier = Modifier
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        if (playing) onPauseClick() else onPlayClick()
                    },
                color = Color.White,
                fontSize = 16.sp,
                style = MaterialTheme.typography.headlineMedium
            )
            // weight 1f stretches the select area over the rest of the row, so a tap anywhere
            // right of "listen" selects the ringtone.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onSelectClick() },
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The file named "ringtone" is shown with the default label. Every other file
                // shows its list position, so a file at index 3 reads as ringtone number 3.
                Text(
                    text =
                        if (file.name == "ringtone") stringResource(R.string.default_label)
                        else stringResource(R.string.ringtone_number, index),
                    color = Color.White,
                    fontSize = 16.sp,
                    style = MaterialTheme.typography.headlineMedium,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Image(
                    painter = painterResource(
                        id = if (selected) R.drawable.ic_checked else R.drawable.ic_unchecked
                    ),
                    contentDescription = "Selected",
                    modifier = Modifier.size(20.dp)
                )
            }
        }
        // The white Spacer, half a dp tall, serves as the divider under each row.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(Color.White)
        )
    }
}
