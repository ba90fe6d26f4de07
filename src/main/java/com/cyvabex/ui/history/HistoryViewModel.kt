/*
 * Loads one device's watch history from Firestore and splits it into movie, series and live lists.
 * Movie and series entries also get a rating and a favorite flag from the content repository.
 * HistoryViewModel exposes each list, plus loading and error state, as read-only StateFlows backed
 * by private mutable flows. The fetch starts in init, so creating the view model starts loading.
 * clearHistory deletes the stored documents and empties the lists, and both operations reset the
 * loading flag in finally.
 */
package com.cyvabex.ui.history

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.data.repository.DeviceIdProvider
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val deviceIdProvider: DeviceIdProvider,
    private val contentRepository: ContentRepository
) : ViewModel() {

    private val _moviesHistory = MutableStateFlow<List<EnrichedWatchProgress>>(emptyList())
    val moviesHistory: StateFlow<List<EnrichedWatchProgress>> = _moviesHistory.asStateFlow()

    private val _seriesHistory = MutableStateFlow<List<EnrichedWatchProgress>>(emptyList())
    val seriesHistory: StateFlow<List<EnrichedWatchProgress>> = _seriesHistory.asStateFlow()

    private val _liveHistory = MutableStateFlow<List<WatchProgress>>(emptyList())
    val liveHistory: StateFlow<List<WatchProgress>> = _liveHistory.asStateFlow()

    /**
     * Starts true so the UI shows loading before the first fetch finishes.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val db = Firebase.firestore
    /**
     * Read once at construction; a blank id makes both operations return without touching
     * Firestore.
     */
    private val deviceId = deviceIdProvider.getDeviceId()

    /**
     * Init blocks and property initializers run in source order, so db and deviceId are set before
     * fetchHistory reads them.
     */
    init {
        fetchHistory()
    }

    fun fetchHistory() {
        // With no device id the lists stay empty and no error is set.
        if (deviceId.isBlank()) {
            _isLoading.value = false
            return
        }

        viewModelScope.launch {
            _isLoading.value = true
            try {
                _errorMessage.value = null
                // Only the 60 most recently watched entries are read, newest first, and are split
                // by type afterwards, so one type can fill the whole quota.
                val snapshot = db.collection("users_by_device").document(deviceId)
                    .collection("watch_progress")
                    .orderBy("lastWatched", Query.Direction.DESCENDING)
                    .limit(60)
                    .get()
                    .await()

                val allProgress = snapshot.toObjects(WatchProgress::class.java)

                // Favorite ids per type, used to flag favorites in the history
                val moviesFavIds = contentRepository.getFavoritesByType("movie").first().map { it.mediaId }.toSet()
                val seriesFavIds = contentRepository.getFavoritesByType("series").first().map { it.mediaId }.toSet()

                // Enrich movie progress with rating and favorite flag
                val movieProgresses = allProgress.filter { it.type == "MOVIE" }
                val moviesHistoryEnriched = movieProgresses.mapNotNull { progress ->
                    val vodId = progress.contentId.removePrefix("movie_").toIntOrNull() ?: return@mapNotNull null
                    val vodItem = contentRepository.getVodItem(vodId)
                    EnrichedWatchProgress(
                        watchProgress = progress,
                        rating = vodItem?.rating,
                        isFavorite = moviesFavIds.contains(vodId.toString())
                    )
                }
                _moviesHistory.value = moviesHistoryEnriched

                // All series are loaded once and searched linearly for each entry. An id that
                // matches nothing keeps the entry, with a null rating.
                val allSeries = contentRepository.getAllSeriesItems()
                val seriesProgresses = allProgress.filter { it.type == "SERIES" }
                val seriesHistoryEnriched = seriesProgresses.map { progress ->
                    val sId = progress.contentId.removePrefix("series_")
                    val seriesItem = allSeries.find { it.seriesId.toString() == sId }
                    EnrichedWatchProgress(
                        watchProgress = progress,
                        rating = seriesItem?.rating,
                        isFavorite = seriesFavIds.contains(sId)
                    )
                }
                _seriesHistory.value = seriesHistoryEnriched

                // Live entries pass through without enrichment.
                _liveHistory.value = allProgress.filter { it.type == "LIVE" }

            } catch (e: Exception) {
                // Lists assigned before the failure keep their new values; later ones keep their
                // previous values.
                Log.e("HistoryViewModel", "Error fetching history from Firestore", e)
                _errorMessage.value = "No se pudo cargar el historial. Por favor, verifica tu conexión."
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun clearHistory() {
        if (deviceId.isBlank()) return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val collectionRef = db.collection("users_by_device").document(deviceId)
                    .collection("watch_progress")
                // Reads the whole collection, not just the 60 entries shown.
                val documents = collectionRef.get().await()
                if (!documents.isEmpty) {
                    // All deletes are committed together in one batch.
                    val batch = db.batch()
                    for (doc in documents.documents) {
                        batch.delete(doc.reference)
                    }
                    batch.commit().await()
                }
                // The local lists are cleared only after the commit succeeds; if it fails they
                // remain as they were.
                _moviesHistory.value = emptyList()
                _seriesHistory.value = emptyList()
                _liveHistory.value = emptyList()
                _errorMessage.value = null
            } catch (e: Exception) {
                Log.e("HistoryViewModel", "Error clearing history in Firestore", e)
                _errorMessage.value = "Error al intentar borrar el historial."
            } finally {
                _isLoading.value = false
            }
        }
    }
}
