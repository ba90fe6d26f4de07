/*
 * Ends a preview player's tie to a lifecycle when its Compose effect leaves, unregistering the
 * lifecycle observer and then releasing the player.
 */
package com.cyvabex.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

class PreviewPlayerLifecycleDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed first, so no lifecycle callback reaches the player after it is
        // released.
        lifecycleOwner.lifecycle.removeObserver(observer)
        exoPlayer.release()
    }
}
