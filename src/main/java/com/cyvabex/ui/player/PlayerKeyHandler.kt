/*
 * Handles remote-control key events for the player screen and returns true when it consumes an
 * event. Live TV uses the center key and channel or up/down keys for favorites, the channel list
 * and zapping. Other content uses back, the D-pad and play/pause to show or hide the controller,
 * seek and pause. The handler reads and writes state holders shared with the screen, so its
 * choices depend on flags that other code sets.
 */
package com.cyvabex.ui.player

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import com.cyvabex.ui.player.model.PlayerSettingsState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PlayerKeyHandler(
    private val viewModel: PlayerViewModel,
    private val isExclusive: Boolean,
    private val scope: CoroutineScope,
    private val showChannelOverlay: MutableState<Boolean>,
    private val settingsState: State<PlayerSettingsState>,
    private val displayError: State<String?>,
    private val isLiveTv: State<Boolean>,
    private val isControllerVisible: MutableState<Boolean>,
    private val lastInteractionTime: MutableState<Long>,
    private val isCenterPressed: MutableState<Boolean>,
    private val isCurrentChannelFavorite: State<Boolean>,
    private val toastMessage: MutableState<String?>,
    private val categories: MutableState<List<Category>>,
    private val channels: MutableState<List<LiveStream>>,
) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(event: ComposeKeyEvent): Boolean {
        val keyEvent = event.nativeKeyEvent
        // While the channel overlay, the settings overlay or an error is showing, every key is
        // passed on so that those layers handle it.
        if (showChannelOverlay.value || settingsState.value.showSettingsOverlay || displayError.value != null) {
            return false
        }
        
        return if (isLiveTv.value) {
            when (keyEvent.keyCode) {
                // A long press toggles the favorite; a short press opens the channel list on release.
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    when (keyEvent.action) {
                        KeyEvent.ACTION_DOWN -> {
                            // The first ACTION_DOWN of a press only arms the flag. The system then
                            // sends repeats with a higher repeatCount while the key is held.
                            if (keyEvent.repeatCount == 0) {
                                isCenterPressed.value = true
                            } else {
                                // The first repeat of a held key toggles the favorite. When
                                // isExclusive is set, the key is still consumed but has no effect.
                                if (isCenterPressed.value && !isExclusive) {
                                    viewModel.toggleFavoriteCurrentChannel()
                                    // The text comes from isCurrentChannelFavorite as read right
                                    // after the toggle call.
                                    toastMessage.value = if (isCurrentChannelFavorite.value) {
                                        "Eliminado de Favoritos"
                                    } else {
                                        "Añadido a Favoritos ❤️"
                                    }
                                    // Disarming here keeps later repeats from toggling again. It
                                    // also stops the release from opening the channel list, which
                                    // is what separates a long press from a short one.
                                    isCenterPressed.value = false
                                }
                            }
                            true
                        }

                        KeyEvent.ACTION_UP -> {
                            if (isCenterPressed.value && !isExclusive) {
                                // Both lists are loaded before the overlay is shown, so it never
                                // opens with lists from an earlier load.
                                scope.launch {
                                    categories.value = viewModel.getChannelCategories()
                                    channels.value = viewModel.getAllLiveChannels()
                                    showChannelOverlay.value = true
                                }
                                isCenterPressed.value = false
                            }
                            true
                        }

                        else -> true
                    }
                }
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> {
                    // Zapping steps one channel on each ACTION_DOWN. ACTION_UP is consumed too, so
                    // neither event reaches other handlers.
                    if (keyEvent.action == KeyEvent.ACTION_DOWN) viewModel.zappingChannel(1)
                    true
                }
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    if (keyEvent.action == KeyEvent.ACTION_DOWN) viewModel.zappingChannel(-1)
                    true
                }
                else -> false
            }
        } else {
            when (keyEvent.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // While the controller is visible, back hides it and both its down and up
                    // events are consumed. Otherwise false lets the system handle back.
                    if (isControllerVisible.value) {
                        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                            isControllerVisible.value = false
                        }
                        true
                    } else {
                        false
                    }
                }
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    // When the controller is hidden, these keys bring it up through
                    // markInteraction. When it is visible, false lets the controller's own focus
                    // handling take them.
                    if (keyEvent.action == KeyEvent.ACTION_DOWN && !isControllerVisible.value) {
                        markInteraction(isControllerVisible, lastInteractionTime)
                        true
                    } else {
                        false
                    }
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Seeking by key happens only while the controller is hidden. The seek is
                    // followed by markInteraction, just like showing the controller.
                    if (keyEvent.action == KeyEvent.ACTION_DOWN && !isControllerVisible.value) {
                        viewModel.seekBackward()
                        markInteraction(isControllerVisible, lastInteractionTime)
                        true
                    } else {
                        false
                    }
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (keyEvent.action == KeyEvent.ACTION_DOWN && !isControllerVisible.value) {
                        viewModel.seekForward()
                        markInteraction(isControllerVisible, lastInteractionTime)
                        true
                    } else {
                        false
                    }
                }
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    // Play/pause works whether or not the controller is visible. Only ACTION_DOWN
                    // is consumed, so the matching up event is passed on.
                    if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                        viewModel.togglePlayPause()
                        markInteraction(isControllerVisible, lastInteractionTime)
                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }
    }
}
