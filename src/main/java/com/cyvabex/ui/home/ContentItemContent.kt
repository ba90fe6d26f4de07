/*
 * Renders one row entry as a focusable card, picking a live-channel card or a generic content card
 * by the item's type. Gaining focus reports the item to the view model. A long click arms a shared
 * pendingToggle flag and shows a toast, and the next confirm key-up on the same card then toggles
 * the favorite and clears the flag.
 */
package com.cyvabex.ui.home

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import com.cyvabex.ui.cards.ContentCard
import com.cyvabex.ui.cards.LiveChannelCard

@Composable
fun TvLazyListItemScope.ContentItemContent(
    items: List<HomeContentItem>,
    index: Int,
    context: Context,
    appLogoUrl: State<String>,
    focusRequesters: MutableMap<String, FocusRequester>,
    viewModel: HomeViewModel,
    onItemClicked: (HomeContentItem) -> Unit
) {
    val item = items[index]
    // Keeps one requester per item id in the shared map, so repeated compositions of the same id
    // get the same instance.
    val focusReq = remember(item.id) { focusRequesters.getOrPut(item.id) { FocusRequester() } }
    // Shared by the long-click action, which sets it, and the key handler, which reads and clears
    // it.
    val pendingToggle = remember { mutableStateOf(false) }
    val itemModifier = Modifier
        .onFocusChanged(FocusedItemTracker(viewModel, item))
        .focusRequester(focusReq)
        .onPreviewKeyEvent(FavoriteToggleKeyHandler(viewModel, item, pendingToggle))

    val onLongClick = LongClickFavoriteAction(item, context, pendingToggle)

    // Only the exact string "live" selects the channel card, which also gets the app logo as a
    // fallback.
    if (item.type == "live") {
        LiveChannelCard(
            item = item,
            modifier = itemModifier,
            fallbackLogoUrl = appLogoUrl.value,
            onLongClick = onLongClick,
            onClick = remember(onItemClicked, item) { ContentCardOnClick(onItemClicked, item) }
        )
    } else {
        ContentCard(
            item = item,
            modifier = itemModifier,
            onClick = remember(onItemClicked, item) { ContentCardOnClick(onItemClicked, item) },
            onLongClick = onLongClick
        )
    }
}
