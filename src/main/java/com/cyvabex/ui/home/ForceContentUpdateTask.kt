package com.cyvabex.ui.home

/**
 * Runs exactly the step LoadInitialContentTask runs: enrichCarouselContent.
 */
internal class ForceContentUpdateTask(private val viewModel: HomeViewModel) {
	suspend fun execute() {
		// Chama a MESMA função de enriquecimento para buscar os backdrops que faltam.
		viewModel.enrichCarouselContent()
	}
}
