/*
 * Detaches the preview listener from the player when its Compose effect is disposed, and leaves
 * the player itself running.
 */
package com.cyvabex.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PreviewPlayerListenerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: PreviewPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
