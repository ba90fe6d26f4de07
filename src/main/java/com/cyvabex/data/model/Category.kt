package com.cyvabex.data.model

import androidx.room.Entity
import com.google.gson.annotations.SerializedName

/**
 * One table holds the live, movie and series categories, told apart by [type]; the same server id
 * may appear under several types, so the key is the pair.
 */
@Entity(tableName = "categories", primaryKeys = ["categoryId", "type"])
data class Category(
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("category_name") val categoryName: String = "",
    @SerializedName("parent_id") val parentId: Int = 0,
    val type: String = ""
)
