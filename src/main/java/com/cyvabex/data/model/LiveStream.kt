package com.cyvabex.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A live channel. categoryId holds the comma-joined ids when a channel is listed in several
 * categories.
 */
@Entity(tableName = "live_streams")
data class LiveStream(
    @PrimaryKey @SerializedName("stream_id") val streamId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("category_id") val categoryId: String = ""
)
