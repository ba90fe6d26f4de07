/*
 * Loads the details of one series and exposes them, together with the series' favorite flag, as
 * state flows for the screen. The series id comes from saved navigation state. Init starts a
 * single fetch that moves the state from Loading to either Success or Error. Toggling the favorite
 * works only while the state is Success.
 */
package com.cyvabex.ui.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.repository.ContentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SeriesDetailsViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Throws when the view model is built if the seriesId argument is absent.
     */
    private val seriesId: Int = checkNotNull(savedStateHandle.get<Int>("seriesId"))

    private val _uiState = MutableStateFlow<SeriesDetailsUiState>(SeriesDetailsUiState.Loading)
    val uiState = _uiState.asStateFlow()

    /**
     * Keeps the repository subscription alive for 5 seconds after the last collector leaves, and
     * reads false until the first value arrives.
     */
    val isFavorite: StateFlow<Boolean> = contentRepository.isFavorite(seriesId.toString())
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    fun onToggleFavorite() {
        viewModelScope.launch {
            val currentState = _uiState.value
            if (currentState is SeriesDetailsUiState.Success) {
                val seriesIdStr = seriesId.toString()
                // Taps made before the details load do nothing, and a null info or name falls back
                // to a fixed label.
                val seriesName = currentState.seriesDetails.info?.name ?: "Unknown Series"
                contentRepository.toggleFavorite(seriesIdStr, seriesName, "series")
            }
        }
    }

    init {
        viewModelScope.launch {
            fetchSeriesDetails()
        }
    }

    private suspend fun fetchSeriesDetails() {
        _uiState.value = SeriesDetailsUiState.Loading
        try {
            val details = contentRepository.getSeriesDetails(seriesId)
            if (details != null) {
                _uiState.value = SeriesDetailsUiState.Success(details)
            } else {
                // A null result from the repository counts as a failure.
                _uiState.value = SeriesDetailsUiState.Error("Failed to load series details.")
            }
        } catch (e: Exception) {
            _uiState.value = SeriesDetailsUiState.Error(e.message ?: "An unknown error occurred.")
        }
    }
}
