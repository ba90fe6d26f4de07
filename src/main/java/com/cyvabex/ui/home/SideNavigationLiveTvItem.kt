/*
 * Draws the Tv Vivo entry of the side navigation menu, with a live TV icon, and marks it selected
 * while selectedMenu is "live".
 */
package com.cyvabex.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.runtime.Composable
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

internal class SideNavigationLiveTvItem(
    private val selectedMenu: String,
    private val onMenuSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: TvLazyListItemScope) {
        // The key "live" is used both for the selection check and in the click callback, so the
        // two must match.
        MenuItem(
            icon     = Icons.Outlined.LiveTv,
            label    = "Tv Vivo",
            selected = selectedMenu == "live",
            onClick  = { onMenuSelected("live") }
        )
    }
}
