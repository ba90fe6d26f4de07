/*
 * Draws the Cine entry of the side navigation menu, with a movie icon, and marks it selected while
 * selectedMenu is "movie".
 */
package com.cyvabex.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.runtime.Composable
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

internal class SideNavigationMovieItem(
    private val selectedMenu: String,
    private val onMenuSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: TvLazyListItemScope) {
        // The key "movie" is used both for the selection check and in the click callback, so the
        // two must match.
        MenuItem(
            icon     = Icons.Outlined.Movie,
            label    = "Cine",
            selected = selectedMenu == "movie",
            onClick  = { onMenuSelected("movie") }
        )
    }
}
