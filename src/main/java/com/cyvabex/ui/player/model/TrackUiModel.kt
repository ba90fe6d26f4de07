/*
 * One audio or subtitle track as listed in the player settings.
 */
package com.cyvabex.ui.player.model

data class TrackUiModel(
    val id: String,
    val name: String,
    val language: String?,
    val isSelected: Boolean,
    val isSupported: Boolean = true
)
