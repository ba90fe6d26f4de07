package com.cyvabex.data.model

/**
 * Firestore users_by_device/{device}/favorites/{mediaId}; the oldest by addedAt is evicted at the
 * limit.
 */
data class FavoriteItem(
    val mediaId: String = "",
    val mediaName: String = "",
    val type: String = "",
    val addedAt: Long = System.currentTimeMillis()
)
