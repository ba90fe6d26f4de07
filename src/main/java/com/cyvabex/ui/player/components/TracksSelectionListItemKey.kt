/*
 * Adapts a key function taking an index and a track into an index-only lookup by reading that
 * index from items.
 */
package com.cyvabex.ui.player.components

import com.cyvabex.ui.player.model.TrackUiModel

class TracksSelectionListItemKey(private val key: (Int, TrackUiModel) -> Any, private val items: List<TrackUiModel>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
