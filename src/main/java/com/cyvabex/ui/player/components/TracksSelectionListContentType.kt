/*
 * Content-type lookup for a track list that returns null for every index, so all rows share one
 * type.
 */
package com.cyvabex.ui.player.components

import com.cyvabex.ui.player.model.TrackUiModel

class TracksSelectionListContentType(private val items: List<TrackUiModel>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
