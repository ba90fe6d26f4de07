/*
 * Sorts VOD items newest first, because compare passes second before first, so larger timestamps
 * from the view model come earlier.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.VodItem

class CarouselVodItemByTimestampDescending(private val viewModel: HomeViewModel) : Comparator<VodItem> {
    override fun compare(first: VodItem, second: VodItem): Int {
	return compareValues(viewModel.getTimestamp(second), viewModel.getTimestamp(first))
}
}
