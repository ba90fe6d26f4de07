package com.cyvabex.data.local

import androidx.room.TypeConverter

/**
 * Type converters for Room database
 */
class Converters {
    /**
     * Converts a comma-separated string to a list of strings
     */
    @TypeConverter
    fun fromString(value: String?): List<String>? {
        // Elements must not contain commas, or they come back split apart.
        return value?.let { if (it.isEmpty()) emptyList() else it.split(",") }
    }
    
    /**
     * Converts a list of strings to a comma-separated string
     */
    @TypeConverter
    fun fromList(list: List<String>?): String? {
        return list?.joinToString(",")
    }
}
