/*
 * Renders a TV agenda screen for EventsViewModel. It collects uiState and lastFocusedId, asks the
 * view model to load events when first shown, and draws loading, error, empty or success content
 * over a blurred, darkened background. On success it shows live events in a horizontal row,
 * upcoming events grouped by start time in a vertical list, and events without a time in a nested
 * row. Each card registers a FocusRequester in a shared map keyed by event id and reports focus
 * and clicks through setLastFocusedId. When a focused id exists the screen puts focus back on that
 * card; otherwise it scrolls to the initial index. LiveClock ticks in the header, and
 * UpcomingEventCard picks its tint from the minutes left before the event starts.
 */
package com.cyvabex.ui.events

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.items
import androidx.tv.foundation.lazy.list.itemsIndexed
import androidx.tv.foundation.lazy.list.rememberTvLazyListState
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.cyvabex.R
import com.cyvabex.data.model.LiveStream
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.DeepBlueSurface
import java.time.Instant
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

/**
 * Entry composable. The view model comes from Hilt by default, and onEventClicked receives the
 * event's originalStream rather than the UI model.
 */
@Composable
fun EventsScreen(
    viewModel: EventsViewModel = hiltViewModel(),
    onEventClicked: (LiveStream) -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()
    // The last focused card id lives in the view model, so it outlasts this composition, for
    // example when the user comes back from playing a stream.
    val lastFocusedId by viewModel.lastFocusedId.collectAsState()
    // Plain map, not Compose state: writing to it never triggers recomposition. It is filled while
    // cards compose and read only by the focus-restore effect below. If an id appears in more than
    // one section, the section composed last overwrites the earlier entry.
    val focusRequesters = remember { mutableMapOf<String, FocusRequester>() }
    val listState = rememberTvLazyListState()
    
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time EventsScreen enters the composition, not on
        // every recomposition.
        viewModel.loadEvents(true)
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Cancha Background
        Image(
            painter = painterResource(id = R.drawable.cancha),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().blur(10.dp),
            contentScale = ContentScale.Crop
        )
        
        // Overlay that darkens from 60% black at the top to 85% at the bottom, so white text stays
        // readable over the blurred image.
        Box(modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.6f), Color.Black.copy(alpha = 0.85f)))))

        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 24.dp, end = 32.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text("Agenda de Eventos", style = MaterialTheme.typography.headlineMedium, color = Color.White)
                    if (uiState is EventsUiState.Success) {
                        val lastUpdate = (uiState as EventsUiState.Success).lastUpdate
                        // lastUpdate is read as epoch milliseconds in the device time zone. A
                        // value of 0 or less shows "--:--". For example, a lastUpdate equal to
                        // 18:05 local time shows "Actualizado: 18:05".
                        val updateTime = if (lastUpdate > 0) {
                            Instant.ofEpochMilli(lastUpdate)
                                .atZone(java.time.ZoneId.systemDefault())
                                .toLocalTime()
                                .format(DateTimeFormatter.ofPattern("HH:mm"))
                        } else "--:--"
                        Text("Actualizado: $updateTime", style = MaterialTheme.typography.labelSmall, color = Color.Gray)
                    }
                }
                // Pushed to the right edge by the SpaceBetween arrangement of the header row.
                LiveClock()
            }

            when (val state = uiState) {
                is EventsUiState.Success -> {
                    // Manejar el Auto-scroll selectivo
                    androidx.compose.runtime.LaunchedEffect(state.initialScrollIndex) {
                        // Auto-scroll happens only when no card has been focused yet. An index of
                        // 0 is skipped because the list already starts at the top.
                        if (lastFocusedId == null && state.initialScrollIndex > 0) {
                            listState.scrollToItem(state.initialScrollIndex, scrollOffset = 0)
                        } else if (lastFocusedId != null) {
                            // Devolver el foco a la última tarjeta enfocada
                            delay(300)
                            // The card may not be composed, for example when it has scrolled out
                            // of a lazy list, and then requestFocus can throw. runCatching
                            // swallows that, and a missing map entry does nothing.
                            runCatching { focusRequesters[lastFocusedId]?.requestFocus() }
                        }
                    }

                    // The empty message shows only when all three collections are empty. Any one
                    // non-empty collection selects the list layout.
                    if (state.liveEvents.isEmpty() && state.upcomingEvents.isEmpty() && state.noTimeEvents.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("No hay eventos programados por el momento.", color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.titleLarge)
                        }
                    } else {
                        // DESTACADOS (EN JUEGO AHORA)
                        if (state.liveEvents.isNotEmpty()) {
                            Text(
                                text = "JUGANDO AHORA",
                                style = MaterialTheme.typography.titleSmall,
                                color = Color.Green,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(start = 24.dp, bottom = 12.dp)
                            )
                            
                            // The 140dp height leaves room for the 110dp cards, the 24dp bottom
                            // padding and the 1.05 scale on focus.
                            TvLazyRow(
                                modifier = Modifier.height(140.dp),
                                contentPadding = PaddingValues(start = 24.dp, top = 0.dp, end = 16.dp, bottom = 24.dp),
                                horizontalArrangement = Arrangement.spacedBy(16.dp)
                            ) {
                                // No item key here, so items are tracked by position within the
                                // row.
                                items(state.liveEvents) { event ->
                                    val fr = remember(event.id) { FocusRequester() }
                                    // Re-registered on every composition of the item.
                                    // remember(event.id) keeps the same requester as long as the
                                    // id stays the same.
                                    focusRequesters[event.id] = fr
                                    
                                    LiveEventCard(
                                        event = event,
                                        modifier = Modifier.focusRequester(fr),
                                        onFocus = { viewModel.setLastFocusedId(event.id) },
                                        onClick = { viewModel.setLastFocusedId(event.id); onEventClicked(event.originalStream) }
                                    )
                                }
                            }
                        }

                        // LISTA DE PROGRAMACIÓN
                        TvLazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(start = 24.dp, top = 0.dp, end = 32.dp, bottom = 24.dp),
                            verticalArrangement = Arrangement.spacedBy(24.dp)
                        ) {
                            // Each time group is one lazy item, so all cards in a group compose
                            // together and register their requesters together.
                            state.upcomingEvents.forEach { (time, timeEvents) ->
                                item {
                                    Column {
                                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 8.dp)) {
                                            // Small accent bar drawn before each time header.
                                            Box(Modifier.width(4.dp).height(16.dp).background(BrandAccent, MaterialTheme.shapes.small))
                                            // The group key is formatted with HH:mm; for example,
                                            // a 21:30 group shows the header "21:30".
                                            Text(
                                                text = time.format(DateTimeFormatter.ofPattern("HH:mm")),
                                                style = MaterialTheme.typography.titleSmall,
                                                color = Color.White,
                                                fontWeight = FontWeight.Bold,
                                                modifier = Modifier.padding(start = 8.dp)
                                            )
                                        }
                                        // Cards are stacked in a plain Column inside the item, so
                                        // they are not lazily composed one by one.
                                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                            timeEvents.forEach { event ->
                                                val fr = remember(event.id) { FocusRequester() }
                                                focusRequesters[event.id] = fr
                                                
                                                UpcomingEventCard(
                                                    modifier = Modifier.focusRequester(fr),
                                                    event = event,
                                                    onFocus = { viewModel.setLastFocusedId(event.id) },
                                                    onClick = { viewModel.setLastFocusedId(event.id); onEventClicked(event.originalStream) }
                                                )
                                            }
                                        }
                                    }
                                }
                            }

                            // The whole "other channels" section is a single trailing item of the
                            // vertical list and appears only when there are events without a time.
                            if (state.noTimeEvents.isNotEmpty()) {
                                item {
                                    Column {
                                        Text(
                                            text = "OTROS CANALES",
                                            style = MaterialTheme.typography.titleSmall,
                                            color = Color.Gray,
                                            modifier = Modifier.padding(bottom = 12.dp)
                                        )
                                        // This nested row scrolls horizontally and holds its own
                                        // lazy items inside the vertical list.
                                        TvLazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                                            // Keyed by event id, so the ids must be unique within
                                            // this list; lazy lists reject duplicate keys.
                                            itemsIndexed(state.noTimeEvents, key = { _, it -> it.id }) { _, event ->
                                                val fr = remember(event.id) { FocusRequester() }
                                                focusRequesters[event.id] = fr
                                                
                                                LiveEventCard(
                                                    event = event,
                                                    modifier = Modifier.focusRequester(fr),
                                                    onFocus = { viewModel.setLastFocusedId(event.id) },
                                                    onClick = { viewModel.setLastFocusedId(event.id); onEventClicked(event.originalStream) }
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                is EventsUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Cargando agenda...", color = Color.White)
                }
                is EventsUiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Shows the message carried by the Error state, drawn in the theme's error
                    // color.
                    Text(text = "Error: ${state.message}", color = androidx.tv.material3.MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}

/**
 * Header clock that redraws every second.
 */
@Composable
fun LiveClock(modifier: Modifier = Modifier) {
    // Initial value comes from the system clock in the default time zone, so the first frame
    // already shows the real time.
    var time by remember { mutableStateOf(java.time.LocalTime.now()) }
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // The loop runs until the composable leaves the composition; delay is the suspension point
        // where the coroutine gets cancelled.
        while (true) {
            time = java.time.LocalTime.now()
            delay(1000)
        }
    }
    // Bottom alignment plus the 6dp bottom padding on the seconds puts the small ":ss" on the
    // baseline area of the large "HH:mm". For example, 20:45:07 shows as large "20:45" and small
    // ":07".
    Row(modifier = modifier, verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
        Text(
            text = time.format(DateTimeFormatter.ofPattern("HH:mm")),
            style = MaterialTheme.typography.displaySmall,
            color = BrandAccent,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = time.format(DateTimeFormatter.ofPattern(":ss")),
            style = MaterialTheme.typography.titleMedium,
            color = BrandAccent,
            modifier = Modifier.padding(start = 2.dp, bottom = 6.dp),
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Fixed-size 260 by 110dp card, used both for live events and for events without a time.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun LiveEventCard(
    event: EventUiModel, 
    modifier: Modifier = Modifier,
    onFocus: () -> Unit,
    onClick: () -> Unit
) {
    // Aislar el estado de foco a solo esta tarjeta individual
    var isFocused by remember { mutableStateOf(false) }
    // Animates between 1.0 and 1.05 as focus changes. Applied through scale, it enlarges the
    // drawing without changing the 260 by 110dp layout size.
    val animatedScale by animateFloatAsState(if (isFocused) 1.05f else 1.0f)
    
    Card(
        onClick = onClick, 
        modifier = modifier
            .width(260.dp)
            .height(110.dp)
            .scale(animatedScale)
            .onFocusChanged { 
                // Stores the local focus flag for the scale animation and reports focus to the
                // caller only when focus is gained, not when it is lost.
                isFocused = it.isFocused
                if (it.isFocused) onFocus() 
            },
        colors = CardDefaults.colors(containerColor = DeepBlueSurface),
        border = CardDefaults.border(focusedBorder = Border(border = BorderStroke(2.dp, BrandAccent)))
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The logo is drawn only when streamIcon is neither null nor blank. It is aligned to
            // the card's right edge, behind the text column.
            if (!event.originalStream.streamIcon.isNullOrBlank()) {
                AsyncImage(
                    model = event.originalStream.streamIcon,
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.CenterEnd).size(60.dp).padding(end = 8.dp),
                    contentScale = ContentScale.Fit
                )
            }
            
            // The text column is drawn after the logo, so it sits on top of it.
            Column(modifier = Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.Center) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Green dot used as the live marker next to the "LIVE" label.
                    Box(Modifier.size(8.dp).background(Color.Green, MaterialTheme.shapes.small))
                    Spacer(Modifier.width(6.dp))
                    Text("LIVE", style = MaterialTheme.typography.labelSmall, color = Color.Green, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(8.dp))
                    // A null startTime shows "AHORA" instead of a clock time.
                    Text(
                        text = event.startTime?.format(DateTimeFormatter.ofPattern("HH:mm")) ?: "AHORA",
                        style = MaterialTheme.typography.labelMedium,
                        color = Color.White.copy(alpha = 0.7f)
                    )
                }
                Spacer(Modifier.height(8.dp))
                // The title is limited to 70% of the width and two lines, which leaves the right
                // side, where the logo sits, mostly free.
                Text(
                    text = event.cleanTitle,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.fillMaxWidth(0.7f)
                )
            }
        }
    }
}

/**
 * Full-width row card for an upcoming event. Its background tint reflects how soon the event
 * starts.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun UpcomingEventCard(
    event: EventUiModel, 
    modifier: Modifier = Modifier,
    onFocus: () -> Unit,
    onClick: () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    
    // Read at composition time only, so the tint is updated only when the card recomposes, such as
    // on a focus change.
    val now = java.time.LocalTime.now()
    val minutesToStart = if (event.startTime != null) {
        // Whole minutes from now to the start, truncated, and negative when the start time has
        // passed. Because both values are LocalTime, the date is ignored.
        java.time.temporal.ChronoUnit.MINUTES.between(now, event.startTime)
    } else 999L

    // Branch order matters: focus wins over everything, then a missing start time. For example, at
    // 20:10 a start of 20:20 gives 10 (green), 20:50 gives 40 (yellow), 19:50 gives -20 (gray) and
    // 21:30 gives 80 (transparent).
    val cardColor = when {
        isFocused -> DeepBlueSurface.copy(alpha = 0.8f)
        event.startTime == null -> Color.Transparent
        minutesToStart < 0 -> Color.Gray.copy(alpha = 0.1f)    // Ya comenzó (leve diferencial)
        minutesToStart < 15 -> Color.Green.copy(alpha = 0.15f)  // Llegando muy pronto
        minutesToStart < 60 -> Color.Yellow.copy(alpha = 0.1f) // En la próxima hora
        else -> Color.Transparent
    }

    Card(
        onClick = onClick, 
        modifier = modifier
            .fillMaxWidth(0.95f)
            .onFocusChanged { 
                // Same focus handling as LiveEventCard: the flag drives the tint and title style,
                // and the callback fires only when focus is gained.
                isFocused = it.isFocused
                if (it.isFocused) onFocus() 
            },
        colors = CardDefaults.colors(containerColor = cardColor),
        border = CardDefaults.border(focusedBorder = Border(border = BorderStroke(1.dp, BrandAccent)))
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // Larger 80dp logo, right-aligned inside the card.
            if (!event.originalStream.streamIcon.isNullOrBlank()) {
                AsyncImage(
                    model = event.originalStream.streamIcon,
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.CenterEnd).size(80.dp).padding(end = 16.dp),
                    contentScale = ContentScale.Fit
                )
            }
            
            Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the text column take the row's remaining width.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    // A focused card shows its title in bold, full white; otherwise the title is
                    // normal weight at 90% opacity.
                    Text(event.cleanTitle, style = MaterialTheme.typography.bodyLarge, color = if (isFocused) Color.White else Color.White.copy(alpha = 0.9f), fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Normal)
                    // A null stream name shows as an empty line, not the text "null".
                    Text(event.originalStream.name ?: "", style = MaterialTheme.typography.labelSmall, color = Color.Gray, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
