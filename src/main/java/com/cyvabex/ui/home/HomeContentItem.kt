package com.cyvabex.ui.home

/**
 * One card on the home screen. id is the stream, movie or series id as text; type is "live",
 * "movie" or "series". seriesId is set for series history entries, categoryId for the row or
 * channel category the item came from.
 */
data class HomeContentItem(
    val id: String,
    val title: String?,
    val imageUrl: String?,
    val type: String,
    val rating: String? = null,
    val isFavorite: Boolean = false,
    val seriesId: Int? = null,
    val categoryId: String? = null
)

/**
 * A titled row of cards (one category, or one favourites or history group).
 */
data class ContentRow(
    val title: String,
    val items: List<HomeContentItem>
)
