/*
 * Key filter that finishes a favorite toggle started by a long click. When pendingToggle is set
 * and a D-pad center or Enter key is released, it toggles the item's favorite in the view model,
 * clears the flag and consumes the event.
 */
package com.cyvabex.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type

    class FavoriteToggleKeyHandler(
        private val viewModel: HomeViewModel,
        private val item: HomeContentItem,
        private val pendingToggle: MutableState<Boolean>
    ) : (KeyEvent) -> Boolean {
        override fun invoke(keyEvent: KeyEvent): Boolean {
            var handled = false
            // Acts only after a long click armed pendingToggle, and only on key-up.
            if (pendingToggle.value && keyEvent.type == KeyEventType.KeyUp) {
                val code = keyEvent.key.nativeKeyCode
                // Other keys pass through unhandled and leave the flag armed.
                if (code == android.view.KeyEvent.KEYCODE_DPAD_CENTER || 
                    code == android.view.KeyEvent.KEYCODE_ENTER) {
                    viewModel.toggleFavorite(item)
                    pendingToggle.value = false
                    handled = true
                }
            }
            return handled
        }
    }
