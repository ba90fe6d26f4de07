/*
 * Mirrors each favorites emission into the view model's set of favorite ids and invalidates the
 * cached favorites channel list. While the live menu is shown, it then keeps the favorites
 * category in sync with the favorites.
 */
package com.cyvabex.ui.home

import com.cyvabex.data.model.FavoriteItem
import kotlinx.coroutines.flow.FlowCollector

internal class FavoritesCollector(private val viewModel: HomeViewModel) : FlowCollector<List<FavoriteItem>> {
	override suspend fun emit(favoritesList: List<FavoriteItem>) {
		viewModel._liveFavorites.value = favoritesList.map { item -> item.mediaId }.toSet()
		viewModel.liveChannelsCache.remove("favorites") // Invalida o cache da categoria

		if (viewModel._selectedMenu.value == "live") {
			val currentCategories = viewModel._liveCategories.value
			// Only ids that still resolve to a live stream count, so favorites with no live stream
			// never make the category appear.
			val hasChannelsInFavorites = viewModel._liveFavorites.value.any { id ->
				viewModel.contentRepository.getLiveStream(id) != null
			}
			val hasFavoritesCategory = currentCategories.any { cat -> cat.categoryId == "favorites" }

			// On a mismatch, such as a first live favorite added while no favorites category
			// exists, the categories are cleared and live TV is rebuilt.
			if (hasChannelsInFavorites != hasFavoritesCategory) {
				viewModel._liveCategories.value = emptyList()
				viewModel.initializeLiveTv()
			} else if (hasFavoritesCategory) {
				val selectedCategory = currentCategories.getOrNull(viewModel._lastSelectedCategoryIndex.value)
				if (selectedCategory?.categoryId == "favorites") {
					viewModel.loadLiveChannels("favorites")
				}
			}
		}
	}
}
