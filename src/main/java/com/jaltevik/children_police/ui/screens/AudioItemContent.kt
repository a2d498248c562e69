/*
 * Renders one audio list row: it looks up the file at the index, works out whether that file is
 * selected and whether it is playing, and passes these flags to AudioListItem with callbacks bound
 * to that file.
 */
package com.jaltevik.children_police.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jaltevik.children_police.ui.viewmodel.AudioFile

class AudioItemContent(
    val items: List<AudioFile>,
    val selectedAudio: String?,
    val currentPlayingAudioId: Int?,
    val onAudioPlayClick: (AudioFile) -> Unit,
    val onAudioPauseClick: (AudioFile) -> Unit,
    val onAudioSelected: (String) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val audio = items[index]
        // Selection is matched by file name but playback by id, so two files with the same name
        // both show as selected.
        val isSelected = audio.name == selectedAudio
        val isPlaying = currentPlayingAudioId == audio.id
        AudioListItem(
            index,
            audio,
            isSelected,
            isPlaying,
            {
                onAudioPlayClick(audio)
            },
            {
                onAudioPauseClick(audio)
            },
            {
                onAudioSelected(audio.name)
            },
        )
    }
}
