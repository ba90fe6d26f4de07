// Stand-in for androidx.tv:tv-foundation (not served here): TvLazyListState, wrapping Compose
// foundation's LazyListState.
package androidx.tv.foundation.lazy.list

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Only scrollToItem is offered here, whereas tv-foundation's TvLazyListState also reports the
 * visible items and animates scrolls.
 */
class TvLazyListState internal constructor(internal val lazyListState: LazyListState) {
    suspend fun scrollToItem(index: Int, scrollOffset: Int = 0) =
        lazyListState.scrollToItem(index, scrollOffset)
}

@Composable
fun rememberTvLazyListState(): TvLazyListState {
    val lazyListState = rememberLazyListState()
    return remember(lazyListState) { TvLazyListState(lazyListState) }
}
