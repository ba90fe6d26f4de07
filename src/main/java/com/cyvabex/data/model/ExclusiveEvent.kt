package com.cyvabex.data.model

/**
 * One entry of the remote config list exclusivo_url.
 */
data class ExclusiveEvent(
    val id: String? = null,
    val title: String = "",
    val streamUrl: String? = null,
    val logoUrl: String? = null
)
