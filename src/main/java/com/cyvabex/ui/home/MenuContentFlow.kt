package com.cyvabex.ui.home

import java.io.Serializable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Flujo combinado que construye las filas de contenido del menú seleccionado.
 * Recibe, en orden: el menú, el trío de favoritos (películas, series, canales)
 * y tres indicadores booleanos.
 */
internal class MenuContentFlow(
    private val flows: Array<out Flow<Serializable>>,
    private val viewModel: HomeViewModel
) : Flow<MenuContentState> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<MenuContentState>) {
        // Flows must arrive in this order: menu String, favorites Triple of sets, then building,
        // sort-by-recent and ready Booleans. Any other order or type fails the casts below.
        combine(*flows) { values ->
            val menu = values[0] as String
            val favTriple = values[1] as Triple<Set<String>, Set<String>, Set<String>>
            val isBuilding = values[2] as Boolean
            val sortByRecent = values[3] as Boolean
            val isReady = values[4] as Boolean
            val (favMovies, favSeries, favChannels) = favTriple
            
            // While building or not ready, an empty loading state is emitted so old rows are not
            // shown.
            if (isBuilding || !isReady) {
                MenuContentState(menu, emptyList(), isLoadingRows = true)
            } else {
                val rows = when (menu) {
                    "history" -> viewModel.buildHistoryContentRows(
                        viewModel._movieHistory.value,
                        viewModel._seriesHistory.value,
                        viewModel._liveHistory.value,
                        favMovies, favSeries, favChannels
                    )
                    "live" -> {
                        // Live gets no rows from this flow.
                        emptyList()
                    }
                    "favorites" -> {
                        viewModel.buildFavoriteContentRows(favMovies, favSeries, favChannels)
                    }
                    else -> {
                        // Any other menu name is treated as an API category.
                        viewModel.buildApiContentRows(menu, favMovies, favSeries, favChannels, sortByRecent)
                    }
                }
                MenuContentState(menu, rows, isLoadingRows = false)
            }
        }.collect { collector.emit(it) }
    }
}
