/*
 * Shows the player's settings panel as a 350 dp column pinned to the right edge, above a
 * full-screen transparent layer whose click calls onDismiss. The open submenu lives in the
 * caller's currentMenu state. Crossfade animates between menus whenever that value changes.
 * PlayerSettingsMenuTransition renders the chosen menu and writes navigation targets back through
 * onNavigate. PreviewKeyHandler gets the same state, so key presses can change the menu or dismiss
 * the panel, while the track, resize and episode callbacks pass through unchanged.
 */
package com.cyvabex.ui.player.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import com.cyvabex.data.model.Episode
import com.cyvabex.ui.player.model.TrackUiModel
import com.cyvabex.ui.player.model.VideoResizeMode

@Composable
internal fun AnimatedVisibilityScope.PlayerSettingsAnimatedContent(onDismiss: () -> Unit, currentMenu: MutableState<SettingsMenu>, audioTracks: List<TrackUiModel>, subtitleTracks: List<TrackUiModel>, currentResizeMode: VideoResizeMode, episodes: List<Episode>, currentEpisodeIndex: Int, onResizeModeChanged: () -> Unit, onAudioTrackSelected: (String) -> Unit, onSubtitleTrackSelected: (String?) -> Unit, onEpisodeSelected: (String) -> Unit) {
    // Remembered so the same interaction source survives recomposition; with indication = null
    // below, the dismiss layer takes clicks without any ripple or highlight.
    val interactionSource = remember { MutableInteractionSource() }

    // CenterEnd places the Surface against the right edge; the dismiss layer is declared first, so
    // the Surface draws above it and catches its own clicks instead of dismissing.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
        // Click outside to close
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(interactionSource = interactionSource, indication = null) {
                    onDismiss()
                }
        )

        // Padding comes after width and fillMaxHeight, so the 16 dp inset sits inside the 350 dp,
        // leaving 318 dp of content width; the key handler is rebuilt only when onDismiss changes.
        Surface(
            modifier = Modifier
                .width(350.dp)
                .fillMaxHeight()
                .padding(16.dp)
                .onPreviewKeyEvent(
                    remember(onDismiss) { PreviewKeyHandler(onDismiss = onDismiss, currentMenu = currentMenu) }
                ),
            shape = RoundedCornerShape(16.dp),
            color = SurfaceColor,
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.15f))
        ) {
            // The lambda receives the menu being drawn, which during a fade may be the outgoing
            // one, so it passes menu rather than reading currentMenu.value again.
            Crossfade(targetState = currentMenu.value, label = "MenuTransition") { menu ->
                PlayerSettingsMenuTransition(
                    currentMenu = menu,
                    audioTracks = audioTracks,
                    subtitleTracks = subtitleTracks,
                    currentResizeMode = currentResizeMode,
                    episodes = episodes,
                    currentEpisodeIndex = currentEpisodeIndex,
                    onResizeModeChanged = onResizeModeChanged,
                    onAudioTrackSelected = onAudioTrackSelected,
                    onSubtitleTrackSelected = onSubtitleTrackSelected,
                    onEpisodeSelected = onEpisodeSelected,
                    onNavigate = { target -> currentMenu.value = target },
                    onDismiss = onDismiss
                )
            }
        }
    }
}
