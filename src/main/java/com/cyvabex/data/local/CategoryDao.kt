/*
 * Reads one type's categories sorted by name, either as a Flow that re-emits on table changes or
 * as a one-shot list, and writes them with replace-on-conflict. syncCategories swaps out one
 * type's rows inside a single transaction.
 */
package com.cyvabex.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cyvabex.data.model.Category
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    @Query("SELECT * FROM categories WHERE type = :type ORDER BY categoryName ASC")
    fun getCategoriesByType(type: String): Flow<List<Category>>

    @Query("SELECT * FROM categories WHERE type = :type ORDER BY categoryName ASC")
    suspend fun getCategoriesByTypeSync(type: String): List<Category>

    @Query("SELECT * FROM categories ORDER BY type ASC, categoryName ASC")
    suspend fun getAll(): List<Category>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(categories: List<Category>)

    @Query("DELETE FROM categories WHERE type = :type")
    suspend fun deleteAllByType(type: String)

    @Query("DELETE FROM categories")
    suspend fun deleteAll()

    @Transaction
    suspend fun syncCategories(categories: List<Category>) {
        // An empty list is ignored, so it never clears a type. The type comes from the first
        // element only, so a mixed list upserts other types without deleting their old rows.
        if (categories.isEmpty()) return
        val type = categories.first().type
        deleteAllByType(type)
        upsertAll(categories)
    }
}
