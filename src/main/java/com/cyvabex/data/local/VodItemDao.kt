/*
 * Room data access for vod_items, keyed by streamId. It offers exact or comma-list category
 * queries, recent items by addedAt, and a transactional sync. syncVodItems compares the stored ids
 * with the incoming list, deletes the stale ids, then upserts the incoming items in batches.
 */
package com.cyvabex.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import androidx.room.Upsert
import com.cyvabex.data.model.VodItem
import kotlinx.coroutines.flow.Flow

@Dao
interface VodItemDao {
    /**
     * Returns a Flow that re-emits on every vod_items change. Comma-joined categoryId values only
     * match through getItemsByMultiCategory.
     */
    @Query("SELECT * FROM vod_items WHERE categoryId = :categoryId ORDER BY name ASC")
    fun getItemsByCategory(categoryId: String): Flow<List<VodItem>>

    @Query("SELECT * FROM vod_items WHERE categoryId = :categoryId ORDER BY name ASC")
    suspend fun getItemsByCategorySync(categoryId: String): List<VodItem>

    // Multi-category support: matches exact, trailing-comma variants (category appears as first OR after a comma).
    @Query("SELECT * FROM vod_items WHERE categoryId LIKE '%,' || :categoryId OR categoryId LIKE :categoryId || ',%' OR categoryId LIKE '%,' || :categoryId || ',%' OR categoryId = :categoryId ORDER BY name ASC")
    suspend fun getItemsByMultiCategory(categoryId: String): List<VodItem>

    /**
     * The four patterns cover the category standing alone, first, last or in the middle of the
     * list. For example, "5" matches "2,5" and "5,9" but not "15".
     */
    @Query("SELECT * FROM vod_items WHERE categoryId LIKE '%,' || :categoryId OR categoryId LIKE :categoryId || ',%' OR categoryId LIKE '%,' || :categoryId || ',%' OR categoryId = :categoryId ORDER BY name ASC LIMIT :limit")
    suspend fun getItemsByMultiCategoryWithLimit(categoryId: String, limit: Int): List<VodItem>

    @Query("SELECT * FROM vod_items ORDER BY name ASC")
    suspend fun getAll(): List<VodItem>

    @Query("SELECT * FROM vod_items WHERE streamId = :streamId LIMIT 1")
    suspend fun getItemById(streamId: Int): VodItem?

    @Query("SELECT * FROM vod_items ORDER BY addedAt DESC LIMIT :limit")
    suspend fun getRecentVodItems(limit: Int): List<VodItem>

    @Update
    suspend fun update(item: VodItem)

    @Upsert
    suspend fun upsertAll(items: List<VodItem>)

    @Query("SELECT streamId FROM vod_items")
    suspend fun getAllStreamIds(): List<Int>

    @Query("DELETE FROM vod_items WHERE streamId IN (:streamIds)")
    suspend fun deleteItemsByIds(streamIds: List<Int>)

    @Query("DELETE FROM vod_items")
    suspend fun deleteAll()

    /**
     * Removes every row whose streamId is absent from items, then upserts the rest in chunks of
     * 2000, so an empty items list deletes everything. The 900-id delete chunks keep each IN list
     * under SQLite's bound-variable limit. An exception in any step rolls back the whole
     * transaction.
     */
    @Transaction
    suspend fun syncVodItems(items: List<VodItem>) {
        val incomingIds = items.map { it.streamId }.toSet()
        val existingIds = getAllStreamIds()
        val idsToDelete = existingIds.filter { it !in incomingIds }
        if (idsToDelete.isNotEmpty()) {
            idsToDelete.chunked(900).forEach { deleteItemsByIds(it) }
        }
        if (items.isEmpty()) return
        items.chunked(2000).forEach { upsertAll(it) }
    }
}
