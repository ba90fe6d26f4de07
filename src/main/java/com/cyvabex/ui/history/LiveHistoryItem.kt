/*
 * A lazy-list item that reads the liveHistory state and shows it in a LiveHistoryRow with a fixed
 * title. Reading value here makes this item recompose when the list changes.
 */
package com.cyvabex.ui.history

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import com.cyvabex.data.model.WatchProgress

@Composable
internal fun TvLazyListItemScope.LiveHistoryItem(
    onItemClicked: Function1<WatchProgress, Unit>,
    liveHistory: State<List<WatchProgress>>
) {
    LiveHistoryRow(
        title = "Canales Vistos Recientemente",
        items = liveHistory.value,
        onItemClicked = onItemClicked
    )
}
