package com.cyvabex.data.model

/**
 * Firestore users_by_device/{device}/watch_progress/{contentId}. type is "MOVIE", "SERIES" or
 * "LIVE"; position and duration are in milliseconds; lists are ordered by lastWatched.
 */
data class WatchProgress(
    val contentId: String = "",
    val type: String = "",
    val title: String = "",
    val posterUrl: String = "",
    val plot: String? = null,
    val backdropUrl: String? = null,
    val episodeId: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val episodeTitle: String? = null,
    val timestamp: Long = 0L,
    val position: Long = 0L,
    val duration: Long = 0L,
    val lastWatched: Long = 0L
)
