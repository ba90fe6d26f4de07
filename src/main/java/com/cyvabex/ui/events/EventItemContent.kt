/*
 * Renders one event row of a TV lazy list from the list entry at the given index, which must lie
 * inside items. The card's focus requester comes from a map the caller owns, keyed by stream id,
 * so it outlives this call. The card also gets two lambdas: one stores the event's id through
 * setLastFocusedId, the other forwards the event to onEventClicked.
 */
package com.cyvabex.ui.events

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

class EventItemContent(
    private val items: List<EventUiModel>,
    private val focusRequesters: MutableMap<String, FocusRequester>,
    private val viewModel: EventsViewModel,
    private val onEventClicked: (EventUiModel) -> Unit
) {
    @Composable
    operator fun invoke(scope: TvLazyListItemScope, index: Int) {
        val event = items[index]
        // One focus requester per stream, shared across recompositions through the map
        val requester = focusRequesters.getOrPut(event.originalStream.streamId.toString()) { FocusRequester() }
        LiveEventCard(
            event,
            Modifier.focusRequester(requester),
            { viewModel.setLastFocusedId(event.id) },
            { onEventClicked(event) }
        )
    }
}
