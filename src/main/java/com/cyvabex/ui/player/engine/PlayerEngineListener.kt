/*
 * Callbacks through which a playback engine reports its state, errors, tracks, first frame and
 * video size to its owner.
 */
package com.cyvabex.ui.player.engine

import com.cyvabex.ui.player.model.TrackUiModel

interface PlayerEngineListener {
    fun onPlaybackStateChanged(isBuffering: Boolean, isPlaying: Boolean, isEnded: Boolean)
    fun onError(errorTitle: String, errorMessage: String)
    fun onTracksChanged(audioTracks: List<TrackUiModel>, subtitleTracks: List<TrackUiModel>, isSubtitlesEnabled: Boolean)
    fun onRenderedFirstFrame()
    fun onVideoSizeChanged(width: Int, height: Int)
}
