/*
 * Switches the audio manager between speaker and earpiece from coroutines on the given scope,
 * either at once through request or after a delay through requestSettled. Both paths set
 * desiredRoute first. Both skip the switch when appliedRoute already matches, so asking again for
 * the current route does nothing.
 */
package com.jaltevik.children_police.ui.screens

import android.media.AudioManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AudioRouteController(
    private val audioManager: AudioManager,
    private val scope: CoroutineScope
) {
    var desiredRoute: Boolean? = null
    var appliedRoute: Boolean? = null

    private var applyJob: Job? = null
    private var settleJob: Job? = null

    fun request(useSpeaker: Boolean) {
        desiredRoute = useSpeaker
        applyJob?.cancel()
        applyJob = scope.launch {
            if (appliedRoute == useSpeaker) return@launch

            audioManager.updateAudioRoute(useSpeaker)

            appliedRoute = useSpeaker
        }
    }

    fun requestSettled(useSpeaker: Boolean, delayMs: Long) {
        desiredRoute = useSpeaker
        settleJob?.cancel()
        settleJob = scope.launch {
            delay(delayMs)
            // A newer request of either kind changes desiredRoute, and this delayed switch is then
            // dropped. For example, requestSettled(true, 500) followed by request(false) after 100
            // ms leaves only false applied.
            if (desiredRoute != useSpeaker) return@launch
            if (appliedRoute == useSpeaker) return@launch

            audioManager.updateAudioRoute(useSpeaker)

            appliedRoute = useSpeaker
        }
    }

    fun cancel() {
        applyJob?.cancel()
        settleJob?.cancel()
    }
}

// The clip plays as voice communication, so the speakerphone switch moves it between earpiece and
// loudspeaker.
@Suppress("DEPRECATION")
private fun AudioManager.updateAudioRoute(useSpeaker: Boolean) {
    isSpeakerphoneOn = useSpeaker
}
