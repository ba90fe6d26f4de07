/*
 * Mirrors player state into Compose: the buffering flag is true only in the buffering state, and
 * errors are only logged.
 */
package com.cyvabex.ui.home

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class PreviewPlayerListener(
    private val isBuffering: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Any other state, such as ready or ended, resets the flag to false.
        isBuffering.value = playbackState == Player.STATE_BUFFERING
    }
    override fun onPlayerError(error: PlaybackException) {
        Log.e("PreviewPlayer", "Error nativo detectado: ${error.message}")
    }
}
