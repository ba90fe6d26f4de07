/*
 * Stores each live history emission on the view model, and forces a history refresh only while the
 * history menu is selected.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.HistoryItem
import kotlinx.coroutines.flow.FlowCollector

internal class LiveHistoryCollector(private val viewModel: HomeViewModel) : FlowCollector<List<HistoryItem>> {
	override suspend fun emit(liveHistory: List<HistoryItem>) {
		viewModel._liveHistory.value = liveHistory
		if (viewModel._selectedMenu.value == "history") {
			viewModel.forceHistoryRefresh()
		}
	}
}
