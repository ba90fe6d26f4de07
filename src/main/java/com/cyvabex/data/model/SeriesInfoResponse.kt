package com.cyvabex.data.model

import com.google.gson.annotations.SerializedName

/**
 * get_series_info: the series' own info and its episodes by season number.
 */
data class SeriesInfoResponse(
    @SerializedName("info") val info: SeriesInfo? = null,
    @SerializedName("episodes") val episodes: Map<String, List<Episode>>? = null
)

data class SeriesInfo(
    @SerializedName("name") val name: String? = null,
    @SerializedName("cover") val cover: String? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("backdrop_path") val backdropPath: List<String>? = null
)
