/*
 * Holds the state behind a home screen for live TV, movies and series: live categories and channel
 * lists, movie and series rows, favorites and history rows, a recent-items carousel, remote config
 * values, and the account's status and expiry. On creation it reads the stored session. It then
 * starts coroutines that sync content when the local cache is empty, collect favorites and
 * history, fetch remote config, check the account and watch preference flows. The menu flow, the
 * three favorite sets and two loading flags feed contentState, which builds rows for the selected
 * menu; live TV goes through liveCategories and currentLiveChannels instead. Per-menu row caches
 * and a per-category channel cache avoid rebuilding, and forceContentUpdate or a newer stored
 * update time clears them.
 */
package com.cyvabex.ui.home

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.ExclusiveEvent
import com.cyvabex.data.model.HistoryItem
import com.cyvabex.data.model.SeriesItem
import com.cyvabex.data.model.VodItem
import com.cyvabex.data.network.ApiService
import com.cyvabex.data.repository.AuthRepository
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.repository.ConfigRepository
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.data.repository.HistoryRepository
import com.cyvabex.data.repository.UserStatus
import com.cyvabex.data.session.SessionManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Several dependencies and state flows are internal rather than private, so code in the same
 * module can read or drive them directly.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val application: Application,
    internal val contentRepository: ContentRepository,
    private val historyRepository: HistoryRepository,
    private val sessionManager: SessionManager,
    private val apiService: ApiService,
    private val categoryPreferencesRepository: CategoryPreferencesRepository,
    internal val configRepository: ConfigRepository,
    internal val authRepository: AuthRepository
) : ViewModel() {

    // --- State Flows ---
    internal val _selectedMenu = MutableStateFlow("live")
    /**
     * Menu keys handled here are live, movie, series, favorites and history; any other value makes
     * contentState build no rows and leaves the carousel empty.
     */
    val selectedMenu: StateFlow<String> = _selectedMenu.asStateFlow()

    private val _featuredMovies = MutableStateFlow<List<VodItem>>(emptyList())
    /**
     * Carousel items for the selected menu, copied from one of the three recent lists by
     * updateCarouselForMenu.
     */
    val featuredMovies: StateFlow<List<VodItem>> = _featuredMovies.asStateFlow()

    /**
     * Up to 15 recent movies with a backdrop, filled in two passes by enrichCarouselContent; the
     * series list follows the same rule.
     */
    private val _recentMovies = MutableStateFlow<List<VodItem>>(emptyList())
    private val _recentSeries = MutableStateFlow<List<VodItem>>(emptyList())
    /**
     * Movies and series merged newest first by getTimestamp, one entry per streamId, at most 15;
     * this is the carousel for the live menu.
     */
    private val _recentAll = MutableStateFlow<List<VodItem>>(emptyList())

    /**
     * Shares the stored preference while anything collects it and for 5 seconds after, and reports
     * true until the first stored value arrives.
     */
    val isLivePanelAutoFullscreenEnabled: StateFlow<Boolean> = categoryPreferencesRepository.isLivePanelAutoFullscreenEnabledFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * Categories shown on the live screen; an empty list is what lets initializeLiveTv load them
     * again.
     */
    internal val _liveCategories = MutableStateFlow<List<Category>>(emptyList())
    val liveCategories: StateFlow<List<Category>> = _liveCategories.asStateFlow()

    internal val _currentLiveChannels = MutableStateFlow<List<HomeContentItem>>(emptyList())
    /**
     * Channels of the category picked last, set by loadLiveChannels from the cache or from the
     * repository.
     */
    val currentLiveChannels: StateFlow<List<HomeContentItem>> = _currentLiveChannels.asStateFlow()

    /**
     * Channel lists keyed by category id, including the favorites id; entries stay until a forced
     * or background update clears the whole map.
     */
    internal val liveChannelsCache = mutableMapOf<String, List<HomeContentItem>>()
    /**
     * Holds the running channel load so the next call can cancel it.
     */
    private var loadLiveChannelsJob: Job? = null

    private val _loadingStatus = MutableStateFlow<LoadingStatus?>(null)
    /**
     * Non-null only while a sync runs; each stage sets a stage and a progress fraction, and the
     * finally blocks set it back to null.
     */
    val loadingStatus: StateFlow<LoadingStatus?> = _loadingStatus.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * Set to a short message when a sync fails and cleared at the start of each load.
     */
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _xtreamUser = MutableStateFlow<String?>(null)
    /**
     * Display name: the stored username at first, then the server's username or the trial label.
     */
    val xtreamUser: StateFlow<String?> = _xtreamUser.asStateFlow()

    private val _appName = MutableStateFlow<String?>(null)
    val appName: StateFlow<String?> = _appName.asStateFlow()

    private val _appLogoUrl = MutableStateFlow<String?>(null)
    val appLogoUrl: StateFlow<String?> = _appLogoUrl.asStateFlow()

    internal val _homeBackgroundUrl = MutableStateFlow("")
    /**
     * An empty string means no background; both the config fetch and the preference observer
     * respect the home-background setting.
     */
    val homeBackgroundUrl: StateFlow<String> = _homeBackgroundUrl.asStateFlow()

    internal val _expirationDate = MutableStateFlow<String?>(null)
    /**
     * Holds a dd/MM/yy date, a trial time-left string, N/A or Expirado, depending on which path of
     * refreshUserAccountInfo ran last.
     */
    val expirationDate: StateFlow<String?> = _expirationDate.asStateFlow()

    private val _accountStatus = MutableStateFlow<String?>(null)
    val accountStatus: StateFlow<String?> = _accountStatus.asStateFlow()

    private val _updateUrl = MutableStateFlow<String?>(null)
    /**
     * Set to the APK link only when remote config reports a higher version code; null means no
     * update is offered.
     */
    val updateUrl: StateFlow<String?> = _updateUrl.asStateFlow()

    // Exclusive Events State
    private val _exclusiveEvents = MutableStateFlow<List<ExclusiveEvent>>(emptyList())
    /**
     * Events from the remote JSON; getLiveStreamUrl resolves exclusive_ ids against this list.
     */
    val exclusiveEvents: StateFlow<List<ExclusiveEvent>> = _exclusiveEvents.asStateFlow()
    /**
     * Default title, replaced by the upper-cased remote name whenever that name is not blank.
     */
    private val _exclusiveEventsTitle = MutableStateFlow("EVENTOS EXCLUSIVOS")
    val exclusiveEventsTitle: StateFlow<String> = _exclusiveEventsTitle.asStateFlow()
    private val _exclusiveEventsImg = MutableStateFlow<String?>(null)
    /**
     * Null when the remote image value is blank.
     */
    val exclusiveEventsImg: StateFlow<String?> = _exclusiveEventsImg.asStateFlow()

    // Last focused item
    internal val _lastFocusedItemId = MutableStateFlow<String?>(null)
    /**
     * Lets the screen restore focus; forceContentUpdate clears it.
     */
    val lastFocusedItemId: StateFlow<String?> = _lastFocusedItemId.asStateFlow()

    // State for Live TV category selection and playing state
    internal val _lastSelectedCategoryIndex = MutableStateFlow(0)
    /**
     * Read by initializeLiveTv, which falls back to 0 when this index is outside the loaded
     * categories, for example index 7 with only 5 categories.
     */
    val lastSelectedCategoryIndex: StateFlow<Int> = _lastSelectedCategoryIndex.asStateFlow()

    // Currently playing "Live" item
    private val _lastPlayingLiveChannel = MutableStateFlow<HomeContentItem?>(null)
    /**
     * Cleared by forceContentUpdate so no channel from before the sync stays selected.
     */
    val lastPlayingLiveChannel: StateFlow<HomeContentItem?> = _lastPlayingLiveChannel.asStateFlow()


    /**
     * False until the first load finishes; while it is false, contentState reports loading with no
     * rows.
     */
    private val _initialContentReady = MutableStateFlow(false)
    /**
     * True during a menu switch or a forced update, which also holds contentState in its loading
     * state.
     */
    internal val _isBuildingRows = MutableStateFlow(false)

    // --- Trial and Expiration Status State ---
    private val _isExpirationNear = MutableStateFlow(false)
    /**
     * True when the account expires within expirationAlertDays; checkExpirationStatus sets it.
     */
    val isExpirationNear: StateFlow<Boolean> = _isExpirationNear.asStateFlow()
    internal val _trialTimeRemaining = MutableStateFlow<String?>(null)
    val trialTimeRemaining: StateFlow<String?> = _trialTimeRemaining.asStateFlow()
    internal val _logoutTrigger = MutableStateFlow(false)
    val logoutTrigger: StateFlow<Boolean> = _logoutTrigger.asStateFlow()
    private var trialTimerJob: Job? = null
    /**
     * Days before expiry that raise the alert; remote config replaces the default of 5 only with a
     * positive value.
     */
    private var expirationAlertDays: Long = 5L

    /**
     * Reports false until the stored preference is read.
     */
    val isKaraokeEnabled: StateFlow<Boolean> = categoryPreferencesRepository.getKaraokeEnabledFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Favorites and History State
    private val _movieFavorites = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Favorite ids per type as strings, each set replaced whole by collectFavorites whenever the
     * repository emits.
     */
    private val _seriesFavorites = MutableStateFlow<Set<String>>(emptySet())
    internal val _liveFavorites = MutableStateFlow<Set<String>>(emptySet())
    /**
     * History lists per type from collectHistory; contentState reads them as snapshots, not as
     * inputs, so a history change alone does not rebuild rows.
     */
    internal val _movieHistory = MutableStateFlow<List<HistoryItem>>(emptyList())
    internal val _seriesHistory = MutableStateFlow<List<HistoryItem>>(emptyList())
    internal val _liveHistory = MutableStateFlow<List<HistoryItem>>(emptyList())

    /**
     * Bundles the three favorite sets into one combine input, since contentState already takes
     * five flows.
     */
    private val favoritesFlow = combine(
        _movieFavorites, _seriesFavorites, _liveFavorites
    ) { m, s, l -> Triple(m, s, l) }
    private val historyFlow = combine(
        _movieHistory, _seriesHistory, _liveHistory
    ) { m, s, l -> Triple(m, s, l) }
    /**
     * Defaults to true; a change invalidates the movie and series row caches inside
     * buildApiContentRows.
     */
    private val sortContentByRecent = categoryPreferencesRepository.isSortContentByRecentEnabled()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)
    /**
     * Rebuilds rows whenever the menu, any favorite set, the building flag, the sort setting or
     * the ready flag changes. The live menu yields no rows here because live TV is served by
     * liveCategories and currentLiveChannels.
     */
    val contentState: StateFlow<MenuContentState> = combine(
        _selectedMenu,
        favoritesFlow,
        _isBuildingRows,
        sortContentByRecent,
        _initialContentReady
    ) { menu, favs, isBuilding, sortByRecent, ready ->
        val (movieFavIds, seriesFavIds, liveFavIds) = favs
        // Either flag leads to a loading state with no rows, so row building never runs before the
        // first load ends or during a switch.
        if (!ready || isBuilding) {
            MenuContentState(menu, emptyList(), true)
        } else {
            val movieHist = _movieHistory.value
            val seriesHist = _seriesHistory.value
            val liveHist = _liveHistory.value

            val rows = when (menu) {
                "favorites" -> buildFavoriteContentRows(movieFavIds, seriesFavIds, liveFavIds)
                "movie", "series" -> buildApiContentRows(menu, movieFavIds, seriesFavIds, liveFavIds, sortByRecent)
                "history" -> buildHistoryContentRows(movieHist, seriesHist, liveHist, movieFavIds, seriesFavIds, liveFavIds)
                else -> emptyList()
            }
            MenuContentState(menu, rows, false)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), MenuContentState("live", emptyList(), true))

    /**
     * Values from the stored session are shown before any network call, and refreshUserAccountInfo
     * may overwrite them later.
     */
    init {
        sessionManager.getUserInfo()?.let { userInfo ->
            _accountStatus.value = userInfo.status
            // expDate is seconds since the epoch, hence the multiply by 1000; a non-numeric value
            // leaves the date unset.
            userInfo.expDate?.toLongOrNull()?.let { timestamp ->
                val date = Date(timestamp * 1000)
                val format = SimpleDateFormat("dd/MM/yy", Locale.getDefault()).apply {
                    timeZone = TimeZone.getDefault()
                }
                _expirationDate.value = format.format(date)
            }
        }
        _xtreamUser.value = sessionManager.getUsername()

        // Each call below launches its own coroutine, so they run concurrently and init returns at
        // once.
        loadInitialContent()
        collectFavorites()
        collectHistory()
        fetchRemoteConfig()

        refreshUserAccountInfo()

        checkAppUpdate()
        observeBackgroundUpdates()
        observeBackgroundPreference()
    }

    fun setLastFocusedItemId(itemId: String?) {
        _lastFocusedItemId.value = itemId
    }

    fun setLastSelectedCategoryIndex(index: Int) {
        _lastSelectedCategoryIndex.value = index
    }

    fun setLastPlayingLiveChannel(channel: HomeContentItem?) {
        _lastPlayingLiveChannel.value = channel
    }

    /**
     * Acts only on a change of state: turning the setting off clears a shown background, and
     * turning it on fetches the URL only when none is shown.
     */
    private fun observeBackgroundPreference() {
        viewModelScope.launch {
            categoryPreferencesRepository.getHomeBackgroundEnabledFlow().collect { enabled ->
                if (!enabled && _homeBackgroundUrl.value.isNotEmpty()) {
                    _homeBackgroundUrl.value = ""
                } else if (enabled && _homeBackgroundUrl.value.isEmpty()) {
                    _homeBackgroundUrl.value = configRepository.getHomeBackgroundUrl()
                }
            }
        }
    }

    /**
     * A null title is stored as Unknown; the new favorite state reaches the UI through the
     * repository flows collected in collectFavorites, not through this call.
     */
    fun toggleFavorite(item: HomeContentItem) {
        viewModelScope.launch {
            try {
                contentRepository.toggleFavorite(item.id, item.title ?: "Unknown", item.type)
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Error toggling favorite", e)
            }
        }
    }

    /**
     * Reacts to the persisted last-update time. forceContentUpdate sets internalUpdateTimestamp
     * before saving, so its own save is not greater and is ignored here, while a newer time clears
     * all row and channel caches. Because the field starts at 0, the first stored time above 0
     * also passes this check after startup.
     */
    private fun observeBackgroundUpdates() {
        viewModelScope.launch {
            categoryPreferencesRepository.getLastUpdateTimeFlow().collect { time ->
                if (time > internalUpdateTimestamp) {
                    internalUpdateTimestamp = time
                    movieRowsCache = null
                    seriesRowsCache = null
                    liveChannelsCache.clear()
                    _liveCategories.value = emptyList()
                    _currentLiveChannels.value = emptyList()

                    // With live selected, channels reload directly because the categories were
                    // just emptied; otherwise the menu value is set to empty and back.
                    if (_selectedMenu.value == "live") {
                        initializeLiveTv()
                    } else {
                        val currentMenu = _selectedMenu.value
                        _selectedMenu.value = ""
                        _selectedMenu.value = currentMenu
                    }
                }
            }
        }
    }

    /**
     * Runs on Dispatchers.Default and does nothing if categories are already loaded, so callers
     * must empty _liveCategories first to force a reload.
     */
    internal fun initializeLiveTv() {
        viewModelScope.launch(Dispatchers.Default) {
            if (_liveCategories.value.isNotEmpty()) return@launch

            val loadedCategories = contentRepository.getCategories("live").toMutableList()
            val liveFavIds = _liveFavorites.value
            // The favorites category is added only if at least one favorite id still resolves to a
            // stream, so stale favorites alone do not create an empty category.
            val hasFavorites = liveFavIds.any { favId -> contentRepository.getLiveStream(favId) != null }
            if (hasFavorites) {
                // Its favorites id matches the special branch in loadLiveChannels.
                val favoritesCategory = Category("favorites", "Mis Canales Favoritos", 0, "live")
                loadedCategories.add(0, favoritesCategory)
            }
            _liveCategories.value = loadedCategories

            val indexToLoad = _lastSelectedCategoryIndex.value.let {
                if (it >= 0 && it < loadedCategories.size) it else 0
            }
            if (loadedCategories.isNotEmpty()) {
                loadLiveChannels(loadedCategories[indexToLoad].categoryId)
            }
        }
    }

    fun loadLiveChannels(categoryId: String) {
        // Runs on the main thread, where the cache is also cleared; choosing another category
        // cancels this load, so a slower earlier one never replaces the list shown.
        loadLiveChannelsJob?.cancel()
        loadLiveChannelsJob = viewModelScope.launch {
            // A cached category returns at once, with no repository call.
            if (liveChannelsCache.containsKey(categoryId)) {
                _currentLiveChannels.value = liveChannelsCache[categoryId]!!
                return@launch
            }

            // Favorites are resolved one id at a time; ids with no stream are dropped, and every
            // item is marked as a favorite.
            val channels: List<HomeContentItem> = if (categoryId == "favorites") {
                // Iteramos sobre los IDs favoritos.
                _liveFavorites.value.mapNotNull { id ->
                    val stream = contentRepository.getLiveStream(id)
                    stream?.let { s ->
                        HomeContentItem(
                            id = s.streamId.toString(),
                            title = s.name,
                            imageUrl = s.streamIcon,
                            type = "live",
                            isFavorite = true,
                            categoryId = "favorites"
                        )
                    }
                }
            } else {
                // Hasta 150 canales por categoría, sin duplicados y con logo
                val rawChannels = contentRepository.getLiveStreamsLimited(categoryId, 150)
                val favIds = _liveFavorites.value

                // Duplicates are removed before mapping and channels without a logo are dropped
                // afterwards, so a category can show fewer than 150 channels.
                rawChannels.distinctBy { it.streamId }.map { stream ->
                    HomeContentItem(
                        id = stream.streamId.toString(),
                        title = stream.name,
                        imageUrl = stream.streamIcon,
                        type = "live",
                        isFavorite = favIds.contains(stream.streamId.toString()),
                        categoryId = categoryId
                    )
                }.filter { !it.imageUrl.isNullOrBlank() }
            }

            // Cached even when empty, so an empty category is not queried again until the cache is
            // cleared.
            liveChannelsCache[categoryId] = channels
            _currentLiveChannels.value = channels
        }
    }

    /**
     * Ids with the exclusive_ prefix are event ids: exclusive_42 looks up event 42 in the loaded
     * list and yields null if it is absent. Other ids go to the repository, which builds the full
     * stream URL.
     */
    suspend fun getLiveStreamUrl(streamId: String): String? {
        return if (streamId.startsWith("exclusive_")) {
            val eventId = streamId.removePrefix("exclusive_")
            _exclusiveEvents.value.find { it.id == eventId }?.streamUrl
        } else {
            contentRepository.buildFullLiveUrl(streamId)
        }
    }

    /**
     * Uses the flags overload from Android 13 and longVersionCode from Android 9, narrowing it to
     * Int; a missing package yields -1, so any remote version code of 0 or more counts as newer.
     */
    private fun getCurrentVersionCode(): Int {
        return try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.packageManager.getPackageInfo(application.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                application.packageManager.getPackageInfo(application.packageName, 0)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                packageInfo.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            -1
        }
    }

    /**
     * Waits 2 seconds, then acts only when fetchAndActivate reports new values; otherwise the
     * previous updateUrl stays. An update is offered only when the remote code is higher than the
     * installed one and the APK URL is not empty.
     */
    private fun checkAppUpdate() {
        viewModelScope.launch {
            try {
                delay(2000)
                val fetched = configRepository.fetchAndActivate()
                if (fetched) {
                    val latestCode = configRepository.getLatestVersionCode().toInt()
                    val apkUrl = configRepository.getUpdateApkUrl()
                    if (latestCode > getCurrentVersionCode() && apkUrl.isNotEmpty()) {
                        _updateUrl.value = apkUrl
                    } else {
                        _updateUrl.value = null
                    }
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Error checking for updates", e)
            }
        }
    }

    /**
     * Clears every cache and UI list, returns to the live menu, then syncs live, movies and series
     * in that order with progress 0.25, 0.5, 0.75 and 1.0. If one sync throws, the later ones are
     * skipped and an error message is shown.
     */
    fun forceContentUpdate() {
        viewModelScope.launch {
            try {
                _errorMessage.value = null
                _initialContentReady.value = false
                // Keeps contentState in its loading state for the whole sync.
                _isBuildingRows.value = true

                // 1. Limpia cachés de memoria UI
                liveChannelsCache.clear()
                movieRowsCache = null
                seriesRowsCache = null

                // 2. Reiniciamos estados de la UI
                _liveCategories.value = emptyList()
                _currentLiveChannels.value = emptyList()
                _featuredMovies.value = emptyList()
                _recentAll.value = emptyList()
                _recentMovies.value = emptyList()
                _recentSeries.value = emptyList()

                // 3. Reiniciar el foco y volver al primer menú.
                _lastFocusedItemId.value = null
                _lastPlayingLiveChannel.value = null
                _selectedMenu.value = "live"

                // 4. Sincronización secuencial de en vivo, películas y series.
                _loadingStatus.value = LoadingStatus(SyncStage.LIVE, 0.25f)
                contentRepository.syncLiveContent()

                _loadingStatus.value = LoadingStatus(SyncStage.MOVIES, 0.5f)
                contentRepository.syncMovieContent()

                _loadingStatus.value = LoadingStatus(SyncStage.SERIES, 0.75f)
                contentRepository.syncSeriesContent()

                // The carousel then loads in its own coroutine after 500 ms, so it holds up
                // neither the timestamp save nor the finally block.
                _loadingStatus.value = LoadingStatus(SyncStage.FINISHING, 1.0f)

                // 5. Recarga del carrusel
                viewModelScope.launch { delay(500); enrichCarouselContent() }

                // 6. Guardamos la hora de la última actualización
                internalUpdateTimestamp = System.currentTimeMillis()
                categoryPreferencesRepository.saveLastUpdateTime(internalUpdateTimestamp)
            } catch (e: Exception) {
                _errorMessage.value = "Error updating content."
                Log.e("HomeViewModel", "Error during forced content update", e)
            } finally {
                // Runs on success and on failure alike: loading ends, rows can build again, and
                // live TV rebuilds because its categories were emptied above.
                _loadingStatus.value = null
                _initialContentReady.value = true
                _isBuildingRows.value = false

                // Reconstruimos Live TV en segundo plano
                initializeLiveTv()
            }
        }
    }

    /**
     * Time in milliseconds of the last update this instance knows of, compared with the stored
     * time in observeBackgroundUpdates.
     */
    internal var internalUpdateTimestamp = 0L

    /**
     * Returns the loaded events if there are any; otherwise it forces a remote fetch and parses
     * the events JSON. Any fetch or parse failure returns an empty list, and an empty result means
     * the next call fetches again.
     */
    suspend fun checkAndGetExclusiveEvents(): List<ExclusiveEvent> {
        if (_exclusiveEvents.value.isNotEmpty()) {
            return _exclusiveEvents.value
        }
        try {
            configRepository.forceFetchAndActivate()
        } catch (e: Exception) {
            Log.e("HomeViewModel", "Fallo forzando actualización de Firebase.", e)
            return emptyList()
        }

        return try {
            val jsonString = configRepository.getExclusiveEventsJson()
            val nameStr = configRepository.getExclusiveEventsName()
            val imgStr = configRepository.getExclusiveEventsImg()

            if (!nameStr.isNullOrBlank()) {
                _exclusiveEventsTitle.value = nameStr.uppercase()
            }
            // A blank image value is stored as null.
            _exclusiveEventsImg.value = imgStr.ifBlank { null }

            if (jsonString.isNotBlank()) {
                val listType = object : TypeToken<List<ExclusiveEvent>>() {}.type
                val events: List<ExclusiveEvent> = Gson().fromJson(jsonString, listType)
                _exclusiveEvents.value = events
                events
            } else {
                _exclusiveEvents.value = emptyList()
                emptyList()
            }
        } catch (e: Exception) {
            Log.e("HomeViewModel", "Fallo forzando actualización de Firebase.", e)
            emptyList()
        }
    }
    /**
     * Loads branding, the background, exclusive events and the alert window from remote config. A
     * failure in the fetch or in any getter skips the rest and keeps earlier values, while bad
     * events JSON only empties the event list.
     */
    fun fetchRemoteConfig() {
        viewModelScope.launch {
            try {
                configRepository.fetchAndActivate()
                _appName.value = configRepository.getAppName()
                _appLogoUrl.value = configRepository.getAppLogoUrl()
                _homeBackgroundUrl.value = if (categoryPreferencesRepository.isHomeBackgroundEnabled) {
                    configRepository.getHomeBackgroundUrl()
                } else {
                    ""
                }

                val nameStr = configRepository.getExclusiveEventsName()
                if (!nameStr.isNullOrBlank()) {
                    _exclusiveEventsTitle.value = nameStr.uppercase()
                }
                val imgStr = configRepository.getExclusiveEventsImg()
                _exclusiveEventsImg.value = imgStr.ifBlank { null }

                val jsonString = configRepository.getExclusiveEventsJson()
                if (!jsonString.isNullOrBlank()) {
                    try {
                        val listType = object : TypeToken<List<ExclusiveEvent>>() {}.type
                        val events: List<ExclusiveEvent> = Gson().fromJson(jsonString, listType)
                        _exclusiveEvents.value = events
                    } catch (e: Exception) {
                        Log.e("HomeViewModel", "Error parsing exclusive events", e)
                        _exclusiveEvents.value = emptyList()
                    }
                } else {
                    _exclusiveEvents.value = emptyList()
                }

                val alertDays = configRepository.getExpirationAlertDays()
                if (alertDays > 0) {
                    expirationAlertDays = alertDays
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Error fetching remote config: ${e.message}")
            }
        }
    }

    /**
     * Returns early if the server URL, username or password is missing, which leaves the session
     * values from init. The demo user takes the trial path; other users are checked against the
     * server.
     */
    fun refreshUserAccountInfo() {
        viewModelScope.launch {
            try {
                val serverUrl = sessionManager.getServerUrl() ?: return@launch
                val username = sessionManager.getUsername() ?: return@launch
                val password = sessionManager.getPassword() ?: return@launch

                val isTrialMode = username == configRepository.getDemoUser()

                if (isTrialMode) {
                    _xtreamUser.value = "Prueba"
                    // Any status other than Trial shows Expirado as the date; on both paths the
                    // account status is set to Active.
                    val trialStatus = authRepository.checkAndInitializeUser()
                    if (trialStatus is UserStatus.Trial) {
                        // Converts the remaining time into an absolute end time in seconds for the
                        // countdown.
                        val endTimeSeconds = (System.currentTimeMillis() + trialStatus.remainingMillis) / 1000
                        // The countdown that also logs out when the trial ends.
                        trialTimerJob?.cancel()
                        trialTimerJob = viewModelScope.launch { runTrialCountdown(endTimeSeconds) }
                        // Example: 5,400,000 ms left gives 1 hour and 90 % 60 = 30 minutes, shown
                        // as 01h 30m.
                        val hours = TimeUnit.MILLISECONDS.toHours(trialStatus.remainingMillis)
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(trialStatus.remainingMillis) % 60
                        _expirationDate.value = String.format(Locale.getDefault(), "%02dh %02dm", hours, minutes)
                    } else {
                        _expirationDate.value = "Expirado"
                    }
                    _accountStatus.value = "Active"
                } else {
                    // Authenticates against the player API at the stored server URL.
                    val url = "$serverUrl/player_api.php"
                    val response = apiService.authenticate(url, username, password)

                    if (response.isSuccessful) {
                        val userInfo = response.body()?.userInfo
                        // The account counts as valid only with user info, a non-zero auth value
                        // and a status other than Expired, Disabled or Banned, compared ignoring
                        // case.
                        if (userInfo != null && userInfo.auth != 0 && !userInfo.status.equals("Expired", true) && !userInfo.status.equals("Disabled", true) && !userInfo.status.equals("Banned", true)) {
                            if (!userInfo.username.isNullOrEmpty()) {
                                _xtreamUser.value = userInfo.username
                            }
                            _accountStatus.value = userInfo.status
                            userInfo.expDate?.toLongOrNull()?.let { timestamp ->
                                val date = Date(timestamp * 1000)
                                val format = SimpleDateFormat("dd/MM/yy", Locale.getDefault()).apply {
                                    timeZone = TimeZone.getDefault()
                                }
                                _expirationDate.value = format.format(date)
                                // The near-expiry check runs only when the expiry timestamp
                                // parses.
                                checkExpirationStatus(timestamp)
                            } ?: run {
                                _expirationDate.value = "N/A"
                            }
                        } else {
                            _accountStatus.value = "Expired"
                            _expirationDate.value = "Expirado"
                        }
                    } else {
                        // Unsuccessful response: force the Expired state
                        _accountStatus.value = "Expired"
                        _expirationDate.value = "Expirado"
                        Log.e("HomeViewModel", "Failed to fetch user account info: ${response.code()}. Forcing Expired UI state.")
                    }
                }
            } catch (e: Exception) {
                // Any error also forces the Expired state
                _accountStatus.value = "Expired"
                _expirationDate.value = "Expirado"
                Log.e("HomeViewModel", "Error fetching user account info: ${e.message}. Forcing Expired UI state.")
            }
        }
    }

    private fun startTrialCountdown(endTimeSeconds: Long) {
        trialTimerJob?.cancel()
        trialTimerJob = viewModelScope.launch {
            while (true) {
                val remainingMillis = (endTimeSeconds * 1000) - System.currentTimeMillis()
                if (remainingMillis <= 0) {
                    _logoutTrigger.value = true
                    _trialTimeRemaining.value = "Expirado"
                    break
                }

                val hours = TimeUnit.MILLISECONDS.toHours(remainingMillis)
                val minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis) % 60
                val seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis) % 60
                _trialTimeRemaining.value = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)

                delay(1000)
            }
        }
    }

    /**
     * Example with the default 5 days: the window is 5 × 86,400,000 = 432,000,000 ms. An account
     * expiring in 3 days (259,200,000 ms) is near, while one already expired has a negative time
     * left and is not.
     */
    private fun checkExpirationStatus(expirationTimestampSeconds: Long) {
        val expirationDateMillis = expirationTimestampSeconds * 1000
        val currentDateMillis = System.currentTimeMillis()
        val timeRemainingMillis = expirationDateMillis - currentDateMillis
        val alertPeriodMillis = expirationAlertDays * 24 * 60 * 60 * 1000
        _isExpirationNear.value = (timeRemainingMillis in 1..<alertPeriodMillis)
    }

    /**
     * Built rows per menu, reused until a forced or background update or a change of the sort
     * setting clears them.
     */
    internal var movieRowsCache: List<ContentRow>? = null
    internal var seriesRowsCache: List<ContentRow>? = null
    /**
     * The sort setting the cached rows were built with; null until rows are first built.
     */
    private var cachedSortByRecent: Boolean? = null

    /**
     * Syncs live, movies and series in order only when the local cache is not primed; otherwise it
     * goes straight to the carousel. The carousel loads in its own coroutine after 100 ms. The
     * finally block marks content ready even after a failure, then starts live TV if live is the
     * current menu.
     */
    private fun loadInitialContent() {
        viewModelScope.launch {
            try {
                _errorMessage.value = null
                if (!contentRepository.isCachePrimed()) {
                    // Sincronización secuencial cuando la caché local está vacía.

                    _loadingStatus.value = LoadingStatus(SyncStage.LIVE, 0.25f)
                    contentRepository.syncLiveContent()

                    _loadingStatus.value = LoadingStatus(SyncStage.MOVIES, 0.5f)
                    contentRepository.syncMovieContent()

                    _loadingStatus.value = LoadingStatus(SyncStage.SERIES, 0.75f)
                    contentRepository.syncSeriesContent()

                    _loadingStatus.value = LoadingStatus(SyncStage.FINISHING, 1.0f)
                }

                // Carga del carrusel en una corrutina aparte.
                viewModelScope.launch {
                    delay(100)
                    enrichCarouselContent()
                }

            } catch (e: Exception) {
                _errorMessage.value = "Error loading content."
                Log.e("HomeViewModel", "Error loading initial content", e)
            } finally {
                _loadingStatus.value = null
                _initialContentReady.value = true

                if (_selectedMenu.value == "live") {
                    initializeLiveTv()
                }
            }
        }
    }

    /**
     * Three collectors, one per type, each replacing its set with the media ids of the emitted
     * favorites.
     */
    private fun collectFavorites() {
        viewModelScope.launch { contentRepository.getFavoritesByType("movie").collect { _movieFavorites.value = it.map { fav -> fav.mediaId }.toSet() } }
        viewModelScope.launch { contentRepository.getFavoritesByType("series").collect { _seriesFavorites.value = it.map { fav -> fav.mediaId }.toSet() } }
        viewModelScope.launch { contentRepository.getFavoritesByType("live").collect { _liveFavorites.value = it.map { fav -> fav.mediaId }.toSet() } }
    }

    /**
     * Each type's history list is replaced on every emission.
     */
    private fun collectHistory() {
        viewModelScope.launch { historyRepository.getHistory("movie").collect { _movieHistory.value = it } }
        viewModelScope.launch { historyRepository.getHistory("series").collect { _seriesHistory.value = it } }
        viewModelScope.launch { historyRepository.getHistory("live").collect { _liveHistory.value = it } }
    }

    internal fun forceHistoryRefresh() {
        val currentMenu = _selectedMenu.value
        _selectedMenu.value = currentMenu
    }

    /**
     * Selecting the current menu does nothing. Otherwise the building flag holds contentState in
     * loading for 250 ms, then the menu changes and the flag clears.
     */
    fun selectMenu(menu: String) {
        if (_selectedMenu.value == menu) return
        viewModelScope.launch {
            _isBuildingRows.value = true
            delay(250)
            _selectedMenu.value = menu
            _isBuildingRows.value = false
        }
    }

    /**
     * Parses yyyy-MM-dd in the default time zone; null or unparsable input gives 0.
     */
    private fun dateStringToTimestamp(dateString: String?): Long {
        if (dateString == null) return 0L
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            format.parse(dateString)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Prefers added, read as seconds and scaled to milliseconds (added = 100 gives 100000), and
     * otherwise falls back to the release date. Items with neither get 0 and sort last in a
     * newest-first order.
     */
    internal fun getTimestamp(item: VodItem): Long {
        item.added?.toLongOrNull()?.let { return it * 1000 }
        return dateStringToTimestamp(item.releaseDate)
    }

    /**
     * Fills the carousel in two passes on the IO dispatcher. The first pass shows up to 15 recent
     * movies and series with backdrops, straight from the local lists. The second fetches each
     * full item in parallel and filters again, so items that gain a backdrop appear. A movie whose
     * full record is missing is dropped, while a series falls back to its list entry.
     */
    internal suspend fun enrichCarouselContent() = withContext(Dispatchers.IO) {
        // INSTANTANEO: Mostramos de inmediato los 15 más recientes de la base local.
        val recentVodItems = contentRepository.getRecentVodItems(15)
        val recentSeriesItems = contentRepository.getRecentSeriesItems(15)
        _recentMovies.value = recentVodItems.filter { !it.backdropPath.isNullOrEmpty() }.map { it.copy(type = "movie") }.take(15)
        _recentSeries.value = recentSeriesItems.filter { !it.backdropPath.isNullOrEmpty() }.map { it.toVodItem() }.take(15)
        // Sorted newest first and then made distinct by streamId, so when a movie and a series
        // share an id only the newer one stays.
        _recentAll.value = (_recentMovies.value + _recentSeries.value).
            sortedByDescending { getTimestamp(it) }.
            distinctBy { it.streamId }.take(15)
        // Pushes the first pass to the carousel before the slower fetches run.
        updateCarouselForMenu()

        // ASINCRÓNICO: Cargar en PARALELO (IO Threads) los elementos completos
        val movieDeferred = recentVodItems.map { item ->
            async { contentRepository.getVodItem(item.streamId)?.copy(type = "movie") }
        }
        val seriesDeferred = recentSeriesItems.map { item ->
            async { contentRepository.getSeriesItem(item.seriesId) ?: item }
        }

        val enrichedMovies = movieDeferred.awaitAll().filterNotNull()
        val enrichedSeries = seriesDeferred.awaitAll().map { it.toVodItem() }

        // UPDATE VISUAL CON LOS BACKDROPS
        _recentMovies.value = enrichedMovies.filter { !it.backdropPath.isNullOrEmpty() }.take(15)
        _recentSeries.value = enrichedSeries.filter { !it.backdropPath.isNullOrEmpty() }.take(15)
        _recentAll.value = (_recentMovies.value + _recentSeries.value).sortedByDescending { getTimestamp(it) }.distinctBy { it.streamId }.take(15)
        updateCarouselForMenu()
    }

    /**
     * The favorites and history menus get an empty carousel.
     */
    internal fun updateCarouselForMenu() {
        _featuredMovies.value = when (_selectedMenu.value) {
            "movie" -> _recentMovies.value
            "series" -> _recentSeries.value
            "live" -> _recentAll.value
            else -> emptyList()
        }
    }

    /**
     * The series id becomes the streamId and lastModified becomes added, so getTimestamp and
     * distinctBy treat series like movies; a null cover gives an empty icon.
     */
    private fun SeriesItem.toVodItem(): VodItem {
        return VodItem(
            streamId = this.seriesId,
            name = this.name,
            streamIcon = this.cover ?: "",
            added = this.lastModified,
            rating = this.rating,
            backdropPath = this.backdropPath,
            cover = this.cover,
            plot = this.plot,
            cast = this.cast,
            director = this.director,
            releaseDate = this.releaseDate,
            genre = this.genre,
            categoryId = this.categoryId,
            type = "series"
        )
    }

    /**
     * A change in the sort setting since the last build drops both caches. With a cache present,
     * only favorite flags are refreshed: an item is copied when its flag differs, and a row only
     * when an item in it changed, so one newly favorited movie produces a single new row object.
     * Without a cache, each category yields up to 150 items, and categories with none are skipped.
     */
    internal suspend fun buildApiContentRows(menu: String, movieFavIds: Set<String>, seriesFavIds: Set<String>, liveFavIds: Set<String>, sortByRecent: Boolean): List<ContentRow> = withContext(Dispatchers.Default) {
        if (cachedSortByRecent != null && cachedSortByRecent != sortByRecent) {
            movieRowsCache = null
            seriesRowsCache = null
        }
        cachedSortByRecent = sortByRecent

        val favIds = when (menu) {
            "movie" -> movieFavIds
            "series" -> seriesFavIds
            else -> emptySet()
        }

        val cachedRows = when (menu) {
            "movie" -> movieRowsCache
            "series" -> seriesRowsCache
            else -> null
        }

        if (cachedRows != null) {
            return@withContext cachedRows.map { row ->
                val newItems = row.items.map { item ->
                    val isFav = favIds.contains(item.id)
                    if (item.isFavorite != isFav) item.copy(isFavorite = isFav) else item
                }
                if (newItems == row.items) row else row.copy(items = newItems)
            }
        }

        val rows = mutableListOf<ContentRow>()
        val categories = contentRepository.getCategories(menu)

        when (menu) {
            "movie" -> {
                for (category in categories) {
                    val vodItems = contentRepository.getVodItemsLimited(category.categoryId, 150)
                    // Movies sort by getTimestamp and series below by lastModified seconds, with
                    // an unparsable value counted as 0; with sorting off the repository order is
                    // kept.
                    val sortedItems = if (sortByRecent) vodItems.sortedByDescending { getTimestamp(it) } else vodItems
                    val contentItems = sortedItems.map { item ->
                        HomeContentItem(
                            id = item.streamId.toString(),
                            title = item.name,
                            imageUrl = item.cover ?: item.streamIcon,
                            type = "movie",
                            rating = item.rating,
                            isFavorite = favIds.contains(item.streamId.toString()),
                            categoryId = category.categoryId
                        )
                    }
                    if (contentItems.isNotEmpty()) {
                        rows.add(ContentRow(category.categoryName.toTitleCase(), contentItems))
                    }
                }
                // The built list is cached for this menu and reused by the next call.
                movieRowsCache = rows
            }
            "series" -> {
                for (category in categories) {
                    val seriesItems = contentRepository.getSeriesItemsLimited(category.categoryId, 150)
                    val sortedItems = if (sortByRecent) seriesItems.sortedByDescending { it.lastModified?.toLongOrNull() ?: 0L } else seriesItems
                    val contentItems = sortedItems.map { item ->
                        HomeContentItem(
                            id = item.seriesId.toString(),
                            title = item.name,
                            imageUrl = item.cover,
                            type = "series",
                            rating = item.rating,
                            isFavorite = favIds.contains(item.seriesId.toString()),
                            categoryId = category.categoryId
                        )
                    }
                    if (contentItems.isNotEmpty()) {
                        rows.add(ContentRow(category.categoryName.toTitleCase(), contentItems))
                    }
                }
                seriesRowsCache = rows
            }
        }
        rows
    }

    /**
     * Rows come in the order live, movies, series, and a type with no resolvable favorites adds no
     * row. Movie and series favorite ids must parse as Int, since they go through toInt.
     */
    internal suspend fun buildFavoriteContentRows(movieFavIds: Set<String>, seriesFavIds: Set<String>, liveFavIds: Set<String>): List<ContentRow> {
        val rows = mutableListOf<ContentRow>()
        buildLiveFavoritesRow(liveFavIds)?.let { rows.add(it) }

        if (movieFavIds.isNotEmpty()) {
            val movieItems = movieFavIds.mapNotNull { favId ->
                contentRepository.getVodItem(favId.toInt())?.let { item ->
                    HomeContentItem(item.streamId.toString(), item.name, item.cover ?: item.streamIcon, "movie", item.rating, true, null, "favorites")
                }
            }
            if (movieItems.isNotEmpty()) {
                rows.add(ContentRow("Peliculas Favoritas", movieItems))
            }
        }

        if (seriesFavIds.isNotEmpty()) {
            val seriesItems = seriesFavIds.mapNotNull { favId ->
                contentRepository.getSeriesItem(favId.toInt())?.let { item ->
                    HomeContentItem(item.seriesId.toString(), item.name, item.cover, "series", item.rating, true, null, "favorites")
                }
            }
            if (seriesItems.isNotEmpty()) {
                rows.add(ContentRow("Series Favoritas", seriesItems))
            }
        }
        return rows
    }

    /**
     * Returns null when there are no favorite ids or when none still resolves to a stream.
     */
    private suspend fun buildLiveFavoritesRow(liveFavIds: Set<String>): ContentRow? {
        if (liveFavIds.isEmpty()) return null
        val liveFavs = liveFavIds.mapNotNull { id ->
            contentRepository.getLiveStream(id)?.let { stream ->
                HomeContentItem(stream.streamId.toString(), stream.name, stream.streamIcon, "live", null, true, null, "favorites")
            }
        }
        return if (liveFavs.isNotEmpty()) ContentRow("Mis Canales Favoritos", liveFavs) else null
    }

    /**
     * Builds rows in the order live, movies, series, dropping history entries whose content no
     * longer exists. Titles and images come from the history entry, while rating and category come
     * from the current record.
     */
    internal suspend fun buildHistoryContentRows(movieHist: List<HistoryItem>, seriesHist: List<HistoryItem>, liveHist: List<HistoryItem>, movieFavIds: Set<String>, seriesFavIds: Set<String>, liveFavIds: Set<String>): List<ContentRow> {
        val rows = mutableListOf<ContentRow>()

        val liveItems = liveHist.mapNotNull { item ->
            contentRepository.getLiveStream(item.id)?.let { stream ->
                HomeContentItem(item.id, item.title, item.imageUrl, "live", null, liveFavIds.contains(item.id), item.seriesId, stream.categoryId)
            }
        }
        if (liveItems.isNotEmpty()) rows.add(ContentRow("TV en Vivo Reciente", liveItems))

        val movieItems = movieHist.mapNotNull { item ->
            contentRepository.getVodItem(item.id.toInt())?.let { vodItem ->
                HomeContentItem(item.id, item.title, item.imageUrl, "movie", vodItem.rating, movieFavIds.contains(item.id), item.seriesId, vodItem.categoryId)
            }
        }
        if (movieItems.isNotEmpty()) rows.add(ContentRow("Películas Vistas Recientemente", movieItems))

        // Series entries need a seriesId; the lookup and the favorite check use that series id,
        // not the entry's own id.
        val seriesItems = seriesHist.mapNotNull { item ->
            item.seriesId?.let { seriesId ->
                contentRepository.getSeriesItem(seriesId)?.let { series ->
                    HomeContentItem(item.id, item.title, item.imageUrl, "series", series.rating, seriesFavIds.contains(seriesId.toString()), seriesId, series.categoryId)
                }
            }
        }
        if (seriesItems.isNotEmpty()) rows.add(ContentRow("Series Vistas Recientemente", seriesItems))
        return rows
    }
}
