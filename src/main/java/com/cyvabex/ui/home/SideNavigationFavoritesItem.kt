/*
 * Draws the Favoritos entry of the side navigation menu, with a heart icon, and marks it selected
 * while selectedMenu is "favorites".
 */
package com.cyvabex.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.runtime.Composable
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

internal class SideNavigationFavoritesItem(
    private val selectedMenu: String,
    private val onMenuSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: TvLazyListItemScope) {
        // The key "favorites" is used both for the selection check and in the click callback, so
        // the two must match.
        MenuItem(
            icon     = Icons.Outlined.Favorite,
            label    = "Favoritos",
            selected = selectedMenu == "favorites",
            onClick  = { onMenuSelected("favorites") }
        )
    }
}
