/*
 * When invoked, stores the event's stream id as the last focused id.
 */
package com.cyvabex.ui.events

private class SetFocusedIdAction(
    private val viewModel: EventsViewModel,
    private val event: EventUiModel
) : () -> Unit {
    override fun invoke() {
        viewModel.setLastFocusedId(event.originalStream.streamId.toString())
    }
}
