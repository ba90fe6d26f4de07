/*
 * Declares the Room database over four tables and exposes one DAO per table; list fields go
 * through Converters. The schema is at version 3, and no schema file is exported.
 */
package com.cyvabex.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodItem

/**
 * Main Room database for the application.
 */
@Database(
    entities = [
        Category::class,
        LiveStream::class,
        VodItem::class,
        SeriesItem::class
    ],
    version = 3,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun categoryDao(): CategoryDao
    abstract fun liveStreamDao(): LiveStreamDao
    /**
     * Built once on first use from this database and then reused, while the other DAOs come from
     * the abstract accessors that Room implements.
     */
    private val vodItemDao by lazy { VodItemDao_Impl(this) }
    fun vodItemDao(): VodItemDao = vodItemDao
    abstract fun seriesItemDao(): SeriesItemDao
    
    companion object {
        const val DATABASE_NAME = "xtream_tv_db"
    }
}
