package com.cyvabex.data.model

import com.google.gson.annotations.SerializedName

/**
 * get_vod_info: info carries the movie's details under the same keys as the movie list.
 */
data class VodInfoResponse(
    @SerializedName("info") val info: VodItem? = null
)
