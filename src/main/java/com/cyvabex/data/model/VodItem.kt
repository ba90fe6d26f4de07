package com.cyvabex.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A movie. Table and column order are those of the hand-kept VodItemDao_Impl.
 */
@Entity
data class VodItem(
    @PrimaryKey @SerializedName("stream_id") val streamId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("stream_icon") val streamIcon: String = "",
    @SerializedName("added") val added: String? = null,
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("container_extension") val containerExtension: String? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("backdrop_path") val backdropPath: List<String>? = null,
    @SerializedName("cover") val cover: String? = null,
    @SerializedName("year") val year: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("director") val director: String? = null,
    @SerializedName("cast") val cast: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("duration") val duration: String? = null,
    @SerializedName("releasedate") val releaseDate: String? = null,
    val type: String? = null
)
