package com.cyvabex.ui.player

import com.cyvabex.data.model.ExclusiveEvent
import com.google.gson.Gson

/** Fuerza la actualización de la configuración y, si el evento ya no existe, muestra un error; si existe, reintento silencioso. */
private suspend fun PlayerViewModel.recoverFromPlayerError(errorMessage: String) {
    try {
        configRepository.forceFetchAndActivate()
    } catch (_: Exception) {
        handleRetryLogic(errorMessage)
        return
    }

    try {
        val eventsJson = configRepository.getExclusiveEventsJson()
        // Blank config means no exclusive events remain at all.
        if (eventsJson.isBlank()) {
            _displayError.value = "El evento ha finalizado."
            return
        }

        val type = ErrorRecoveryEventsType().type

        val events: List<ExclusiveEvent> = Gson().fromJson(eventsJson, type)
        // Stream ids carry the "exclusive_" prefix, but event ids do not.
        val currentId = _currentStreamId.value?.removePrefix("exclusive_")
        val exists = events.any { it.id == currentId }

        if (exists) {
            handleRetryLogic(errorMessage)  // Reintento silencioso.
        } else {
            _displayError.value = "Este evento ya no está disponible."
        }
    } catch (_: Exception) {
        handleRetryLogic(errorMessage)
    }
}
