/*
 * Represents the events screen as loading, an error message, or loaded events split into live,
 * upcoming grouped by start time, and untimed events.
 */
package com.cyvabex.ui.events

import java.time.LocalTime

sealed class EventsUiState {
    object Loading : EventsUiState()
    data class Success(
        val liveEvents: List<EventUiModel>,
        val upcomingEvents: Map<LocalTime, List<EventUiModel>>,
        val noTimeEvents: List<EventUiModel>,
        val lastUpdate: Long,
        val initialScrollIndex: Int = 0
    ) : EventsUiState()
    data class Error(val message: String) : EventsUiState()
}
