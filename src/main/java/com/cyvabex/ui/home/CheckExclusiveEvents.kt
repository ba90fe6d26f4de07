/*
 * Loads exclusive events through the view model into shared Compose state, and raises the modal
 * flag only when the list is non-empty.
 */
package com.cyvabex.ui.home

import androidx.compose.runtime.MutableState
import com.cyvabex.data.model.ExclusiveEvent

internal suspend fun checkExclusiveEvents(
    viewModel: HomeViewModel,
    eventsForModal: MutableState<List<ExclusiveEvent>>,
    showExclusiveEventsModal: MutableState<Boolean>,
    isCheckingEvents: MutableState<Boolean>
) {
    val events = viewModel.checkAndGetExclusiveEvents()
    eventsForModal.value = events
    if (eventsForModal.value.isNotEmpty()) {
        showExclusiveEventsModal.value = true
    }
    // The checking flag is cleared even when no events come back, but this line is skipped if the
    // fetch throws.
    isCheckingEvents.value = false
}
