/*
 * Picks the settings screen to show for a SettingsMenu value and wires each screen's callbacks to
 * the shared currentMenu state. The main menu navigates by writing the chosen menu into
 * currentMenu. The audio and subtitle screens write MAIN back after a pick or on back. An episode
 * pick forwards the id and calls onDismiss instead.
 */
package com.cyvabex.ui.player.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.cyvabex.data.model.Episode
import com.cyvabex.ui.player.model.TrackUiModel
import com.cyvabex.ui.player.model.VideoResizeMode

internal class SettingsMenuContent(
    private val audioTracks: List<TrackUiModel>,
    private val subtitleTracks: List<TrackUiModel>,
    private val currentResizeMode: VideoResizeMode,
    private val episodes: List<Episode>,
    private val currentEpisodeIndex: Int,
    private val onResizeModeChanged: () -> Unit,
    private val onAudioTrackSelected: (String) -> Unit,
    private val onSubtitleTrackSelected: (String?) -> Unit,
    private val onEpisodeSelected: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val currentMenu: MutableState<SettingsMenu>,
) {
    @Composable
    operator fun invoke(menu: SettingsMenu) {
        when (menu) {
            // Writing the menu MainMenu reports into currentMenu selects a different when branch
            // the next time invoke runs with that value.
            SettingsMenu.MAIN -> MainMenu(
                audioTracks, subtitleTracks, currentResizeMode, episodes, currentEpisodeIndex,
                onResizeModeChanged = onResizeModeChanged,
                onNavigate = { currentMenu.value = it },
            )
            // A null track id is not forwarded to onAudioTrackSelected, but the menu still returns
            // to MAIN.
            SettingsMenu.AUDIO -> TracksSelectionList(
                title = "Seleccionar Audio",
                tracks = audioTracks,
                includeAuto = false,
                onTrackSelected = { trackId ->
                    if (trackId != null) onAudioTrackSelected(trackId)
                    currentMenu.value = SettingsMenu.MAIN
                },
                onBack = { currentMenu.value = SettingsMenu.MAIN },
            )
            // The auto option yields an empty id, which is passed on unchanged to
            // onSubtitleTrackSelected.
            SettingsMenu.SUBTITLES -> TracksSelectionList(
                title = "Seleccionar Subtítulos",
                tracks = subtitleTracks,
                includeAuto = true,
                onTrackSelected = { onSubtitleTrackSelected(it); currentMenu.value = SettingsMenu.MAIN },
                onBack = { currentMenu.value = SettingsMenu.MAIN },
            )
            // Choosing an episode closes the whole menu through onDismiss. currentMenu stays
            // EPISODES, since only onBack resets it to MAIN.
            SettingsMenu.EPISODES -> EpisodesSelectionList(
                episodes = episodes,
                currentIndex = currentEpisodeIndex,
                onEpisodeSelected = { id ->
                    onEpisodeSelected(id)
                    onDismiss()
                },
                onBack = { currentMenu.value = SettingsMenu.MAIN },
            )
        }
    }
}
