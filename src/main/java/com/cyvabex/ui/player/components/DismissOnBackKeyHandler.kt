/*
 * Key handler for the settings menu. A Back or Escape key-down returns a submenu to MAIN, or calls
 * onDismiss when the menu is already on MAIN. Key-up of these keys also counts as consumed, and
 * any other key returns false.
 */
package com.cyvabex.ui.player.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class DismissOnBackKeyHandler(
    private val onDismiss: () -> Unit,
    private val currentMenu: MutableState<SettingsMenu>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.key == Key.Back || event.key == Key.Escape) {
            if (event.type == KeyEventType.KeyDown) {
                // From a submenu, dismissing takes a second press.
                if (currentMenu.value !== SettingsMenu.MAIN) {
                    currentMenu.value = SettingsMenu.MAIN
                    return true
                }
                onDismiss()
                return true
            }
            // Consume the matching KeyUp as well
            if (event.type == KeyEventType.KeyUp) {
                return true
            }
        }
        return false
    }
}
