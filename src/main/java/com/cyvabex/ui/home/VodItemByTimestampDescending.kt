/*
 * Orders VOD items by their view-model timestamp, largest first, by comparing second against
 * first.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.VodItem

class VodItemByTimestampDescending(private val viewModel: HomeViewModel) : Comparator<VodItem> {
    override fun compare(first: VodItem, second: VodItem): Int {
	return compareValues(viewModel.getTimestamp(second), viewModel.getTimestamp(first))
}
}
