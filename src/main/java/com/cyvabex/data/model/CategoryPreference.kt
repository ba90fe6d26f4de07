package com.cyvabex.data.model

data class CategoryPreference(
    val categoryId: String,
    val categoryName: String,
    val type: String,
    val isVisible: Boolean,
    val isAdult: Boolean
) {
    fun toCategory(): Category = Category(categoryId, categoryName, type = type)
}
