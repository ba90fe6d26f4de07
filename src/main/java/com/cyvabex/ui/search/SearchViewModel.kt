/*
 * Searches movies, series and live channels by name and holds the query, the chosen filter and the
 * three result lists as Compose state. onSearch clears the lists, then a coroutine loads each
 * category that the filter allows from the repository and keeps the names that contain the query.
 * updateFilter stores the new filter and runs the current query again, so the lists always match
 * the latest query and filter pair.
 */
package com.cyvabex.ui.search

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodItem
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.security.ParentalControlManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val repository: ContentRepository,
    private val parentalControlManager: ParentalControlManager
) : ViewModel() {

    var searchQuery: MutableState<String> = mutableStateOf("")
    var selectedFilter: MutableState<SearchFilter> = mutableStateOf(SearchFilter.ALL)

    var filteredMovies: SnapshotStateList<VodItem> = mutableStateListOf()
    var filteredSeries: SnapshotStateList<SeriesItem> = mutableStateListOf()
    var filteredChannels: SnapshotStateList<LiveStream> = mutableStateListOf()
    /**
     * Only the newest search is kept here, so onSearch can cancel it.
     */
    private var searchJob: Job? = null

    fun onSearch(query: String) {
        searchQuery.value = query
        // A newer query cancels the search still running, so its results never join the new ones.
        searchJob?.cancel()
        clearResults()
        // Queries shorter than two characters only clear the results
        if (query.length < 2) {
            return
        }
        searchJob = viewModelScope.launch {
            // The filter is read once, when the coroutine starts; updateFilter starts a fresh
            // search, so a later change is still applied.
            val filter = selectedFilter.value
            if (filter == SearchFilter.ALL || filter == SearchFilter.MOVIES) {
                // Matching ignores case and accepts any substring, so "man" matches "Batman". The
                // categories load one after another, so movies fill before series and channels.
                filteredMovies.addAll(repository.getMovies("").filter { it.name.contains(query, true) })
            }
            if (filter == SearchFilter.ALL || filter == SearchFilter.SERIES) {
                filteredSeries.addAll(repository.getSeries("").filter { it.name.contains(query, true) })
            }
            if (filter == SearchFilter.ALL || filter == SearchFilter.LIVE) {
                filteredChannels.addAll(repository.getLiveStreams("").filter { it.name.contains(query, true) })
            }
        }
    }

    fun updateFilter(filter: SearchFilter) {
        selectedFilter.value = filter
        // Any non-empty query reruns, so a one-character query such as "a" only clears the results
        // again.
        if (searchQuery.value.isNotEmpty()) {
            onSearch(searchQuery.value)
        }
    }

    /**
     * Runs on every search before the length check, so a short query also leaves all three lists
     * empty.
     */
    private fun clearResults() {
        filteredMovies.clear()
        filteredSeries.clear()
        filteredChannels.clear()
    }

    enum class SearchFilter { ALL, LIVE, MOVIES, SERIES }
}
