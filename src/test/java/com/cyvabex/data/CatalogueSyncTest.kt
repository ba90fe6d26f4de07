/*
 * Signs in with a catalogue, opens the app's Room database and checks the rows found in its
 * category, live, VOD and series tables. The checks cover which category ids exist per type, how a
 * channel in two categories is stored, and how a multi-category lookup matches whole ids. The
 * database is closed in finally, so a failed assertion still releases it.
 */
package com.cyvabex.data

import androidx.room.Room
import com.cyvabex.StandInRule
import com.cyvabex.data.local.AppDatabase
import com.cyvabex.data.model.LiveStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The periodic sync, built by Hilt's worker factory, fills the catalogue from the server. */
@RunWith(RobolectricTestRunner::class)
class CatalogueSyncTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun theWorkerFillsTheFourTablesAndJoinsAChannelsCategories() = runBlocking {
        standIn.signInWithCatalogue()
        // Building with AppDatabase.DATABASE_NAME opens the same file the app writes; any other
        // name would open a separate, empty database.
        val db = Room.databaseBuilder(standIn.app, AppDatabase::class.java, AppDatabase.DATABASE_NAME).build()
        try {
            // Pairs are sorted by the id read as a number, so "10" comes after "4" and not after
            // "1" as it would as text.
            assertEquals(
                listOf("live" to "1", "live" to "2", "live" to "3", "live" to "4", "movie" to "10", "movie" to "11",
                    "movie" to "12", "series" to "20", "series" to "21"),
                db.categoryDao().getAll().map { it.type to it.categoryId }.sortedBy { it.second.toInt() }
            )
            // Maps each stream id to its raw categoryId text, which for a channel in several
            // categories holds the ids joined by commas.
            val channels = db.liveStreamDao().getAll().associate { it.streamId to it.categoryId }
            assertEquals(listOf(101, 102, 103, 104, 105, 106), channels.keys.sorted())
            // listed under two categories: one row, found under both
            assertEquals("2,3", channels[102])
            // Category "3" must match 102, whose text is "2,3", as well as channels filed under 3
            // alone.
            assertEquals(listOf(102, 103, 104, 105), db.liveStreamDao().getStreamsByMultiCategory("3").map { it.streamId }.sorted())
            // a channel of category 12 is not one of category 1's
            db.liveStreamDao().upsertAll(listOf(LiveStream(107, "Noticias Regionales", null, "12")))
            // "12" contains the digit 1 as text; only 101 coming back shows the lookup matches
            // whole ids, not substrings.
            assertEquals(listOf(101), db.liveStreamDao().getStreamsByMultiCategory("1").map { it.streamId })
            // VOD rows are checked by streamId and series rows by seriesId, each table's own id
            // column.
            assertEquals(listOf(201, 202, 203, 251, 252, 253), db.vodItemDao().getAll().map { it.streamId }.sorted())
            assertEquals(listOf(301, 302), db.seriesItemDao().getAll().map { it.seriesId }.sorted())
        } finally {
            db.close()
        }
    }
}
