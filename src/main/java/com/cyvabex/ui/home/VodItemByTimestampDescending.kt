package com.cyvabex.ui.home

import com.cyvabex.data.model.VodItem

class VodItemByTimestampDescending(private val viewModel: HomeViewModel) : Comparator<VodItem> {
    override fun compare(p0: VodItem, p1: VodItem): Int {
	// Arguments are swapped so larger timestamps come first: 9 sorts before 5.
	return compareValues(viewModel.getTimestamp(p1), viewModel.getTimestamp(p0))
}
}
