package com.cyvabex.ui.home

import com.cyvabex.data.model.VodItem

class CarouselVodItemByTimestampDescending(private val viewModel: HomeViewModel) : Comparator<VodItem> {
    override fun compare(p0: VodItem, p1: VodItem): Int {
	// Swapped arguments put the newest timestamp first in the carousel.
	return compareValues(viewModel.getTimestamp(p1), viewModel.getTimestamp(p0))
}
}
