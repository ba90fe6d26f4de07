/*
 * Supplies the side navigation's settings entry as a composable lambda that gives MenuItem the
 * settings icon and the click callback.
 */
package com.cyvabex.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

/**
 * The entry is marked selected only when selectedMenu equals "settings" exactly, so any other menu
 * key leaves it unselected.
 */
internal class SettingsMenuItem(
    private val selectedMenu: String,
    private val onSettingsClicked: () -> Unit,
) {
    // Item content for the side navigation list
    val content: @Composable TvLazyListItemScope.() -> Unit = {
        MenuItem(Icons.Outlined.Settings, "Ajustes", selectedMenu == "settings", onSettingsClicked)
    }
}
