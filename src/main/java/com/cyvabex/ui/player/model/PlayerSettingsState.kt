/*
 * Immutable snapshot of the player's settings: resize mode, audio and subtitle track lists,
 * subtitle toggle and overlay visibility.
 */
package com.cyvabex.ui.player.model

data class PlayerSettingsState(
    val resizeMode: VideoResizeMode = VideoResizeMode.FIT,
    val audioTracks: List<TrackUiModel> = emptyList(),
    val subtitleTracks: List<TrackUiModel> = emptyList(),
    val isSubtitlesEnabled: Boolean = false,
    val showSettingsOverlay: Boolean = false
)
