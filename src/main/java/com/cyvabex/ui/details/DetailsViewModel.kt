package com.cyvabex.ui.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.model.VodItem
import com.cyvabex.data.repository.ContentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class DetailsViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    // The route argument is a String; it is the movie's streamId.
    private val vodId = MutableStateFlow(savedStateHandle.get<String>("vodId")?.toIntOrNull() ?: -1)

    private val _details = MutableStateFlow<VodItem?>(null)
    val details: StateFlow<VodItem?> = _details.asStateFlow()

    private val _recommendations = MutableStateFlow<List<VodItem>>(emptyList())
    val recommendations: StateFlow<List<VodItem>> = _recommendations.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Follows the movie on screen, so it switches when a recommendation is opened in place.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val isFavorite: StateFlow<Boolean> = vodId
        .flatMapLatest { contentRepository.isFavorite(it.toString()) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    init {
        loadNewContent(vodId.value)
    }

    /**
     * Loads a movie's details and the other movies of its category into this same screen.
     */
    fun loadNewContent(vodId: Int) {
        this.vodId.value = vodId
        viewModelScope.launch {
            _isLoading.value = true
            val item = contentRepository.getVodDetails(vodId)
            _details.value = item
            // A movie listed under several categories carries them comma-joined; the first one is its own.
            _recommendations.value = item?.let { current ->
                contentRepository.getVodItemsLimited(current.categoryId.substringBefore(","))
                    .filter { it.streamId != current.streamId }
            } ?: emptyList()
            _isLoading.value = false
        }
    }

    fun onToggleFavorite() {
        viewModelScope.launch {
            // The tap does nothing until details have loaded.
            val item = _details.value ?: return@launch
            contentRepository.toggleFavorite(item.streamId.toString(), item.name, "movie")
        }
    }
}
