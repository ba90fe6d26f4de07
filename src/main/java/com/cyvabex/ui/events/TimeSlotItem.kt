/*
 * Renders one time slot of the events list as a row, with the slot's time on the left and a column
 * of cards for the events at that time on the right. Focus requesters come from a caller-owned map
 * keyed by stream id, and each card's two callbacks either store that id in the view model or pass
 * the original stream to onEventClicked.
 */
package com.cyvabex.ui.events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import java.time.LocalTime
import java.time.format.DateTimeFormatter

private class TimeSlotItem(
    private val time: LocalTime,
    private val events: List<EventUiModel>,
    private val focusRequesters: MutableMap<String, FocusRequester>,
    private val viewModel: EventsViewModel,
    private val onEventClicked: (LiveStream) -> Unit
) : @Composable (TvLazyListItemScope) -> Unit {
    @Composable
    override fun invoke(scope: TvLazyListItemScope) {
        // HH:mm gives a zero-padded 24-hour time, so 9:05 shows as 09:05 and 21:30 as 21:30, and
        // the fixed 100.dp width keeps every slot's cards starting at the same offset.
        Row(
            modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
        ) {
            // Columna izquierda -> Hora
            Text(
                text = time.format(DateTimeFormatter.ofPattern("HH:mm")), modifier = Modifier
                    .width(100.dp)
                    .padding(top = 8.dp), color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.headlineSmall
            )
            // Column derecha -> todos los eventos con esa hora
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start
            ) {
                // An empty list leaves just the time, and getOrPut reuses the requester already
                // stored for an id.
                events.forEach { event ->
                    val requester = focusRequesters.getOrPut(event.originalStream.streamId.toString()) { FocusRequester() }
                    UpcomingEventCard(
                        event,
                        Modifier.focusRequester(requester),
                        { viewModel.setLastFocusedId(event.originalStream.streamId.toString()) },
                        { onEventClicked(event.originalStream) })
                }
            }
        }
    }
}
