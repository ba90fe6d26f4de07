/*
 * Draws the Historial entry of the side navigation menu, with a history icon, and marks it
 * selected while selectedMenu is "history".
 */
package com.cyvabex.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.runtime.Composable
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

internal class SideNavigationHistoryItem(
    private val selectedMenu: String,
    private val onMenuSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: TvLazyListItemScope) {
        // The key "history" is used both for the selection check and in the click callback, so the
        // two must match.
        MenuItem(
            icon     = Icons.Outlined.History,
            label    = "Historial",
            selected = selectedMenu == "history",
            onClick  = { onMenuSelected("history") }
        )
    }
}
