/*
 * Adapts a content-type function that takes an entry into one taking an index, by reading
 * items[index] first.
 */
package com.cyvabex.ui.history

class ContinueWatchingRowItemContentType(
    private val contentType: Function1<EnrichedWatchProgress, Any?>,
    private val items: List<EnrichedWatchProgress>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
