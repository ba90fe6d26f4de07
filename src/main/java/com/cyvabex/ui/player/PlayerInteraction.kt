package com.cyvabex.ui.player

import androidx.compose.runtime.MutableState

/**
 * Shows the controls and restarts the auto-hide timer, for key handlers that hold the screen's
 * states rather than its local function.
 */
internal fun markInteraction(isControllerVisible: MutableState<Boolean>, lastInteractionTime: MutableState<Long>) {
    isControllerVisible.value = true
    lastInteractionTime.value = System.currentTimeMillis()
}
