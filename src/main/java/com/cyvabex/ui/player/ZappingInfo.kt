package com.cyvabex.ui.player

/**
 * What the zapping overlay shows: the channel or event name and its logo, while isVisible.
 */
data class ZappingInfo(
    val name: String,
    val logoUrl: String?,
    val isVisible: Boolean
)
