/*
 * Forwards favorite item lists downstream as sets of their media ids.
 */
package com.cyvabex.ui.player

import com.cyvabex.data.model.FavoriteItem
import kotlinx.coroutines.flow.FlowCollector

private class MappedFavoritesCollector<T>(
    private val collector: FlowCollector<Set<String>>,
) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        // A non-list value throws ClassCastException, and duplicate media ids collapse into one
        // set entry.
        val favoriteIds = (value as List<FavoriteItem>).map { it.mediaId }.toSet()
        collector.emit(favoriteIds)
    }
}
