/*
 * Draws the Eventos entry of the side navigation menu, with a date icon, and marks it selected
 * while selectedMenu is "events".
 */
package com.cyvabex.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.runtime.Composable
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

internal class SideNavigationEventsItem(
    private val selectedMenu: String,
    private val onMenuSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: TvLazyListItemScope) {
        // The key "events" is used both for the selection check and in the click callback, so the
        // two must match.
        MenuItem(
            icon     = Icons.Outlined.DateRange,
            label    = "Eventos",
            selected = selectedMenu == "events",
            onClick  = { onMenuSelected("events") }
        )
    }
}
