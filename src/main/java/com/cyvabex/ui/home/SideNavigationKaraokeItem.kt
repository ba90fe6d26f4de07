/*
 * Draws the Karaoke entry of the side navigation menu, with a microphone icon, and marks it
 * selected while selectedMenu is "karaoke".
 */
package com.cyvabex.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.runtime.Composable
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

internal class SideNavigationKaraokeItem(
    private val selectedMenu: String,
    private val onKaraokeClicked: () -> Unit
) {
    @Composable
    operator fun invoke(scope: TvLazyListItemScope) {
        // A click runs onKaraokeClicked directly and does not pass a menu key as the other entries
        // do.
        MenuItem(
            icon = Icons.Outlined.Mic,
            label = "Karaoke",
            selected = selectedMenu == "karaoke",
            onClick = onKaraokeClicked
        )
    }
}
