package com.cyvabex.ui.home

import kotlinx.coroutines.flow.FlowCollector

/**
 * Colector del flujo dinámico de preferencia de fondo.
 */
internal class BackgroundPreferenceCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // False clears the URL to empty; true reads the current URL from the repository on every
        // emission.
        viewModel._homeBackgroundUrl.value = if (value) viewModel.configRepository.getHomeBackgroundUrl() else ""
    }
}
