/*
 * Runs the view model's carousel enrichment as the initial content load.
 */
package com.cyvabex.ui.home

internal class LoadInitialContentTask(private val viewModel: HomeViewModel) {
	suspend fun execute() {
		viewModel.enrichCarouselContent()
	}
}
