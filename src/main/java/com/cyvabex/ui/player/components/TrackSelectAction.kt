/*
 * Binds one track to a callback as a reusable no-argument click action that reports the track's
 * id.
 */
package com.cyvabex.ui.player.components

import com.cyvabex.ui.player.model.TrackUiModel

class TrackSelectAction(private val onTrackSelected: (String) -> Unit, private val track: TrackUiModel) : () -> Unit {
    override fun invoke() {
        onTrackSelected(track.id)
    }
}
