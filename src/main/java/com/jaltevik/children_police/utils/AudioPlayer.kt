/*
 * Plays one raw audio resource at a time through a Media3 ExoPlayer and reports the end of
 * playback to a single completion callback. Each playAudio call tears down the previous player and
 * its listener before building a new one, so at most one player and one listener exist. The
 * callback is read when playback ends, so it can be set before or during playback. release clears
 * player, listener and callback together, and a later playAudio builds a fresh player.
 */
package com.jaltevik.children_police.utils

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class AudioPlayer(private val context: Context) {
    private var player: ExoPlayer? = null
    private var onCompletion: (() -> Unit)? = null
    private var playbackListener: Player.Listener? = null

    fun setOnCompletionListener(listener: (() -> Unit)?) {
        onCompletion = listener
    }

    fun playAudio(resourceId: Int) {
        player?.run {
            // The old listener is removed before release, so the discarded player cannot fire the
            // completion callback.
            playbackListener?.let { removeListener(it) }
            release()
        }
        player = ExoPlayer.Builder(context).build()
        player?.setMediaItem(
            MediaItem.fromUri(
                "android.resource://${context.packageName}/$resourceId"
            )
        )
        playbackListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // IDLE counts as finished too, so stopAudio also fires the completion callback. An
                // error's IDLE is left to onPlayerError, so the callback fires once.
                if (playbackState == Player.STATE_ENDED || (playbackState == Player.STATE_IDLE && player?.playerError == null)) {
                    onCompletion?.invoke()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                onCompletion?.invoke()
            }
        }
        // The listener is attached before prepare and play, so the state changes those calls
        // trigger are not missed.
        player?.addListener(playbackListener!!)
        player?.prepare()
        player?.play()
    }

    fun pauseAudio() {
        player?.pause()
    }

    fun stopAudio() {
        // stop moves the player to IDLE with no error, which the listener treats as completion.
        player?.stop()
    }

    fun release() {
        player?.run {
            // Unlike stopAudio, release removes the listener first, so it does not trigger the
            // completion callback.
            playbackListener?.let { removeListener(it) }
            release()
        }
        player = null
        playbackListener = null
        onCompletion = null
    }
}
