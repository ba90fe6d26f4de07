/*
 * Builds the events screen state by finding live categories whose names match keywords from
 * config, syncing their streams when needed, and sorting parsed events into live, upcoming-by-time
 * and unknown-time lists. loadEvents refreshes the saved category set, applies a ten-minute sync
 * cooldown, then hands off to processEvents, which reads streams and publishes a Success state. A
 * minute-long loop started from init re-runs processEvents so the scroll target follows the clock.
 * All results reach the UI only through uiState.
 */
package com.cyvabex.ui.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.repository.ConfigRepository
import com.cyvabex.data.repository.ContentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalTime
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EventsViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    private val categoryPreferencesRepository: CategoryPreferencesRepository,
    private val configRepository: ConfigRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<EventsUiState>(EventsUiState.Loading)
    val uiState: StateFlow<EventsUiState> = _uiState.asStateFlow()

    /**
     * Only written through setLastFocusedId; nothing in this class reads it back.
     */
    private val _lastFocusedId = MutableStateFlow<String?>(null)
    val lastFocusedId: StateFlow<String?> = _lastFocusedId.asStateFlow()

    fun setLastFocusedId(id: String) {
        _lastFocusedId.value = id
    }

    /**
     * 10 × 60 × 1000 = 600000 ms, i.e. ten minutes between forced syncs.
     */
    private val SYNC_COOLDOWN_MS = 10 * 60 * 1000L

    /**
     * The periodic loop first fires 60 seconds after start, so it cannot overlap the very first
     * publish unless loading takes that long.
     */
    init {
        loadEvents(forceRefresh = true)
        startPeriodicUpdates()
    }

    fun loadEvents(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            // Keeps an existing Success on screen during a reload instead of dropping back to
            // Loading.
            if (_uiState.value !is EventsUiState.Success) {
                _uiState.value = EventsUiState.Loading
            }
            
            // 1. Validate/Discover Categories
            var categoryIds = categoryPreferencesRepository.getEventCategoryIds()
            
            // Always make sure we are using latest keywords from config
            val keywords = configRepository.getEventCategoryKeywords()
            // Matching is a case-insensitive substring test, so one keyword can pick up several
            // categories.
            val freshlyDiscoveredIds = contentRepository.getAllCategoriesForType("live")
                .filter { category ->
                    keywords.any { keyword ->
                        category.categoryName.contains(keyword, ignoreCase = true)
                    }
                }.map { it.categoryId }.toSet()
            
            // The saved set is replaced whenever it differs from what is discovered now; if
            // nothing matches, an empty Success is published and no sync or processing happens.
            if (categoryIds.isEmpty() || categoryIds != freshlyDiscoveredIds) {
                if (freshlyDiscoveredIds.isNotEmpty()) {
                    categoryPreferencesRepository.saveEventCategoryIds(freshlyDiscoveredIds)
                    categoryIds = freshlyDiscoveredIds
                } else {
                    _uiState.value = EventsUiState.Success(emptyList(), emptyMap(), emptyList(), System.currentTimeMillis())
                    return@launch
                }
            }

            // 2. Sync Data with Cooldown
            var didSync = false
            if (forceRefresh) {
                val lastUpdate = categoryPreferencesRepository.getLastEventsUpdate()
                val now = System.currentTimeMillis()
                // Example: with lastUpdate 0 the sync always runs; with now − lastUpdate = 700000
                // it runs, with 300000 it is skipped.
                if (now - lastUpdate > SYNC_COOLDOWN_MS || lastUpdate == 0L) {
                    try {
                        withContext(Dispatchers.IO) {
                            contentRepository.syncEventContent(categoryIds.toList())
                            categoryPreferencesRepository.saveLastEventsUpdate(System.currentTimeMillis())
                            didSync = true
                        }
                    } catch (e: Exception) {
                        // Sync failure is non-fatal; cached streams are processed below
                    }
                }
            }

            // 3. Process and Update State
            processEvents(categoryIds.toList(), updateTimestamp = didSync)
        }
    }

    /**
     * Streams are read per category and concatenated, so their order follows categoryIds before
     * any sorting.
     */
    private suspend fun processEvents(categoryIds: List<String>, updateTimestamp: Boolean = false) {
        withContext(Dispatchers.IO) {
            // Data availability check: If categories were just added or DB is empty but sync is needed
            val currentStreams: MutableList<LiveStream> = categoryIds.flatMap { catId: String -> contentRepository.getLiveStreams(catId) }.toMutableList()
            
            // Fallback sync for an empty cache, skipped when loadEvents has just synced so it is
            // not repeated.
            if (currentStreams.isEmpty() && !updateTimestamp) {
                contentRepository.syncEventContent(categoryIds.toList())
                categoryPreferencesRepository.saveLastEventsUpdate(System.currentTimeMillis())
            }

            // Final streams collection after potential sync
            val finalStreams = categoryIds.flatMap { contentRepository.getLiveStreams(it) }
            val allEvents = finalStreams.mapNotNull { EventsUtils.parseEvent(it) }

            // sortedBy puts any live event with a null start time first.
            val liveEvents = allEvents.filter { it.isLive }.sortedBy { it.startTime }
            // Upcoming events are keyed by start time in an ascending sorted map; the
            // LocalTime.MIN fallback is never hit because null times are filtered out.
            val upcomingEvents = allEvents.filter { !it.isLive && it.startTime != null }
                .groupBy { it.startTime ?: LocalTime.MIN }
                .toSortedMap()
            // Filtered only on start time, so a live event with no start time also lands in this
            // list.
            val unknownEvents = allEvents.filter { it.startTime == null }

            // Calculate scroll index
            val now = LocalTime.now()
            var scrollIdx = 0

            val sortedUpcomingKeys = upcomingEvents.keys.toList() // Keys in ascending time order
            
            // Find first upcoming time >= now
            val firstUpcomingTime = sortedUpcomingKeys.firstOrNull { it.isAfter(now) || it == now }
            
            if (firstUpcomingTime != null) {
                scrollIdx = sortedUpcomingKeys.indexOf(firstUpcomingTime)
            } else {
                scrollIdx = 0
            }

            // Uses the stored timestamp rather than updateTimestamp, so the state shows the last
            // recorded sync time.
            val updateTime = categoryPreferencesRepository.getLastEventsUpdate()
            _uiState.value = EventsUiState.Success(
                liveEvents,
                upcomingEvents,
                unknownEvents,
                updateTime,
                scrollIdx
            )
        }
    }

    /**
     * Re-processes cached streams every 60 seconds without syncing, only while a Success is shown;
     * the loop ends when viewModelScope is cancelled.
     */
    private fun startPeriodicUpdates() {
        viewModelScope.launch {
            while (true) {
                kotlinx.coroutines.delay(60000)
                if (_uiState.value is EventsUiState.Success) {
                    val categoryIds = categoryPreferencesRepository.getEventCategoryIds()
                    if (categoryIds.isNotEmpty()) {
                        // Re-processing recalculates the scroll index against the current time
                        processEvents(categoryIds.toList())
                    }
                }
            }
        }
    }
}
