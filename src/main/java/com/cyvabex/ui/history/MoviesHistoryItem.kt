/*
 * Shows movie entries in a ContinueWatchingRow with a fixed title. The row hands back
 * EnrichedWatchProgress, but the caller's handler takes WatchProgress, so the click adapter
 * unwraps it.watchProgress before forwarding it.
 */
package com.cyvabex.ui.history

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import com.cyvabex.data.model.WatchProgress

@Composable
internal fun TvLazyListItemScope.MoviesHistoryItem(
    onItemClicked: Function1<WatchProgress, Unit>,
    moviesHistory: State<List<EnrichedWatchProgress>>
) {
    ContinueWatchingRow(
        title = "Seguir Viendo Películas",
        items = moviesHistory.value,
        onItemClicked = remember(onItemClicked) { { it: EnrichedWatchProgress -> onItemClicked(it.watchProgress) } }
    )
}
