/*
 * Renders the list item for events without a time: a heading, then one focusable card per
 * noTimeEvents entry. Card focus requesters live in a caller-owned map keyed by stream id; one
 * card callback stores that id in the view model, the other passes the original stream to
 * onEventClicked.
 */
package com.cyvabex.ui.events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.cyvabex.data.model.LiveStream

private class OtherEventsItem(
    private val state: EventsUiState,
    private val focusRequesters: MutableMap<String, FocusRequester>,
    private val viewModel: EventsViewModel,
    private val onEventClicked: (LiveStream) -> Unit
) : @Composable (TvLazyListItemScope) -> Unit {
    @Composable
    override fun invoke(scope: TvLazyListItemScope) {
        Text(
            "Otros Eventos",
            modifier = Modifier.padding(top = 16.dp, bottom = 12.dp),
            color = Color.White,
            style = MaterialTheme.typography.titleMedium
        )
        // Only the Success state is handled, and any other state makes the cast throw. getOrPut
        // adds a requester only for an unseen id, so each id keeps one requester across
        // recompositions, and events sharing an id share it.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start
        ) {
            (state as EventsUiState.Success).noTimeEvents.forEach { event ->
                val requester = focusRequesters.getOrPut(event.originalStream.streamId.toString()) { FocusRequester() }
                UpcomingEventCard(
                    event,
                    Modifier.focusRequester(requester),
                    { viewModel.setLastFocusedId(event.originalStream.streamId.toString()) },
                    {
                        onEventClicked(event.originalStream)
                    })
            }
        }
    }
}
