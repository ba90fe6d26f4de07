/*
 * Copies each movie history emission into the view model, and while the history menu is open it
 * also triggers a history refresh so that screen updates.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.HistoryItem
import kotlinx.coroutines.flow.FlowCollector

internal class MovieHistoryCollector(private val viewModel: HomeViewModel) : FlowCollector<List<HistoryItem>> {
	override suspend fun emit(movieHistory: List<HistoryItem>) {
		viewModel._movieHistory.value = movieHistory
		if (viewModel._selectedMenu.value == "history") {
			viewModel.forceHistoryRefresh()
		}
	}
}
