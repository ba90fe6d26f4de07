package com.cyvabex.ui.player.model

// mode holds the player view's resize mode value (fit = 0, fill = 3, zoom = 4)
enum class VideoResizeMode(val mode: Int, val label: String) {
    /**
     * FIT is the default resize mode in PlayerSettingsState.
     */
    FIT(0, "Ajustar"),
    FILL(3, "Llenar"),
    ZOOM(4, "Zoom")
}
