package com.cyvabex.ui.history

import com.cyvabex.data.model.WatchProgress

/**
 * A saved progress with the catalogue's rating and the device's favourite mark for its content.
 */
data class EnrichedWatchProgress(
    val watchProgress: WatchProgress,
    val rating: String?,
    val isFavorite: Boolean
)
