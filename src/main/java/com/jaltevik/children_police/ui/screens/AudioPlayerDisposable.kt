/*
 * When a Compose disposable effect ends, releases whatever player the shared state holds; if the
 * state holds null, nothing happens.
 */
package com.jaltevik.children_police.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.jaltevik.children_police.utils.AudioPlayer

class AudioPlayerDisposable(
    private val audioPlayerState: MutableState<AudioPlayer?>,
) : DisposableEffectResult {

    override fun dispose() {
        audioPlayerState.value?.release()
    }
}
