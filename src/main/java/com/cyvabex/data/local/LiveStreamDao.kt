/*
 * Queries and syncs live_streams, whose categoryId may hold several ids joined by commas. Lookups
 * go by exact category, by one id inside that list, or by stream id. Both sync methods diff the
 * stored ids against the incoming set, delete the stale ones in batches, then upsert the incoming
 * rows in batches, all in one transaction.
 */
package com.cyvabex.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cyvabex.data.model.LiveStream
import kotlinx.coroutines.flow.Flow

@Dao
interface LiveStreamDao {
    @Query("SELECT * FROM live_streams WHERE categoryId = :categoryId ORDER BY name ASC")
    fun getStreamsByCategory(categoryId: String): Flow<List<LiveStream>>

    @Query("SELECT * FROM live_streams WHERE categoryId = :categoryId ORDER BY name ASC")
    suspend fun getStreamsByCategorySync(categoryId: String): List<LiveStream>

    /**
     * Matches one id of the comma-joined list: "1" matches "1" and "3,1", but not "12". An empty
     * id matches every stream.
     */
    @Query("SELECT * FROM live_streams WHERE categoryId LIKE '%,' || :categoryId OR categoryId LIKE :categoryId || ',%' OR categoryId LIKE '%,' || :categoryId || ',%' OR categoryId = :categoryId OR :categoryId = '' ORDER BY name ASC")
    suspend fun getStreamsByMultiCategory(categoryId: String): List<LiveStream>

    /**
     * Uses the same list matching as getStreamsByMultiCategory but without the empty-id clause,
     * and caps the result at limit rows in name order.
     */
    @Query("SELECT * FROM live_streams WHERE categoryId LIKE '%,' || :categoryId OR categoryId LIKE :categoryId || ',%' OR categoryId LIKE '%,' || :categoryId || ',%' OR categoryId = :categoryId ORDER BY name ASC LIMIT :limit")
    suspend fun getStreamsByMultiCategoryWithLimit(categoryId: String, limit: Int): List<LiveStream>

    @Query("SELECT * FROM live_streams ORDER BY name ASC")
    suspend fun getAll(): List<LiveStream>

    @Query("SELECT * FROM live_streams WHERE streamId = :streamId")
    suspend fun getStreamById(streamId: Int): LiveStream?

    @Query("SELECT streamId FROM live_streams ORDER BY streamId")
    suspend fun getAllStreamIds(): List<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(streams: List<LiveStream>)

    @Query("DELETE FROM live_streams")
    suspend fun deleteAll()

    @Query("SELECT streamId FROM live_streams WHERE categoryId = :categoryId ORDER BY streamId")
    suspend fun getStreamIdsByCategorySync(categoryId: String): List<Int>

    @Query("DELETE FROM live_streams WHERE streamId IN (:streamIds)")
    suspend fun deleteStreamsByIds(streamIds: List<Int>)

    @Transaction
    suspend fun syncStreams(streams: List<LiveStream>) {
        // Stored ids missing from the incoming set are stale. For example, stored 1,2,3 and
        // incoming 2,3,4 deletes 1 and upserts 2,3,4.
        val incomingIds = streams.map { it.streamId }.toSet()
        val staleIds = getAllStreamIds().filterNot { it in incomingIds }
        if (staleIds.isNotEmpty()) {
            // Deletes 900 ids per statement so that each IN list stays within SQLite's
            // host-parameter limit.
            staleIds.chunked(900).forEach { deleteStreamsByIds(it) }
        }

        // This return comes after the delete step, so an empty list has already removed every row
        // in the table.
        if (streams.isEmpty()) return

        // Upserts in batches of 2000; REPLACE overwrites any existing row that has the same
        // primary key.
        streams.chunked(2000).forEach { upsertAll(it) }
    }

    @Transaction
    suspend fun syncStreamsByCategory(categoryId: String, streams: List<LiveStream>) {
        val incomingIds = streams.map { it.streamId }.toSet()
        // Unlike syncStreams, an empty list returns before any delete, so this method never
        // empties a category.
        if (incomingIds.isEmpty()) return

        // Only rows whose categoryId equals the argument exactly are pruning candidates, so
        // streams stored under comma-joined ids are never removed here.
        val staleIds = getStreamIdsByCategorySync(categoryId).filterNot { it in incomingIds }
        if (staleIds.isNotEmpty()) {
            staleIds.chunked(900).forEach { deleteStreamsByIds(it) }
        }

        // The incoming streams are upserted even when their own categoryId differs from the
        // argument.
        streams.chunked(2000).forEach { upsertAll(it) }
    }
}
