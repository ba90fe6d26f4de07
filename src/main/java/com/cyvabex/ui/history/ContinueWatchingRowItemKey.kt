/*
 * Maps a list index to whatever key returns for items[index]. The index must lie within items.
 */
package com.cyvabex.ui.history

class ContinueWatchingRowItemKey(
    private val key: Function1<EnrichedWatchProgress, Any>,
    private val items: List<EnrichedWatchProgress>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
