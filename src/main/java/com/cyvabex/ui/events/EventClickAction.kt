/*
 * Wraps a click callback so invoking it passes the event's original stream along.
 */
package com.cyvabex.ui.events

import com.cyvabex.data.model.LiveStream

private class EventClickAction(
    private val onEventClicked: (LiveStream) -> Unit,
    private val event: EventUiModel
) : () -> Unit {
    override fun invoke() {
        onEventClicked(event.originalStream)
    }
}
