/*
 * Serves live, movie and series catalog data from the local Room cache, refreshes that cache from
 * a player_api.php server using session credentials, and keeps per-device favorites in Firestore.
 * The sync methods download categories and items, fold duplicate item rows into one row per id,
 * and then write them through the DAOs. Readers such as getCategories then filter the cached rows
 * by user-hidden ids and parental-control state. Detail lookups pull fresh info from the server
 * and write back a changed backdrop. Favorites sit under a Firestore document keyed by the Android
 * ID, so they belong to the device rather than to a login.
 */
package com.cyvabex.data.repository

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.cyvabex.data.local.CategoryDao
import com.cyvabex.data.local.LiveStreamDao
import com.cyvabex.data.local.SeriesItemDao
import com.cyvabex.data.local.VodItemDao
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.Episode
import com.cyvabex.data.model.FavoriteItem
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.SeriesInfoResponse
import com.cyvabex.data.model.VodInfoResponse
import com.cyvabex.data.model.VodItem
import com.cyvabex.data.network.ApiService
import com.cyvabex.data.session.SessionManager
import com.cyvabex.security.ParentalControlManager
import com.google.firebase.firestore.AggregateSource
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.snapshots
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

@Singleton
class ContentRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiService: ApiService,
    private val sessionManager: SessionManager,
    private val liveStreamDao: LiveStreamDao,
    private val vodItemDao: VodItemDao,
    private val categoryDao: CategoryDao,
    private val seriesItemDao: SeriesItemDao,
    private val firestore: FirebaseFirestore,
    private val categoryPreferencesRepository: CategoryPreferencesRepository,
    private val parentalControlManager: ParentalControlManager,
    private val configRepository: ConfigRepository
) {

    private fun getDeviceId(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Each call reads the Android ID again, so every favorites operation works on the same
     * per-device path without caching a reference.
     */
    private fun favoritesCollection() = firestore.collection("users_by_device").document(getDeviceId()).collection("favorites")

    // --- FAVORITES ---
    suspend fun toggleFavorite(mediaId: String, mediaName: String, type: String) {
        val favorites = favoritesCollection()
        val docRef = favorites.document(mediaId)
        // Existence decides the direction of the toggle: an existing document is removed, and a
        // missing one is added after the limit check below.
        val isFav = docRef.get().await().exists()
        
        if (isFav) {
            docRef.delete().await()
        } else {
            // Check current favorites limit
            val maxFav = configRepository.getFavoritesLimit()
            // The count is taken from the server, not the local Firestore cache. With a limit of
            // 50 and 50 stored favorites, the oldest by addedAt is deleted first and the new one
            // is then written, which keeps the total at 50.
            val snapshot = favorites.count().get(AggregateSource.SERVER).await()
            
            if (snapshot.count >= maxFav) {
                // Find oldest and delete to make space
                val oldest = favorites.orderBy("addedAt", Query.Direction.ASCENDING).limit(1).get().await()
                if (!oldest.isEmpty) {
                    oldest.documents.first().reference.delete().await()
                }
            }
            
            docRef.set(FavoriteItem(mediaId, mediaName, type)).await()
        }
    }

    fun getFavoritesByType(type: String): Flow<List<FavoriteItem>> {
        // The flow emits a fresh list each time a matching favorite is added, changed or removed,
        // so collectors stay in sync with Firestore.
        return favoritesCollection().whereEqualTo("type", type)
            .snapshots()
            .map { snapshot -> snapshot.toObjects(FavoriteItem::class.java) }
    }

    fun isFavorite(mediaId: String): Flow<Boolean> {
        return favoritesCollection().document(mediaId)
            .snapshots()
            .map { it.exists() }
    }

    suspend fun getFavoriteLiveStreams(): List<LiveStream> {
        // This is a one-shot read, unlike the snapshot flows above. Each favorite id is resolved
        // against the Room cache one after another, so a favorite whose stream is no longer cached
        // is left out of the result.
        val snapshot = favoritesCollection().whereEqualTo("type", "live").get().await()
        val favIds = snapshot.toObjects(FavoriteItem::class.java).map { it.mediaId }
        
        val allStreams = mutableListOf<LiveStream>()
        for (id in favIds) {
            getLiveStream(id)?.let { allStreams.add(it) }
        }
        return allStreams
    }

    // --- SYSTEM & CACHE CLEAR ---
    suspend fun clearLocalCache(): Unit {
        // The tables are cleared in this order. If one delete throws, the remaining deletes are
        // skipped and the error is only logged, so the caller cannot tell the clear failed.
        try {
            liveStreamDao.deleteAll()
            vodItemDao.deleteAll()
            seriesItemDao.deleteAll()
            categoryDao.deleteAll()
        } catch (e: Exception) {
            Log.e("ContentRepository", "Failed to clear local cache from Room database", e)
        }
    }

    // --- GETTERS WITH PRIVACY FILTERING ---

    suspend fun getCategories(type: String): List<Category> {
        val categories = categoryDao.getCategoriesByTypeSync(type)
        val hiddenIds = categoryPreferencesRepository.getHiddenCategoryIds()
        val isMasterUnlocked = parentalControlManager.isMasterUnlocked()

        // Movie categories whose name contains "karaoke" are always dropped here and are reached
        // through getKaraokeCategory instead. An adult category appears only when the master lock
        // is open and the user has not hidden it, and any other category appears unless it is
        // hidden. For example, a visible adult category with the lock closed is filtered out.
        return categories.filter { category ->
            if (type == "movie" && category.categoryName.contains("karaoke", ignoreCase = true)) return@filter false
            
            val isForAdults = parentalControlManager.isAdultContent(category)
            val isHiddenByUser = hiddenIds.contains(category.categoryId)

            if (isForAdults) {
                isMasterUnlocked && !isHiddenByUser
            } else {
                !isHiddenByUser
            }
        }
    }

    suspend fun hasKaraokeCategory(): Boolean {
        return categoryDao.getCategoriesByTypeSync("movie").any { it.categoryName.contains("karaoke", ignoreCase = true) }
    }

    suspend fun getKaraokeCategory(): Category? {
        return categoryDao.getCategoriesByTypeSync("movie")
            .firstOrNull { it.categoryName.contains("karaoke", ignoreCase = true) }
    }

    /**
     * Unlike getCategories, no hidden-id, parental or karaoke filtering is applied.
     */
    suspend fun getAllCategoriesForType(type: String): List<Category> {
        return categoryDao.getCategoriesByTypeSync(type)
    }

    suspend fun getLiveStreams(categoryId: String) = liveStreamDao.getStreamsByMultiCategory(categoryId)
    suspend fun getVodItems(categoryId: String) = vodItemDao.getItemsByMultiCategory(categoryId)
    suspend fun getSeriesItems(categoryId: String) = seriesItemDao.getSeriesByMultiCategory(categoryId)

    /**
     * When no limit is passed, each query is capped at 150 rows.
     */
    suspend fun getLiveStreamsLimited(categoryId: String, limit: Int = 150) = 
        liveStreamDao.getStreamsByMultiCategoryWithLimit(categoryId, limit)
    suspend fun getVodItemsLimited(categoryId: String, limit: Int = 150) = 
        vodItemDao.getItemsByMultiCategoryWithLimit(categoryId, limit)
    suspend fun getSeriesItemsLimited(categoryId: String, limit: Int = 150) = 
        seriesItemDao.getSeriesByMultiCategoryWithLimit(categoryId, limit)

    suspend fun getAllLiveStreams() = liveStreamDao.getAll()
    /**
     * A non-numeric id becomes -1, so the lookup does not throw on bad input and simply searches
     * for that id.
     */
    suspend fun getLiveStream(streamId: String) = liveStreamDao.getStreamById(streamId.toIntOrNull() ?: -1)
    
    suspend fun getVodItem(vodId: Int) = vodItemDao.getItemById(vodId)
    suspend fun getAllVodItems() = vodItemDao.getAll()
    /**
     * Every movie is loaded and then filtered in memory. An empty query matches every item because
     * contains("") is true.
     */
    suspend fun getMovies(query: String) = vodItemDao.getAll().filter { it.name.contains(query, ignoreCase = true) }
    suspend fun getSeries(query: String) = seriesItemDao.getAll().filter { it.name.contains(query, ignoreCase = true) }
    
    suspend fun getSeriesItem(seriesId: Int) = seriesItemDao.getSeriesById(seriesId)
    suspend fun getAllSeriesItems() = seriesItemDao.getAll()
    
    suspend fun getRecentVodItems(limit: Int) = vodItemDao.getRecentVodItems(limit)
    suspend fun getRecentSeriesItems(limit: Int) = seriesItemDao.getRecentSeriesItems(limit)

    suspend fun isCachePrimed(): Boolean {
        // The cache counts as primed once any category row exists, whatever its type.
        return categoryDao.getAll().isNotEmpty()
    }

    private suspend fun fetchVodDetailsFromApi(vodId: Int): VodInfoResponse? {
        val serverUrl = sessionManager.getServerUrl() ?: return null
        val username = sessionManager.getUsername() ?: return null
        val password = sessionManager.getPassword() ?: return null
        val url = "$serverUrl/player_api.php"
        // Network and parsing exceptions, as well as a null body, both come back as null, so
        // callers fall back to cached data.
        return try {
            apiService.getVodInfo(url, username, password, vodId = vodId).body()
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getVodDetails(vodId: Int): VodItem? {
        val currentItem = vodItemDao.getItemById(vodId)
        val remoteResponse = fetchVodDetailsFromApi(vodId)
        val remoteInfo = remoteResponse?.info

        // A remote item is returned as it is, without being inserted, when nothing for this id is
        // cached.
        if (currentItem == null && remoteInfo == null) return null
        if (currentItem == null) return remoteInfo

        // Each remote field wins only when it is non-null; otherwise the cached value is kept.
        val updatedItem = currentItem.copy(
            plot = remoteInfo?.plot ?: currentItem.plot,
            backdropPath = remoteInfo?.backdropPath ?: currentItem.backdropPath,
            cover = remoteInfo?.cover ?: currentItem.cover,
            director = remoteInfo?.director ?: currentItem.director,
            cast = remoteInfo?.cast ?: currentItem.cast,
            genre = remoteInfo?.genre ?: currentItem.genre,
            duration = remoteInfo?.duration ?: currentItem.duration,
            releaseDate = remoteInfo?.releaseDate ?: currentItem.releaseDate
        )

        // The merged item is written back only when the backdrop changed. Changes limited to the
        // other fields are returned but not saved.
        if (updatedItem.backdropPath != currentItem.backdropPath) {
            vodItemDao.update(updatedItem)
        }

        return updatedItem
    }

    suspend fun getSeriesDetails(seriesId: Int): SeriesInfoResponse? {
        val serverUrl = sessionManager.getServerUrl() ?: return null
        val username = sessionManager.getUsername() ?: return null
        val password = sessionManager.getPassword() ?: return null
        val url = "$serverUrl/player_api.php"
        // A failed request yields null, and null is also returned to the caller, so the backdrop
        // update below is skipped.
        val response = try {
            apiService.getSeriesInfo(url, username, password, seriesId = seriesId).body()
        } catch (e: Exception) {
            null
        }

        val remoteInfo = response?.info
        val remoteBackdrop = remoteInfo?.backdropPath

        // Only the cached backdrop is updated, and only when the server sent one that differs from
        // the stored value.
        if (response != null && remoteInfo != null && remoteBackdrop != null) {
            val currentItem = seriesItemDao.getSeriesById(seriesId)
            if (currentItem != null) {
                if (currentItem.backdropPath != remoteBackdrop) {
                    seriesItemDao.update(currentItem.copy(backdropPath = remoteBackdrop))
                }
            }
        }
        return response
    }

    fun buildFullLiveUrl(streamId: String?, withExtension: Boolean = true): String? {
        if (streamId == null) return null
        val serverUrl = sessionManager.getServerUrl() ?: return null
        val username = sessionManager.getUsername() ?: return null
        val password = sessionManager.getPassword() ?: return null
        // The credentials are embedded as path segments. With withExtension false, the URL ends at
        // the stream id with no ".m3u8" suffix.
        val fullUrl = "$serverUrl/live/$username/$password/$streamId"
        return if (withExtension) "$fullUrl.m3u8" else fullUrl
    }

    fun buildFullVodUrl(vodItem: VodItem?): String? {
        if (vodItem == null) return null
        val serverUrl = sessionManager.getServerUrl() ?: return null
        val username = sessionManager.getUsername() ?: return null
        val password = sessionManager.getPassword() ?: return null
        // Dots are removed before trimming, so ".mkv " becomes "mkv". A null or blank extension
        // falls back to "mp4", giving a URL that ends in "/movie/user/pass/42.mp4" for stream 42.
        val extension = vodItem.containerExtension?.replace(".", "")?.trim().takeIf { !it.isNullOrBlank() } ?: "mp4"
        return "$serverUrl/movie/$username/$password/${vodItem.streamId}.$extension"
    }

    fun buildFullSeriesUrl(episode: Episode): String? {
        val serverUrl = sessionManager.getServerUrl() ?: return null
        val username = sessionManager.getUsername() ?: return null
        val password = sessionManager.getPassword() ?: return null
        // An episode without an id yields null, the same as missing session data.
        val episodeId = episode.id ?: return null
        val extension = episode.containerExtension?.replace(".", "")?.trim().takeIf { !it.isNullOrBlank() } ?: "mp4"
        return "$serverUrl/series/$username/$password/$episodeId.$extension"
    }

    /**
     * The syncs run one after another. Because each one catches its own errors, a failure in one
     * does not stop the ones that follow.
     */
    suspend fun syncAllContent() {
        syncLiveContent()
        syncMovieContent()
        syncSeriesContent()
    }

    suspend fun syncLiveContent() {
        val serverUrl = sessionManager.getServerUrl() ?: return
        val username = sessionManager.getUsername() ?: return
        val password = sessionManager.getPassword() ?: return
        val url = "$serverUrl/player_api.php"
        
        try {
            // Each category is stamped with type "live" so that getCategories can query this type
            // apart from the others. A null body becomes an empty list, but the sync continues.
            val categories = apiService.getLiveCategories(url, username, password).body()?.map { it.copy(type = "live") } ?: emptyList()
            // If the streams body is null, the method returns before any DAO write, so the
            // categories are not stored either.
            val streams = apiService.getLiveStreams(url, username, password).body() ?: return
            // The provider can list one stream once per category. For example, stream 7 returned
            // in categories "3" and "5" becomes a single row with categoryId "3,5", built from the
            // first variant's other fields.
            val mergedStreams = streams.groupBy { it.streamId }.map { (_, variants) ->
                val first = variants.first()
                if (variants.size > 1) first.copy(categoryId = variants.map { it.categoryId }.distinct().joinToString(",")) else first
            }
            // Categories are written before streams. An exception in the stream write therefore
            // leaves the new categories stored, and all exceptions are swallowed here.
            categoryDao.syncCategories(categories)
            liveStreamDao.syncStreams(mergedStreams)
        } catch (e: Exception) {}
    }

    suspend fun syncMovieContent() {
        val serverUrl = sessionManager.getServerUrl() ?: return
        val username = sessionManager.getUsername() ?: return
        val password = sessionManager.getPassword() ?: return
        val url = "$serverUrl/player_api.php"
        
        try {
            // This follows the same steps as syncLiveContent, with type "movie" and merging by
            // streamId.
            val categories = apiService.getVodCategories(url, username, password).body()?.map { it.copy(type = "movie") } ?: emptyList()
            val vodItems = apiService.getVodStreams(url, username, password).body() ?: return
            val mergedVod = vodItems.groupBy { it.streamId }.map { (_, variants) ->
                val first = variants.first()
                if (variants.size > 1) first.copy(categoryId = variants.map { it.categoryId }.distinct().joinToString(",")) else first
            }
            categoryDao.syncCategories(categories)
            vodItemDao.syncVodItems(mergedVod)
        } catch (e: Exception) {}
    }

    suspend fun syncSeriesContent() {
        val serverUrl = sessionManager.getServerUrl() ?: return
        val username = sessionManager.getUsername() ?: return
        val password = sessionManager.getPassword() ?: return
        val url = "$serverUrl/player_api.php"
        
        try {
            // This follows the same steps as the other syncs, but series are merged by seriesId
            // rather than streamId.
            val categories = apiService.getSeriesCategories(url, username, password).body()?.map { it.copy(type = "series") } ?: emptyList()
            val seriesItems = apiService.getSeries(url, username, password).body() ?: return
            val mergedSeries = seriesItems.groupBy { it.seriesId }.map { (_, variants) ->
                val first = variants.first()
                if (variants.size > 1) first.copy(categoryId = variants.map { it.categoryId }.distinct().joinToString(",")) else first
            }
            categoryDao.syncCategories(categories)
            seriesItemDao.syncSeriesItems(mergedSeries)
        } catch (e: Exception) {}
    }

    suspend fun syncEventContent(categoryIds: List<String>) {
        val serverUrl = sessionManager.getServerUrl() ?: return
        val username = sessionManager.getUsername() ?: return
        val password = sessionManager.getPassword() ?: return
        val url = "$serverUrl/player_api.php"
        
        // Each category is fetched and written on its own, so one failure does not skip the rest.
        // Unsuccessful responses leave that category untouched, while a successful response with a
        // null body passes an empty list to the DAO.
        for (categoryId in categoryIds) {
            try {
                val response = apiService.getLiveStreamsByCategory(url, username, password, category_id = categoryId)
                if (response.isSuccessful) {
                    val streams = response.body() ?: emptyList()
                    liveStreamDao.syncStreamsByCategory(categoryId, streams)
                }
            } catch (e: Exception) {}
        }
    }

    suspend fun getImageUrlForItem(id: String, type: String): String? {
        // For series, the image comes from a network call through getSeriesDetails, which may also
        // update the cached backdrop. Live and movie images are read from the cache. Any
        // unrecognised type, or a non-numeric id looked up as -1, can yield null.
        return when (type) {
            "series" -> getSeriesDetails(id.toIntOrNull() ?: -1)?.info?.cover
            "live" -> getLiveStream(id)?.streamIcon
            "movie" -> getVodItem(id.toIntOrNull() ?: -1)?.streamIcon
            else -> null
        }
    }
}
