/*
 * Maps a list index to the key for items[index] over plain WatchProgress entries. The index must
 * be within bounds.
 */
package com.cyvabex.ui.history

import com.cyvabex.data.model.WatchProgress

class LiveHistoryRowItemKey(
    private val key: Function1<WatchProgress, Any>,
    private val items: List<WatchProgress>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
