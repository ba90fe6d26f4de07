/*
 * Produces a movie-typed copy of a VOD item, and fetches details from the repository only when the
 * item itself has no backdrop.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.VodItem

internal class DeferredMovieEnricher(
	private val movie: VodItem,
	private val viewModel: HomeViewModel
) {
	suspend fun enrich(): VodItem? {
		if (movie.backdropPath.isNullOrEmpty() == false) return movie.copy(type = "movie")
		val details = viewModel.contentRepository.getVodDetails(movie.streamId)
		if (details != null && details.backdropPath.isNullOrEmpty() == false) return details.copy(type = "movie")
		// Details without a backdrop are ignored, and the item is dropped (null) only when it has
		// neither a backdrop nor a cover, e.g. backdrop "" and cover null.
		return if (movie.backdropPath.isNullOrEmpty() && movie.cover.isNullOrEmpty()) null else movie.copy(type = "movie")
	}
}
