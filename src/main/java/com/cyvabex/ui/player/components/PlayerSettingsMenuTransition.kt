package com.cyvabex.ui.player.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.cyvabex.data.model.Episode
import com.cyvabex.ui.player.model.TrackUiModel
import com.cyvabex.ui.player.model.VideoResizeMode

/**
 * One page of the animated settings panel. The page shown is [currentMenu]; moving to another page
 * goes through [onNavigate], so the page that is fading out keeps its own content.
 */
@Composable
internal fun PlayerSettingsMenuTransition(
    currentMenu: SettingsMenu,
    audioTracks: List<TrackUiModel>,
    subtitleTracks: List<TrackUiModel>,
    currentResizeMode: VideoResizeMode,
    episodes: List<Episode>,
    currentEpisodeIndex: Int,
    onResizeModeChanged: () -> Unit,
    onAudioTrackSelected: (String) -> Unit,
    onSubtitleTrackSelected: (String?) -> Unit,
    onEpisodeSelected: (String) -> Unit,
    onNavigate: (SettingsMenu) -> Unit,
    onDismiss: () -> Unit
) {
    val menuState = remember(currentMenu, onNavigate) { MenuNavigationState(currentMenu, onNavigate) }
    SettingsMenuContent(
        audioTracks, subtitleTracks, currentResizeMode, episodes, currentEpisodeIndex,
        onResizeModeChanged, onAudioTrackSelected, onSubtitleTrackSelected, onEpisodeSelected,
        onDismiss, menuState
    )(currentMenu)
}

/**
 * Reading gives the page shown; writing asks [onNavigate] for another page.
 */
private class MenuNavigationState(
    private val shown: SettingsMenu,
    private val onNavigate: (SettingsMenu) -> Unit
) : MutableState<SettingsMenu> {
    override var value: SettingsMenu
        get() = shown
        set(target) = onNavigate(target)

    override fun component1(): SettingsMenu = shown
    override fun component2(): (SettingsMenu) -> Unit = onNavigate
}
