/*
 * Supplies the side navigation's search entry as a composable lambda that gives MenuItem the
 * search icon and the click callback.
 */
package com.cyvabex.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.runtime.Composable
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

/**
 * The entry counts as selected only when selectedMenu equals "search" exactly.
 */
internal class SearchMenuItem(
    private val selectedMenu: String,
    private val onSearchClicked: () -> Unit,
) {
    // Item content for the side navigation list
    val content: @Composable TvLazyListItemScope.() -> Unit = {
        MenuItem(Icons.Outlined.Search, "Buscar", selectedMenu == "search", onSearchClicked)
    }
}
