/*
 * Draws the Series entry of the side navigation menu, with a TV icon, and marks it selected while
 * selectedMenu is "series".
 */
package com.cyvabex.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.runtime.Composable
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

internal class SideNavigationSeriesItem(
    private val selectedMenu: String,
    private val onMenuSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: TvLazyListItemScope) {
        // The key "series" is used both for the selection check and in the click callback, so the
        // two must match.
        MenuItem(
            icon     = Icons.Outlined.Tv,
            label    = "Series",
            selected = selectedMenu == "series",
            onClick  = { onMenuSelected("series") }
        )
    }
}
