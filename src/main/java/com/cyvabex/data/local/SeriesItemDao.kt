/*
 * Room data access for the series_items table. It offers category lookups as a Flow or as one-shot
 * lists, lookup by seriesId, recent items, and a full sync. syncSeriesItems runs getAllSeriesIds,
 * deleteSeriesByIds and upsertAll inside one transaction, so the table changes from the old set to
 * the new set as a single step.
 */
package com.cyvabex.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import androidx.room.Upsert
import com.cyvabex.data.model.SeriesItem
import kotlinx.coroutines.flow.Flow

@Dao
interface SeriesItemDao {
    /**
     * Room re-runs this query and emits a fresh list whenever series_items changes. Only an exact
     * categoryId match counts here.
     */
    @Query("SELECT * FROM series_items WHERE categoryId = :categoryId ORDER BY name ASC")
    fun getSeriesByCategory(categoryId: String): Flow<List<SeriesItem>>

    @Query("SELECT * FROM series_items WHERE categoryId = :categoryId ORDER BY name ASC")
    suspend fun getSeriesByCategorySync(categoryId: String): List<SeriesItem>

    // Multi-category support: matches exact, trailing-comma variants (category appears as first OR after a comma).
    @Query("SELECT * FROM series_items WHERE categoryId LIKE '%,' || :categoryId OR categoryId LIKE :categoryId || ',%' OR categoryId LIKE '%,' || :categoryId || ',%' OR categoryId = :categoryId ORDER BY name ASC")
    suspend fun getSeriesByMultiCategory(categoryId: String): List<SeriesItem>

    /**
     * Uses the same patterns with a row cap. For example, "7" matches a stored "3,7,12" through
     * '%,7,%', but it does not match "17,3".
     */
    @Query("SELECT * FROM series_items WHERE categoryId LIKE '%,' || :categoryId OR categoryId LIKE :categoryId || ',%' OR categoryId LIKE '%,' || :categoryId || ',%' OR categoryId = :categoryId ORDER BY name ASC LIMIT :limit")
    suspend fun getSeriesByMultiCategoryWithLimit(categoryId: String, limit: Int): List<SeriesItem>

    @Query("SELECT * FROM series_items ORDER BY name ASC")
    suspend fun getAll(): List<SeriesItem>

    @Query("SELECT * FROM series_items WHERE seriesId = :seriesId LIMIT 1")
    suspend fun getSeriesById(seriesId: Int): SeriesItem?

    @Query("SELECT * FROM series_items ORDER BY CAST(lastModified AS INTEGER) DESC LIMIT :limit")
    suspend fun getRecentSeriesItems(limit: Int): List<SeriesItem>

    @Update
    suspend fun update(item: SeriesItem)

    @Upsert
    suspend fun upsertAll(items: List<SeriesItem>)

    @Query("SELECT seriesId FROM series_items")
    suspend fun getAllSeriesIds(): List<Int>

    @Query("DELETE FROM series_items WHERE seriesId IN (:seriesIds)")
    suspend fun deleteSeriesByIds(seriesIds: List<Int>)

    @Query("DELETE FROM series_items")
    suspend fun deleteAll()

    /**
     * Deletes stored ids that are missing from items and then upserts items, so an empty list
     * clears the table. Deletes go in chunks of 900 to stay under SQLite's bound-parameter limit.
     */
    @Transaction
    suspend fun syncSeriesItems(items: List<SeriesItem>) {
        val incomingIds = items.map { it.seriesId }.toSet()
        val existingIds = getAllSeriesIds()
        val idsToDelete = existingIds.filter { it !in incomingIds }
        if (idsToDelete.isNotEmpty()) {
            idsToDelete.chunked(900).forEach { deleteSeriesByIds(it) }
        }
        if (items.isEmpty()) return
        items.chunked(2000).forEach { upsertAll(it) }
    }
}
