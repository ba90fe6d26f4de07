package com.cyvabex.data.model

import com.google.gson.annotations.SerializedName

data class Episode(
    @SerializedName("id") val id: String? = null,
    @SerializedName("episode_num") val episodeNum: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    @SerializedName("info") val info: EpisodeInfo? = null,
    @SerializedName("custom_sid") val customSid: String? = null,
    @SerializedName("added") val added: String? = null
)

data class EpisodeInfo(
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("duration") val duration: String? = null,
    @SerializedName("movie_image") val movieImage: String? = null
)
