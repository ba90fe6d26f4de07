/*
 * Fills a missing series backdrop from the repository's series details, and returns the item
 * unchanged if it already has a backdrop or the details have none.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.SeriesItem

internal class DeferredSeriesEnricher(
	private val series: SeriesItem,
	private val viewModel: HomeViewModel
) {
	suspend fun enrich(): SeriesItem {
		if (series.backdropPath.isNullOrEmpty() == false) return series
		val seriesDetails = viewModel.contentRepository.getSeriesDetails(series.seriesId)
		// A non-null but empty backdrop from the details is still copied in.
		return seriesDetails?.info?.backdropPath?.let { series.copy(backdropPath = it) } ?: series
	}
}
