/*
 * Shows series entries in a ContinueWatchingRow with a fixed title. Clicks arrive as
 * EnrichedWatchProgress and are forwarded as their inner watchProgress to the handler, which takes
 * WatchProgress.
 */
package com.cyvabex.ui.history

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import com.cyvabex.data.model.WatchProgress

@Composable
internal fun TvLazyListItemScope.SeriesHistoryItem(
    onItemClicked: Function1<WatchProgress, Unit>,
    seriesHistory: State<List<EnrichedWatchProgress>>
) {
    ContinueWatchingRow(
        title = "Seguir Viendo Series",
        items = seriesHistory.value,
        onItemClicked = remember(onItemClicked) { { it: EnrichedWatchProgress -> onItemClicked(it.watchProgress) } }
    )
}
