/*
 * Binds shared player state to the ChannelOverlay composable inside an AnimatedVisibility block.
 * Channel picks, dismissals and favorite toggles are sent to the view model or written back into
 * the same state holders the caller owns. Closing the overlay is done only by setting
 * showChannelOverlay to false.
 */
package com.cyvabex.ui.player

import android.util.Log
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream

internal class ChannelOverlayContent(
    private val categories: MutableState<List<Category>>,
    private val channels: MutableState<List<LiveStream>>,
    private val currentStreamId: State<String?>,
    private val favoriteChannelIds: State<Set<String>>,
    private val appLogoUrl: State<String>,
    private val viewModel: PlayerViewModel,
    private val showChannelOverlay: MutableState<Boolean>,
    private val toastMessage: MutableState<String?>,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // State values are read here, during composition, so any change to these holders
        // recomposes the overlay with the new lists and favorites.
        ChannelOverlay(
            categories = categories.value,
            channels = channels.value,
            currentChannelId = currentStreamId.value ?: "",
            fallbackIconUrl = appLogoUrl.value,
            favoriteIds = favoriteChannelIds.value,
            onChannelSelect = { stream ->
                viewModel.selectChannel(stream)
                showChannelOverlay.value = false
            },
            onDismiss = remember {
                {
                    showChannelOverlay.value = false
                }
            },
            onToggleFavorite = { channel ->
                Log.d(
                    "PlayerScreen",
                    "[FAVORITE] Toggle favorite for: ${channel.name} (ID: ${channel.streamId})",
                )
                viewModel.toggleFavorite(channel)
                toastMessage.value =
                    if (favoriteChannelIds.value.contains(channel.streamId.toString())) {
                        "Eliminado de Favoritos"
                    } else {
                        "Añadido a Favoritos ❤️"
                    }
            },
        )
    }
}
