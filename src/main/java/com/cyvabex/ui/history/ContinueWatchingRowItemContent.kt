/*
 * Renders one ContinueWatchingCard per list index, looking the entry up in the captured items
 * list, so each index must be within its bounds.
 */
package com.cyvabex.ui.history

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

class ContinueWatchingRowItemContent(
    private val items: List<EnrichedWatchProgress>,
    private val onItemClicked: Function1<EnrichedWatchProgress, Unit>
) {
    @Composable
    fun Item(scope: TvLazyListItemScope, index: Int) {
        val progress = items[index]
        // Keying remember on both the callback and the entry keeps one lambda instance across
        // recompositions until either changes.
        val onClick = remember(onItemClicked, progress) {
            { onItemClicked(progress) }
        }

        ContinueWatchingCard(
            item = progress,
            onClick = onClick
        )
    }
}
