/*
 * Ends call audio when its effect is disposed: it cancels any pending route switches, then resets
 * the shared media player and clears its listener.
 */
package com.jaltevik.children_police.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.jaltevik.children_police.utils.managers.MediaPlayerManager

internal class CallAudioDisposable(
    private val audioRouteController: AudioRouteController
) : DisposableEffectResult {
    override fun dispose() {
        audioRouteController.cancel()
        MediaPlayerManager.resetAndClearListener()
    }
}
