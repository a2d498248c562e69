/*
 * Holds a full set of screen state values and event callbacks, and when invoked inside composition
 * it renders CustomCallScreen with them. The fields are read-only, so the screen only sees changed
 * values through a new instance.
 */
package com.jaltevik.children_police.ui.screens

import android.net.Uri
import androidx.compose.runtime.Composable
import com.jaltevik.children_police.ui.viewmodel.AudioFile

class CustomCallScreenLambda6(
    val `$selectedImageUri`: Uri?,
    val `$selectedIndex`: Int,
    val `$selectedAudio`: String,
    val `$audioFiles`: List<AudioFile>,
    val `$customMessage`: String,
    val `$currentPlayingAudioId`: Int?,
    val `$onImagePickerClick`: () -> Unit,
    val `$onAudioPlayClick`: (AudioFile) -> Unit,
    val `$onAudioPauseClick`: (AudioFile) -> Unit,
    val `$onAudioSelected`: (String) -> Unit,
    val `$onCustomMessageChange`: (String) -> Unit,
    val `$onSave`: () -> Unit,
    val `$onBack`: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The arguments are positional, so their order must match the parameter list of
        // CustomCallScreen.
        CustomCallScreen(
            `$selectedImageUri`,
            `$selectedIndex`,
            `$selectedAudio`,
            `$audioFiles`,
            `$customMessage`,
            `$currentPlayingAudioId`,
            `$onImagePickerClick`,
            `$onAudioPlayClick`,
            `$onAudioPauseClick`,
            `$onAudioSelected`,
            `$onCustomMessageChange`,
            `$onSave`,
            `$onBack`,
        )
    }
}
