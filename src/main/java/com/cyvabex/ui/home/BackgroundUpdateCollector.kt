/*
 * Reacts to a background update timestamp by clearing the HomeViewModel's cached live channels,
 * movie and series rows and live lists, then reloading live TV if that menu is selected and
 * refreshing the carousel.
 */
package com.cyvabex.ui.home

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

/**
 * Colector de las marcas de tiempo de actualización en segundo plano.
 */
internal class BackgroundUpdateCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        // Only a positive timestamp that differs from the last stored one passes, so a repeated
        // emission does not reload twice.
        if (value > 0L && value != viewModel.internalUpdateTimestamp) {
            viewModel.internalUpdateTimestamp = value
            Log.d("HomeViewModel", "Detección de actualización en segundo plano. Recargando estado de UI.")
            // Invalidamos memoria para forzar una recarga
            viewModel.liveChannelsCache.clear()
            viewModel.movieRowsCache = null
            viewModel.seriesRowsCache = null
            viewModel._liveCategories.value = emptyList()
            viewModel._currentLiveChannels.value = emptyList()

            if (viewModel._selectedMenu.value == "live") {
                viewModel.initializeLiveTv()
            }
            viewModel.enrichCarouselContent()
            
            // Reasignamos el menú seleccionado actual
            val currentMenu = viewModel._selectedMenu.value
            viewModel._selectedMenu.value = currentMenu
        }
    }
}
