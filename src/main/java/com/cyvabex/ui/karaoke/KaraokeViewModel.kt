/*
 * Loads the songs of the karaoke category once, when the view model is created, and keeps them
 * sorted by name. It exposes a searchable view of those songs and a separate play queue. The
 * filtered list is derived from the loaded songs and the search query together, so a change to
 * either one recomputes it. The queue is changed only through the add, remove and clear methods.
 * The loading flag starts true and is reset in a finally block, so it clears whether loading
 * succeeds or fails.
 */
package com.cyvabex.ui.karaoke

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.model.VodItem
import com.cyvabex.data.repository.ContentRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class KaraokeViewModel @Inject constructor(
    private val contentRepository: ContentRepository
) : ViewModel() {

    private val _songs = MutableStateFlow<List<VodItem>>(emptyList())

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * A blank query passes the whole list through. Otherwise only songs whose name contains the
     * query, ignoring case, are kept, and songs with a null name are dropped. The upstream stays
     * active for 5 seconds after the last collector leaves.
     */
    val filteredSongs: StateFlow<List<VodItem>> = combine(_songs, _searchQuery) { songs, query ->
        if (query.isBlank()) songs
        else songs.filter { it.name?.contains(query, ignoreCase = true) == true }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _queue = MutableStateFlow<List<VodItem>>(emptyList())
    val queue: StateFlow<List<VodItem>> = _queue.asStateFlow()

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    init {
        loadKaraokeSongs()
    }

    private fun loadKaraokeSongs() {
        viewModelScope.launch {
            _loading.value = true
            try {
                val karaokeCategory = contentRepository.getKaraokeCategory()

                // With no category the coroutine returns early, so the song list stays empty,
                // while the finally block still turns loading off.
                if (karaokeCategory == null) {
                    Log.w("KaraokeViewModel", "Karaoke category not found")
                    return@launch
                }

                val items = contentRepository.getVodItems(karaokeCategory.categoryId)
                // sortedBy places songs with a null name before all named ones.
                _songs.value = items.sortedBy { it.name } // Orden alfabético
            } catch (e: Exception) {
                Log.e("KaraokeViewModel", "Error loading songs", e)
            } finally {
                _loading.value = false
            }
        }
    }

    fun onSearchQueryChanged(query: String) { _searchQuery.value = query }

    fun addToQueue(song: VodItem) {
        // A new list is built and assigned so the StateFlow emits it. The same song can be queued
        // more than once.
        _queue.value = _queue.value.toMutableList().apply { add(song) }
    }

    fun removeFromQueue(index: Int) {
        val newList = _queue.value.toMutableList()
        // An index outside the queue is ignored and nothing is emitted; for example, index 3 on a
        // two-song queue does nothing.
        if (index in 0 until newList.size) {
            newList.removeAt(index)
            _queue.value = newList
        }
    }

    fun clearQueue() {
        _queue.value = emptyList()
    }
}
