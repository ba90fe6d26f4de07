package com.cyvabex.data.model

/**
 * Firestore users_by_device/{device}/history/{id}, written by HistoryRepository.addToHistory.
 */
data class HistoryItem(
    val id: String = "",
    val title: String? = null,
    val imageUrl: String? = null,
    val seriesId: Int? = null
)
