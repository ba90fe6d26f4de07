/*
 * Copies each series history emission into the view model, and refreshes history immediately when
 * the history menu is the one currently selected.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.HistoryItem
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesHistoryCollector(private val viewModel: HomeViewModel) : FlowCollector<List<HistoryItem>> {
	override suspend fun emit(seriesHistory: List<HistoryItem>) {
		viewModel._seriesHistory.value = seriesHistory
		if (viewModel._selectedMenu.value == "history") {
			viewModel.forceHistoryRefresh()
		}
	}
}
