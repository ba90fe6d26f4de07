/*
 * Holds fetched categories, live streams, VOD items and series items in plain maps. Each save
 * groups its list by type or category id, and for live streams and VOD items it also indexes them
 * by stream id as a string. Readers look up one group, flatten all groups, or fetch one item by
 * id. A missing key gives an empty list or null, never an exception.
 */
package com.cyvabex.data.cache

import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodItem
import javax.inject.Inject
import javax.inject.Singleton

/**
 * In-memory cache for stream data.
 * Provides access to categories, streams, VODs, and series items
 * grouped by type or category and indexed by stream id.
 */
@Singleton
class InMemoryCache @Inject constructor() {

    private val categoriesByType = mutableMapOf<String, List<Category>>()

    private val liveStreamsByCategory = mutableMapOf<String, List<LiveStream>>()
    private val vodItemsByCategory = mutableMapOf<String, List<VodItem>>()
    private val seriesItemsByCategory = mutableMapOf<String, List<SeriesItem>>()

    private val liveStreamById = mutableMapOf<String, LiveStream>()
    private val vodItemById = mutableMapOf<String, VodItem>()

    fun saveCategories(categories: List<Category>) {
        // The += merges per key: a type present in the new list replaces that type's whole old
        // list, while types absent from it keep their cached lists. Saving categories of only one
        // type leaves the other types untouched.
        categoriesByType += categories.groupBy { it.type }
    }

    fun saveLiveStreams(streams: List<LiveStream>) {
        liveStreamsByCategory += streams.groupBy { it.categoryId }
        // Ids are keyed as strings to match getLiveStream's String parameter; if one list holds a
        // duplicate streamId, the last item wins.
        liveStreamById += streams.associateBy { it.streamId.toString() }
    }

    fun saveVodItems(items: List<VodItem>) {
        vodItemsByCategory += items.groupBy { it.categoryId }
        // getVodItem turns its Int id into a string with toString, so it finds the keys stored
        // here.
        vodItemById += items.associateBy { it.streamId.toString() }
    }

    fun saveSeriesItems(items: List<SeriesItem>) {
        seriesItemsByCategory += items.groupBy { it.categoryId }
    }

    fun getCategories(type: String): List<Category> {
        return categoriesByType[type] ?: emptyList()
    }

    fun getLiveStreams(categoryId: String): List<LiveStream> {
        return liveStreamsByCategory[categoryId] ?: emptyList()
    }

    fun getAllLiveStreams(): List<LiveStream> {
        // Builds a new list on every call by concatenating the groups in category insertion order,
        // so a caller's copy does not change on later saves.
        return liveStreamsByCategory.values.flatten()
    }

    fun getLiveStream(streamId: String): LiveStream? {
        return liveStreamById[streamId]
    }

    fun getVodItems(categoryId: String): List<VodItem> {
        return vodItemsByCategory[categoryId] ?: emptyList()
    }

    fun getAllVodItems(): List<VodItem> {
        return vodItemsByCategory.values.flatten()
    }

    fun getVodItem(vodId: Int): VodItem? {
        return vodItemById[vodId.toString()]
    }

    fun getSeriesItems(categoryId: String): List<SeriesItem> {
        return seriesItemsByCategory[categoryId] ?: emptyList()
    }

    fun getAllSeriesItems(): List<SeriesItem> {
        return seriesItemsByCategory.values.flatten()
    }

    fun isPrimed(): Boolean {
        // True once any category has been saved, even if no streams, VOD or series items are
        // cached yet.
        return categoriesByType.isNotEmpty()
    }

    /**
     * Empties both the grouped maps and the id indexes, so lookups by id cannot return items whose
     * groups are gone.
     */
    fun clear() {
        categoriesByType.clear()
        liveStreamsByCategory.clear()
        vodItemsByCategory.clear()
        seriesItemsByCategory.clear()
        liveStreamById.clear()
        vodItemById.clear()
    }
}
