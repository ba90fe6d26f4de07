/*
 * Turns a per-event content-type function into a lookup by list index.
 */
package com.cyvabex.ui.events

class EventItemContentType(
    private val contentType: (EventUiModel) -> Any?,
    private val items: List<EventUiModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
