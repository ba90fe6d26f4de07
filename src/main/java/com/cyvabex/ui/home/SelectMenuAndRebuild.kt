package com.cyvabex.ui.home

import kotlinx.coroutines.delay

/**
 * Selecciona el menú y reconstruye sus filas.
 */
internal suspend fun selectMenuAndRebuild(viewModel: HomeViewModel, menu: String) {
    // Live never sets the building flag; initializeLiveTv loads it instead.
    if (menu != "live") {
        viewModel._isBuildingRows.value = true
    }
    viewModel._selectedMenu.value = menu
    
    // Limpiamos el rastro del último canal/item enfocado al cambiar categoría
    viewModel._lastFocusedItemId.value = null
    
    viewModel.updateCarouselForMenu()

    if (menu == "live") {
        viewModel.initializeLiveTv()
    } else {
        // A short pause before clearing the flag.
        delay(50)
        viewModel._isBuildingRows.value = false
    }
}
