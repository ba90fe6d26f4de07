/*
 * Runs a video player screen for live channels, exclusive events, movies, series episodes and
 * karaoke queues. At creation it reads its arguments from SavedStateHandle, picks a player engine
 * for live or on-demand mode, builds the media URL through the repositories and publishes
 * everything the screen shows as StateFlows. One engine listener and a watchdog loop that ticks
 * once a second feed back buffering, position, duration and stall counts, and they reload the
 * stream after errors or stalls. Seeks share one target position and are applied by a delayed job,
 * so quick repeated presses become a single seek. Zapping steps an index through the channel or
 * event list and wraps at both ends, and track choices the user made are applied again whenever
 * the engine reports new tracks.
 */
package com.cyvabex.ui.player

import android.content.Context
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.LoadControl
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.Episode
import com.cyvabex.data.model.ExclusiveEvent
import com.cyvabex.data.model.LiveStream
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.repository.ConfigRepository
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.data.repository.DeviceIdProvider
import com.cyvabex.data.repository.HistoryRepository
import com.cyvabex.ui.player.engine.ExoPlayerEngineImpl
import com.cyvabex.ui.player.engine.PlayerEngineListener
import com.cyvabex.ui.player.engine.VideoPlayerEngine
import com.cyvabex.ui.player.engine.VlcPlayerEngineImpl
import com.cyvabex.ui.player.model.PlayerSettingsState
import com.cyvabex.ui.player.model.TrackUiModel
import com.cyvabex.ui.player.model.VideoResizeMode
import com.cyvabex.util.StreamSniffer
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * The two LoadControl instances are passed unchanged to the ExoPlayer engine. The application
 * context is passed to each engine's initialize call, so an engine never holds an activity.
 */
@OptIn(UnstableApi::class)
@HiltViewModel
class PlayerViewModel @Inject constructor(
    internal val contentRepository: ContentRepository,
    private val deviceIdProvider: DeviceIdProvider,
    internal val configRepository: ConfigRepository,
    private val categoryPreferencesRepository: CategoryPreferencesRepository,
    private val historyRepository: HistoryRepository,
    private val savedStateHandle: SavedStateHandle,
    @ApplicationContext private val context: Context,
    private val httpDataSourceFactory: HttpDataSource.Factory,
    @Named("LiveLoadControl") private val liveLoadControl: LoadControl,
    @Named("VodLoadControl") private val vodLoadControl: LoadControl
) : ViewModel() {

    /**
     * Stays null until initializePlayer runs. It is replaced by a new engine whenever playback
     * switches between live and on-demand mode.
     */
    internal var _playerEngine: VideoPlayerEngine? = null
    /**
     * Throws if read before initializePlayer. Every branch of loadVideo creates the engine before
     * it calls loadMedia. Callbacks and controls use _playerEngine with null checks so they do
     * nothing when no engine exists.
     */
    val playerEngine: VideoPlayerEngine
        get() = _playerEngine ?: throw IllegalArgumentException("Player no ha sido inicializado.")

    /**
     * Read once at construction. A blank id turns off the saved-progress lookup in
     * checkSavedProgress.
     */
    val deviceId: String = deviceIdProvider.getDeviceId()

    private val _videoUrl = MutableStateFlow<String?>(null)
    val videoUrl = _videoUrl.asStateFlow()

    private val _videoTitle = MutableStateFlow<String?>(null)
    val videoTitle = _videoTitle.asStateFlow()

    /**
     * Holds the title, the logo and a visibility flag. It starts hidden and is shown for five
     * seconds by showZappingOverlay.
     */
    private val _zappingInfo = MutableStateFlow(ZappingInfo("", null, false))
    val zappingInfo = _zappingInfo.asStateFlow()

    private val _isBuffering = MutableStateFlow(false)
    val isBuffering = _isBuffering.asStateFlow()

    /**
     * The number of consecutive watchdog ticks counted as stalled. It is published on every tick
     * and returns to 0 when playback moves again or a restart fires.
     */
    private val _stallCounter = MutableStateFlow(0)
    val stallCounter = _stallCounter.asStateFlow()

    /**
     * The tick count at which the watchdog restarts the stream: 6 for live, and the remote-config
     * VOD stall time otherwise.
     */
    private val _maxStallLimit = MutableStateFlow(0)
    val maxStallLimit = _maxStallLimit.asStateFlow()

    private val _watchProgress = MutableStateFlow<WatchProgress?>(null)
    val watchProgress = _watchProgress.asStateFlow()

    /**
     * The resume position found in the saved-progress document. It is reset to 0 on every load and
     * set later by checkSavedProgress.
     */
    private val _startPosition = MutableStateFlow(0L)
    val startPosition = _startPosition.asStateFlow()

    private val _currentPosition = MutableStateFlow(0L)
    val currentPosition = _currentPosition.asStateFlow()

    private val _duration = MutableStateFlow(0L)
    val duration = _duration.asStateFlow()

    private val _episodes = MutableStateFlow<List<Episode>>(emptyList())
    val episodes = _episodes.asStateFlow()

    /**
     * Set to -1 when no episode matched the requested id, and for every non-series item.
     */
    private val _currentEpisodeIndex = MutableStateFlow(-1)
    val currentEpisodeIndex = _currentEpisodeIndex.asStateFlow()

    private val _nextEpisode = MutableStateFlow<Episode?>(null)
    val nextEpisode = _nextEpisode.asStateFlow()

    /**
     * Set by the listener when the engine reports that playback ended. It stays true until the
     * screen calls onPlaybackEndedHandled.
     */
    private val _playbackEnded = MutableStateFlow(false)
    val playbackEnded = _playbackEnded.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying = _isPlaying.asStateFlow()

    private val _seriesPosterUrl = MutableStateFlow<String?>(null)
    val seriesPosterUrl = _seriesPosterUrl.asStateFlow()

    /**
     * The default of 20 is replaced in init with the configured continue-watching limit.
     */
    private val _historyLimit = MutableStateFlow(20L)
    val historyLimit = _historyLimit.asStateFlow()

    private val _isLiveTv = MutableStateFlow(false)
    val isLiveTv = _isLiveTv.asStateFlow()

    internal val _displayError = MutableStateFlow<String?>(null)
    val displayError = _displayError.asStateFlow()

    private val _playerSettingsState = MutableStateFlow(PlayerSettingsState())
    val playerSettingsState = _playerSettingsState.asStateFlow()
    private val _appLogoUrl = MutableStateFlow<String?>(null)
    val appLogoUrl = _appLogoUrl.asStateFlow()

    /**
     * The list that zapping walks through. In exclusive mode it is emptied, and currentIndex then
     * points into exclusiveEventsList.
     */
    var channelList: List<LiveStream> = emptyList()
        private set
    var currentIndex = -1
        private set

    private val db: FirebaseFirestore = Firebase.firestore

    /**
     * Reset to 0 on every load, on every zap and on the first rendered frame, so the limit of
     * three applies to each run of errors and not to the whole session.
     */
    private var retryCount = 0
    private val maxRetries = 3
    private var stallDetectionJob: Job? = null
    private var seekJob: Job? = null
    private var zapJob: Job? = null
    /**
     * Null until the first engine exists, so the first initializePlayer call always creates an
     * engine.
     */
    private var currentModeIsLive: Boolean? = null

    /**
     * The last position at which on-demand playback was seen moving, or the target of the last
     * seek. Retries and stall restarts reload the stream from this position.
     */
    private var lastPositionFallbackForVod = 0L
    
    /**
     * While true, the watchdog neither overwrites the shown position nor counts stalls. It is
     * cleared 2 s after a seek is applied, or as soon as the engine reports that it is not
     * buffering.
     */
    private var isUserSeeking = false
    private var targetSeekPosition = 0L
    /**
     * True from a zap until the first frame renders. A playback error in that window moves on to
     * the next channel in lastZappingDirection instead of retrying.
     */
    private var isZapping = false
    private var lastZappingDirection = 0
    private var preferredAudioTrackId: String? = null
    private var preferredSubtitleTrackId: String? = null
    private var isSubtitleExplicitlyDisabled = false
    /**
     * A guard so that track selections made inside onTracksChanged do not start another round of
     * restoring when the engine calls back again.
     */
    private var isRestoringTracks = false

    private val _isExclusiveMode = MutableStateFlow(false)
    val isExclusiveMode = _isExclusiveMode.asStateFlow()
    /**
     * Parsed from the exclusive-events JSON in remote config. Zapping in exclusive mode walks
     * through this list.
     */
    private var exclusiveEventsList: List<ExclusiveEvent> = emptyList()

    /**
     * Null for movies, series and karaoke, which makes isCurrentChannelFavorite report false.
     */
    internal val _currentStreamId = MutableStateFlow<String?>(null)
    val currentStreamId = _currentStreamId.asStateFlow()

    /**
     * flatMapLatest drops the favorite query of the previous stream each time the id changes.
     * WhileSubscribed(5000) keeps the upstream running for 5 s after the last collector leaves.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val isCurrentChannelFavorite: kotlinx.coroutines.flow.StateFlow<Boolean> = _currentStreamId
        .flatMapLatest { streamId ->
            if (streamId.isNullOrBlank()) {
                kotlinx.coroutines.flow.flowOf(false)
            } else {
                contentRepository.isFavorite(streamId)
            }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = false
        )

    /**
     * The ids of all live-type favorites, as a set, so the channel list can mark favorites by
     * lookup.
     */
    val favoriteChannelIds: kotlinx.coroutines.flow.StateFlow<Set<String>> = contentRepository.getFavoritesByType("live")
        .map { list -> list.map { it.mediaId }.toSet() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptySet()
        )

    /**
     * Builds an engine for the requested mode, or keeps the current one when the mode already
     * matches.
     */
    private fun initializePlayer(isLive: Boolean) {
        if (currentModeIsLive == isLive && _playerEngine != null) return

        // The old engine is released before the new one is created. The watchdog is cancelled here
        // because setupPlayerListener starts a new one bound to the new engine.
        _playerEngine?.release()
        stallDetectionJob?.cancel()

        val engineName = if (isLive) {
            categoryPreferencesRepository.livePlayerEngine
        } else {
            categoryPreferencesRepository.vodPlayerEngine
        }

        // Only the exact preference value "VLC" selects the VLC engine. Any other value, including
        // an empty one, gets the ExoPlayer engine.
        _playerEngine = when (engineName) {
            "VLC" -> VlcPlayerEngineImpl()
            else -> ExoPlayerEngineImpl(httpDataSourceFactory, liveLoadControl, vodLoadControl)
        }
        _playerEngine?.initialize(context, isLive)

        // The mode is recorded only after initialize succeeds. The listener is then attached and
        // the watchdog restarted, so both always follow the current engine.
        currentModeIsLive = isLive
        setupPlayerListener()
    }

    /**
     * Startup runs in this order. The history limit is read synchronously, remote config is
     * fetched in one coroutine, and loadVideo launches its own coroutine. Both coroutines run on
     * viewModelScope.
     */
    init {
        _historyLimit.value = configRepository.getContinueWatchingLimit()
        viewModelScope.launch {
            try {
                configRepository.fetchAndActivate()
            } catch (e: Exception) {
                // If the config fetch fails, the logo is never read and appLogoUrl stays null.
                return@launch
            }
            try {
                val logoUrl = configRepository.getAppLogoUrl()
                if (logoUrl.isNotBlank()) {
                    _appLogoUrl.value = logoUrl
                }
            } catch (e: Exception) {
                // Keep the default logo when the remote value is unavailable
            }
        }
        loadVideo()
    }

    /**
     * Resets all per-item state and loads whatever the saved-state arguments describe.
     * playNextEpisode and playSpecificEpisode change episodeId first and then call this, so every
     * argument is read again.
     */
    private fun loadVideo() {
        retryCount = 0
        _startPosition.value = 0L
        targetSeekPosition = 0L
        _currentPosition.value = 0L
        preferredAudioTrackId = null
        preferredSubtitleTrackId = null
        isSubtitleExplicitlyDisabled = false
        isRestoringTracks = false
        
        viewModelScope.launch {
            // The arguments are checked in this order: karaokeIds, then streamId, then vodId, then
            // seriesId together with episodeId. If none is present, nothing loads.
            val streamId = savedStateHandle.get<String>("streamId")
            val categoryId = savedStateHandle.get<String>("categoryId")
            val vodId = savedStateHandle.get<String>("vodId")
            val seriesId = savedStateHandle.get<Int>("seriesId") ?: -1
            val episodeId = savedStateHandle.get<String>("episodeId")
            val karaokeIds = savedStateHandle.get<String>("karaokeIds")
            // The title passed in the arguments is shown at once. Each branch replaces it later
            // with the name it loads.
            _videoTitle.value = savedStateHandle.get<String>("videoTitle")

            if (karaokeIds != null) {
                initializePlayer(false)
                playKaraokeMode(karaokeIds, episodeId)
            } else if (streamId != null) {
                initializePlayer(true)
                playLiveStream(streamId, categoryId)
            } else if (vodId != null) {
                initializePlayer(false)
                
                _currentStreamId.value = null
                _isLiveTv.value = false
                
                // vodId must be numeric, because toInt throws on any other text. A missing movie
                // leaves the name, the URL and the history entry empty.
                val movie = contentRepository.getVodItem(vodId.toInt())
                _videoTitle.value = movie?.name
                val movieUrl = contentRepository.buildFullVodUrl(movie)
                Log.d("PlayerViewModel", "Loading VOD Item: ${movie?.name} | Extension: ${movie?.containerExtension} | URL: $movieUrl")
                _videoUrl.value = movieUrl
                // When no URL can be built, _videoUrl is set to null and the engine is given
                // nothing to load.
                movieUrl?.let { playerEngine.loadMedia(it) }
                
                _watchProgress.value = WatchProgress(
                    contentId = "movie_$vodId",
                    type = "MOVIE",
                    title = movie?.name ?: "",
                    posterUrl = movie?.streamIcon ?: "",
                    plot = movie?.plot,
                    backdropUrl = movie?.backdropPath?.firstOrNull()
                )
                // The id has the form "movie_<vodId>" and no episode, so only a saved document
                // without an episodeId gives a resume position.
                checkSavedProgress("movie_$vodId", null)
                // Home's recently-watched rows read this history
                movie?.let { viewModelScope.launch { historyRepository.addToHistory(vodId, it.name, it.streamIcon, "movie", null) } }
            } else if (seriesId != -1 && episodeId != null) {
                initializePlayer(false)
                
                _currentStreamId.value = null
                _isLiveTv.value = false
                
                // Episodes from all seasons are joined into one list in the map's own order. Next,
                // previous and index all refer to this flat list.
                val seriesData = contentRepository.getSeriesDetails(seriesId)
                _seriesPosterUrl.value = seriesData?.info?.backdropPath?.firstOrNull()

                val allEpisodes = seriesData?.episodes?.values?.flatten().orEmpty()
                _episodes.value = allEpisodes

                // An unknown episodeId gives index -1. The next episode is then getOrNull(0), the
                // first in the list, and the current episode is null. The title falls back to the
                // series name and no URL is loaded.
                _currentEpisodeIndex.value = allEpisodes.indexOfFirst { it.id == episodeId }
                _nextEpisode.value = allEpisodes.getOrNull(_currentEpisodeIndex.value + 1)

                val currentEpisode = allEpisodes.getOrNull(_currentEpisodeIndex.value)
                _videoTitle.value = currentEpisode?.title ?: seriesData?.info?.name

                val episodeUrl = currentEpisode?.let { contentRepository.buildFullSeriesUrl(it) }
                Log.d("PlayerViewModel", "Loading Series Episode: ${currentEpisode?.title} | Extension: ${currentEpisode?.containerExtension} | URL: $episodeUrl")
                _videoUrl.value = episodeUrl
                // The previous episode played on until here, so its last position is dropped only
                // now, as the new one loads.
                lastPositionFallbackForVod = 0L
                episodeUrl?.let { playerEngine.loadMedia(it) }

                _watchProgress.value = WatchProgress(
                    contentId = "series_$seriesId",
                    type = "SERIES",
                    title = seriesData?.info?.name ?: "",
                    posterUrl = seriesData?.info?.cover ?: "",
                    plot = seriesData?.info?.plot,
                    backdropUrl = seriesData?.info?.backdropPath?.firstOrNull(),
                    episodeId = episodeId,
                    seasonNumber = null,
                    episodeNumber = currentEpisode?.episodeNum?.toIntOrNull(),
                    episodeTitle = currentEpisode?.title
                )
                // The id is shared by the whole series, and the episode id decides whether the
                // saved position applies.
                checkSavedProgress("series_$seriesId", episodeId)
                seriesData?.info?.let { info ->
                    viewModelScope.launch { historyRepository.addToHistory(seriesId.toString(), info.name, info.cover, "series", seriesId) }
                }
            }
        }
    }

    /**
     * Builds a play queue from a comma-separated list of VOD ids. Parts that are not numbers and
     * ids with no item are dropped, so positions in songs and queueEpisodes always line up.
     */
    private suspend fun playKaraokeMode(idsString: String, currentId: String?) {
        _currentStreamId.value = null
        _isLiveTv.value = false
        
        val ids = idsString.split(",").mapNotNull { it.toIntOrNull() }
        val songs = ids.mapNotNull { contentRepository.getVodItem(it) }
        
        if (songs.isEmpty()) {
            _displayError.value = "No se encontraron canciones en la cola."
            return
        }

        // Each song becomes an Episode whose id is its stream id. playNextEpisode and
        // playSpecificEpisode can then store that id as episodeId. Because karaokeIds stays in the
        // saved state, loadVideo returns to this queue.
        val queueEpisodes = songs.mapIndexed { index, song ->
            Episode(
                id = song.streamId.toString(),
                episodeNum = (index + 1).toString(),
                title = song.name ?: "Canción ${index + 1}",
                containerExtension = song.containerExtension,
                info = null,
                customSid = null,
                added = null
            )
        }
        
        _episodes.value = queueEpisodes

        // A missing or unknown current id starts the queue at its first song.
        var startIndex = 0
        if (currentId != null) {
            val foundIndex = queueEpisodes.indexOfFirst { it.id == currentId }
            if (foundIndex != -1) startIndex = foundIndex
        }

        _currentEpisodeIndex.value = startIndex
        _nextEpisode.value = queueEpisodes.getOrNull(startIndex + 1)

        val currentSong = songs[startIndex]
        val songUrl = contentRepository.buildFullVodUrl(currentSong)
        _videoTitle.value = currentSong.name ?: "Karaoke"
        _videoUrl.value = songUrl
        // As for an episode: the previous song's last position is dropped as this one loads.
        lastPositionFallbackForVod = 0L
        songUrl?.let { playerEngine.loadMedia(it) }
        
        _seriesPosterUrl.value = null
    }

    /**
     * Plays either an exclusive event from remote config or a channel from a category list, and
     * sets channelList and currentIndex for zapping.
     */
    private suspend fun playLiveStream(streamId: String, categoryId: String?) {
        _isLiveTv.value = true
        _watchProgress.value = null

        _currentStreamId.value = streamId

        // Ids with the "exclusive_" prefix name an event in the remote-config JSON and not a
        // channel.
        if (streamId.startsWith("exclusive_")) {
            _isExclusiveMode.value = true
            val matchId = streamId.removePrefix("exclusive_")
            try {
                // Config is fetched again here so the event list is current even if the fetch in
                // init has not finished.
                configRepository.fetchAndActivate()
                val jsonString = configRepository.getExclusiveEventsJson()
                if (jsonString.isNotBlank()) {
                    val type = object : TypeToken<List<com.cyvabex.data.model.ExclusiveEvent>>(){}.type
                    val events = com.google.gson.Gson().fromJson<List<com.cyvabex.data.model.ExclusiveEvent>>(jsonString, type)
                    exclusiveEventsList = events
                    if (events.isNotEmpty()) {
                        // An id that matches no event falls back to the first event in the list.
                        val currentEvent = events.find { it.id == matchId } ?: events.first()
                        _videoUrl.value = currentEvent.streamUrl
                        _videoTitle.value = currentEvent.title
                        
                        // _videoUrl keeps the raw event URL while the engine gets the resolved
                        // one. Restarts resolve it again from _videoUrl.
                        currentEvent.streamUrl?.let { 
                            val cleanUrl = StreamSniffer.sniffAndResolveUrl(it)
                            playerEngine.loadMedia(cleanUrl)
                        }
                        
                        _watchProgress.value = WatchProgress(
                            contentId = "exclusive_${currentEvent.id}",
                            type = "LIVE",
                            title = currentEvent.title,
                            posterUrl = currentEvent.logoUrl ?: "",
                            timestamp = System.currentTimeMillis()
                        )
                        // currentIndex now points into the event list. channelList is emptied so
                        // channel zapping and the favorite toggle find nothing.
                        currentIndex = events.indexOf(currentEvent)
                        channelList = emptyList()
                        return
                    }
                }
            } catch (e: Exception) {
                Log.e("PlayerViewModel", "Error fetching exclusive stream URL from Firebase", e)
                _displayError.value = "Error al conectar con el evento exclusivo."
                return
            }
        }

        // Without usable exclusive events, continue with the regular channel list
        _isExclusiveMode.value = false

        // "favorites" loads the favorite channels, and null or "-1" loads every channel. Any other
        // value is treated as a category id.
        channelList = if (categoryId == "favorites") {
            contentRepository.getFavoriteLiveStreams()
        } else {
            if (categoryId == null || categoryId == "-1") {
                contentRepository.getAllLiveStreams()
            } else {
                contentRepository.getLiveStreams(categoryId)
            }
        }
        // Channels are matched by comparing their numeric streamId as a string with the requested
        // id.
        currentIndex = channelList.indexOfFirst { it.streamId.toString() == streamId }

        // With no match, the title, the URL and the progress stay unset and nothing plays.
        // currentIndex stays -1, so the first zap goes to index 0.
        if (currentIndex == -1) {
            Log.e("PlayerViewModel", "Could not find stream with id $streamId in its category '$categoryId'.")
            return
        }

        val currentChannel = channelList[currentIndex]
        _videoTitle.value = currentChannel.name
        // History is written in a separate coroutine, so loading the stream does not wait for it.
        viewModelScope.launch { historyRepository.addToHistory(streamId, currentChannel.name, currentChannel.streamIcon, "live", null) }
        val streamUrl = contentRepository.buildFullLiveUrl(streamId, false)
        
        // Unlike exclusive events, the resolved URL is stored in _videoUrl, so retries reload the
        // resolved address.
        streamUrl?.let {
            val cleanUrl = StreamSniffer.sniffAndResolveUrl(it)
            playerEngine.loadMedia(cleanUrl)
            _videoUrl.value = cleanUrl
        }
        
        _watchProgress.value = WatchProgress(
            contentId = "live_${currentChannel.streamId}",
            type = "LIVE",
            title = currentChannel.name ?: "",
            posterUrl = currentChannel.streamIcon ?: "",
            timestamp = System.currentTimeMillis()
        )
    }

    /**
     * Does nothing when there is no next episode. Otherwise it points the saved state at that
     * episode and reloads.
     */
    fun playNextEpisode() {
        val next = _nextEpisode.value ?: return
        savedStateHandle["episodeId"] = next.id
        loadVideo()
    }

    fun onPlaybackEndedHandled() {
        _playbackEnded.value = false
    }

    /**
     * Buffering is shown at once, before loadVideo's coroutine sets the new URL.
     */
    fun playSpecificEpisode(episodeId: String) {
        savedStateHandle["episodeId"] = episodeId
        _isBuffering.value = true
        loadVideo()
    }

    /**
     * Reads users_by_device/<deviceId>/watch_progress/<contentId> from Firestore. The saved
     * position is used only when the stored episodeId equals the current one. For a movie both are
     * null, so they match. Every other case, and any read error, gives 0.
     */
    private fun checkSavedProgress(contentId: String, currentEpisodeId: String?) {
        if (deviceId.isBlank()) return

        viewModelScope.launch {
            try {
                val docSnapshot = db.collection("users_by_device").document(deviceId)
                    .collection("watch_progress").document(contentId).get().await()

                if (docSnapshot.exists()) {
                    val savedEpisodeId = docSnapshot.getString("episodeId")
                    if (savedEpisodeId == currentEpisodeId) {
                        val position = docSnapshot.getLong("position") ?: 0L
                        _startPosition.value = position
                    } else {
                        _startPosition.value = 0L
                    }
                } else {
                    _startPosition.value = 0L
                }
            } catch (e: Exception) {
                Log.e("PlayerViewModel", "Error checking saved progress", e)
                _startPosition.value = 0L
            }
        }
    }

    /**
     * Connects the engine's callbacks to this model's state. It always runs right after an engine
     * is created, and it starts the watchdog again.
     */
    private fun setupPlayerListener() {
        stallDetectionJob?.cancel()
        _playerEngine?.setListener(object : PlayerEngineListener {
            override fun onVideoSizeChanged(width: Int, height: Int) {}
            // Exclusive events show an error right away with no retries. All other content goes
            // through the retry logic.
            override fun onError(errorTitle: String, errorMessage: String) {
                _isBuffering.value = false
                if (_isExclusiveMode.value) {
                    viewModelScope.launch {
                        Log.e("PlayerViewModel", "Exclusive event playback error: $errorMessage")
                        _displayError.value = "Error al conectar con el evento exclusivo."
                    }
                } else {
                    handleRetryLogic(errorMessage)
                }
            }
            
            override fun onPlaybackStateChanged(isBuffering: Boolean, isPlaying: Boolean, isEnded: Boolean) {
                _isBuffering.value = isBuffering
                _isPlaying.value = isPlaying
                
                // Once the engine stops buffering, a seek is treated as done, so the watchdog
                // tracks the real position again.
                if (!isBuffering) {
                    isUserSeeking = false
                }

                if (isEnded) {
                    _playbackEnded.value = true
                }
            }

            // On the first pass the stored audio and subtitle choices are applied again. If
            // anything was changed, the track lists are not published, because the engine is
            // expected to report tracks again. A report that arrives while the guard is set skips
            // restoring and publishes the lists directly.
            override fun onTracksChanged(audioTracks: List<TrackUiModel>, subtitleTracks: List<TrackUiModel>, isSubtitlesEnabled: Boolean) {
                if (!isRestoringTracks) {
                    isRestoringTracks = true
                    var trackChanged = false

                    if (preferredAudioTrackId != null) {
                        val preferredAudio = audioTracks.find { it.id == preferredAudioTrackId }
                        if (preferredAudio != null && !preferredAudio.isSelected) {
                            _playerEngine?.selectAudioTrack(preferredAudioTrackId!!)
                            trackChanged = true
                        }
                    }

                    if (isSubtitleExplicitlyDisabled) {
                        if (isSubtitlesEnabled && subtitleTracks.isNotEmpty()) {
                            _playerEngine?.disableSubtitles()
                            trackChanged = true
                        }
                    } else if (preferredSubtitleTrackId != null) {
                        val preferredSubtitle = subtitleTracks.find { it.id == preferredSubtitleTrackId }
                        if (preferredSubtitle != null && !preferredSubtitle.isSelected) {
                            _playerEngine?.selectSubtitleTrack(preferredSubtitleTrackId!!)
                            trackChanged = true
                        }
                    }

                    isRestoringTracks = false
                    // The updated lists are published by the next onTracksChanged that the
                    // selection causes.
                    if (trackChanged) return
                }

                _playerSettingsState.update {
                    it.copy(
                        audioTracks = audioTracks,
                        subtitleTracks = subtitleTracks,
                        isSubtitlesEnabled = isSubtitlesEnabled
                    )
                }
            }

            // The first frame ends a zap, resets the retry budget and clears any error on screen.
            override fun onRenderedFirstFrame() {
                isZapping = false
                retryCount = 0
                _displayError.value = null
            }
        })
        
        startStallDetector()
    }

    /**
     * While zapping live channels, an error skips to the next channel. Otherwise the stream
     * reloads after 2 s, up to maxRetries times. For example, the first three errors each cause a
     * reload and the fourth shows the error message. Live streams reload from the live edge, and
     * on-demand media from lastPositionFallbackForVod.
     */
    internal fun handleRetryLogic(errorMessage: String) {
        val url = _videoUrl.value
        Log.e("PlayerViewModel", "Player Error: $errorMessage. Retrying ($retryCount/$maxRetries)...")

        if (_isLiveTv.value && isZapping) {
            zappingChannel(lastZappingDirection)
        } else if (retryCount < maxRetries) {
            retryCount++
            viewModelScope.launch {
                delay(2000)
                _isBuffering.value = true
                if (_isLiveTv.value) {
                    url?.let { _playerEngine?.loadMedia(it) }
                } else {
                    url?.let { _playerEngine?.loadMedia(it, lastPositionFallbackForVod) }
                }
            }
        } else {
            _displayError.value = "Error de reproducción. Intente más tarde."
        }
    }

    /**
     * Does nothing until an engine exists. The engine's own playing state decides the toggle.
     */
    fun togglePlayPause() {
        val player = _playerEngine ?: return
        if (player.isPlaying()) {
            player.pause()
        } else {
            player.play()
        }
    }

    /**
     * Moves 10 s forward, added to any target still pending.
     */
    fun seekForward() {
        executeDebouncedSeek(10000)
    }

    fun seekBackward() {
        executeDebouncedSeek(-10000)
    }

    /**
     * A duration of 0 or less means the length is unknown, so only the lower bound applies. For
     * example, 90000 with a duration of 60000 becomes 60000.
     */
    fun seekTo(position: Long) {
        val player = _playerEngine ?: return
        
        isUserSeeking = true
        val durationMs = if (player.getDuration() > 0) player.getDuration() else Long.MAX_VALUE
        val targetPos = position.coerceIn(0L, durationMs)
        
        targetSeekPosition = targetPos
        _currentPosition.value = targetPos
        lastPositionFallbackForVod = targetSeekPosition
        scheduleRealSeek()
    }

    /**
     * The first press in a burst starts from the engine's real position. Later presses, while
     * isUserSeeking is still set, add to the pending target. For example, three forward presses at
     * 30000 give one seek to 60000.
     */
    private fun executeDebouncedSeek(offsetMs: Long) {
        val player = _playerEngine ?: return
        
        if (!isUserSeeking) {
            targetSeekPosition = player.getCurrentPosition()
        }
        
        isUserSeeking = true
        
        val durationMs = if (player.getDuration() > 0) player.getDuration() else Long.MAX_VALUE
        targetSeekPosition = (targetSeekPosition + offsetMs).coerceIn(0, durationMs)
        
        _currentPosition.value = targetSeekPosition
        lastPositionFallbackForVod = targetSeekPosition
        scheduleRealSeek()
    }

    /**
     * Each call cancels the pending job, so only the last target is applied, 500 ms after the last
     * press. isUserSeeking stays set for 2 s more so the watchdog does not show a stale position.
     */
    private fun scheduleRealSeek() {
        seekJob?.cancel()
        seekJob = viewModelScope.launch {
            delay(500)
            _playerEngine?.seekTo(targetSeekPosition)
            delay(2000)
            isUserSeeking = false
        }
    }

    /**
     * Runs once a second on the main thread for as long as this engine's listener is attached.
     */
    private fun startStallDetector() {
        stallDetectionJob = viewModelScope.launch(Dispatchers.Main) {
            var lastPosition: Long = -1
            var stallCount = 0

            while (isActive) {
                delay(1000)
                
                // Exclusive events skip the whole tick: no position, duration or stall checks.
                if (_isExclusiveMode.value) {
                    continue
                }

                val player = _playerEngine ?: continue

                try {
                    val isPlaying = player.isPlaying()
                    val currentPosition = player.getCurrentPosition()
                    val isLiveTv = _isLiveTv.value 

                    val playerDuration = player.getDuration()
                    if (playerDuration > 0) {
                        _duration.value = playerDuration
                    }

                    // For example, with targetSeekPosition at 300000, a reported position of 500
                    // is ignored, while a reported 1500 is shown.
                    if (!isUserSeeking) {
                        // Skip near-zero positions reported while a far seek is still settling
                        if (targetSeekPosition > 2000L && currentPosition < 1000L) {
                        } else {
                            _currentPosition.value = currentPosition
                        }
                    }

                    // The VOD limit is read again on every tick, so a new config value applies
                    // without restarting the loop. At one tick per second, the limit of 6 for live
                    // means about six seconds.
                    val stallLimit = configRepository.getVodStallTime().toInt()
                    val maxStall = if (isLiveTv) {
                        6
                    } else {
                        stallLimit
                    }
                    _maxStallLimit.value = maxStall

                    // Only positions seen while actually playing, above 0 and outside a seek,
                    // become the fallback for reloads.
                    if (!isLiveTv && isPlaying && currentPosition > 0 && !isUserSeeking) {
                        lastPositionFallbackForVod = currentPosition
                    }

                    // A tick counts as stalled while buffering, or while playing with a position
                    // that has not changed since the last tick. For example, six buffering ticks
                    // in a row on live reach the limit of 6.
                    val isStalled = !isUserSeeking && (_isBuffering.value || (isPlaying && currentPosition == lastPosition && currentPosition > 0))

                    if (isStalled) {
                        stallCount++
                    } else {
                        stallCount = 0
                    }

                    _stallCounter.value = stallCount

                    // Live and on-demand both reload here. On-demand resumes from
                    // lastPositionFallbackForVod. The counter is reset so the next restart needs a
                    // full run of stalled ticks.
                    if (stallCount >= maxStall) {
                        if (isLiveTv) {
                            restartCurrentStream()
                        } else {
                            Log.d("StallDetector", "Stall detected in VOD. Forcing stream restart to recover seek position: $lastPositionFallbackForVod")
                            restartCurrentStream()
                        }
                        stallCount = 0
                    }

                    // This tick's position is kept so the next tick can tell whether playback
                    // moved.
                    lastPosition = currentPosition
                } catch (e: Exception) {
                    Log.e("StallDetector", "CRITICAL ERROR in watchdog loop", e)
                }
            }
        }
    }

    /**
     * Does nothing without a URL. For live, a trailing ".m3u8" is removed and the address is
     * resolved again before loading. For on-demand, the stored URL is reloaded at the fallback
     * position.
     */
    private fun restartCurrentStream() {
        val url = _videoUrl.value ?: return
        _isBuffering.value = true
        _playerEngine?.stop()

        if (_isLiveTv.value) {
            val cleanUrl = url.removeSuffix(".m3u8")
            viewModelScope.launch {
                val resolvedUrl = StreamSniffer.sniffAndResolveUrl(cleanUrl)
                _playerEngine?.loadMedia(resolvedUrl)
            }
        } else {
            _playerEngine?.loadMedia(url, lastPositionFallbackForVod)
        }
    }

    /**
     * The watchdog is cancelled before the engine is released, so no tick reaches a released
     * engine.
     */
    override fun onCleared() {
        super.onCleared()
        stallDetectionJob?.cancel()
        _playerEngine?.release()
    }


    /**
     * Flips the overlay's visibility without changing any other setting.
     */
    fun toggleSettingsOverlay() {
        _playerSettingsState.update { it.copy(showSettingsOverlay = !it.showSettingsOverlay) }
    }

    fun hideSettingsOverlay() {
        _playerSettingsState.update { it.copy(showSettingsOverlay = false) }
    }

    /**
     * Cycles FIT, then FILL, then ZOOM, then back to FIT. The state and the engine are updated
     * together.
     */
    fun cycleResizeMode() {
        val current = _playerSettingsState.value.resizeMode
        val next = when (current) {
            VideoResizeMode.FIT -> VideoResizeMode.FILL
            VideoResizeMode.FILL -> VideoResizeMode.ZOOM
            VideoResizeMode.ZOOM -> VideoResizeMode.FIT
        }
        _playerSettingsState.update { it.copy(resizeMode = next) }
        _playerEngine?.setResizeMode(next)
    }

    /**
     * The choice is stored so that onTracksChanged applies it again when a new stream reports its
     * tracks.
     */
    fun selectAudioTrack(trackId: String) {
        preferredAudioTrackId = trackId
        _playerEngine?.selectAudioTrack(trackId)
    }

    /**
     * A null id means the user turned subtitles off. This is remembered so they stay off on later
     * streams instead of returning to a preferred track.
     */
    fun selectSubtitleTrack(trackId: String?) {
        if (trackId == null) {
            preferredSubtitleTrackId = null
            isSubtitleExplicitlyDisabled = true
            _playerEngine?.disableSubtitles()
        } else {
            preferredSubtitleTrackId = trackId
            isSubtitleExplicitlyDisabled = false
            _playerEngine?.selectSubtitleTrack(trackId)
        }
    }

    /**
     * Moves through the event or channel list with wraparound. For example, with 10 channels,
     * index 9 plus 1 gives (9+1+10)%10 = 0, and index 0 minus 1 gives 9. An empty list changes
     * nothing except clearing the error and showing buffering.
     */
    fun zappingChannel(direction: Int) {
        _displayError.value = null
        _isBuffering.value = true
        retryCount = 0
        targetSeekPosition = 0L
        _currentPosition.value = 0L

        // Exclusive zapping reloads from the event list without fetching config again.
        if (_isExclusiveMode.value) {
            if (exclusiveEventsList.isNotEmpty()) {
                isZapping = true
                lastZappingDirection = direction
                currentIndex = (currentIndex + direction + exclusiveEventsList.size) % exclusiveEventsList.size
                
                val nextEvent = exclusiveEventsList[currentIndex]
                _currentStreamId.value = "exclusive_${nextEvent.id}"
                _videoTitle.value = nextEvent.title
                // As in playLiveStream, the raw event URL is kept while the engine gets the
                // resolved one.
                _videoUrl.value = nextEvent.streamUrl

                nextEvent.streamUrl?.let { url ->
                    zapJob?.cancel()
                    zapJob = viewModelScope.launch {
                        val resolvedUrl = StreamSniffer.sniffAndResolveUrl(url)
                        playerEngine.loadMedia(resolvedUrl)
                    }
                }
                
                // The overlay and the progress entry change right away, before the stream finishes
                // loading.
                showZappingOverlay(nextEvent.title, nextEvent.logoUrl)
                
                _watchProgress.value = WatchProgress(
                    contentId = "exclusive_${nextEvent.id}",
                    type = "LIVE",
                    title = nextEvent.title,
                    posterUrl = nextEvent.logoUrl ?: "",
                    timestamp = System.currentTimeMillis()
                )
            }
        } else {
            if (channelList.isNotEmpty()) {
                isZapping = true
                lastZappingDirection = direction
                currentIndex = (currentIndex + direction + channelList.size) % channelList.size
                val nextChannel = channelList[currentIndex]
                
                _currentStreamId.value = nextChannel.streamId.toString()
                _videoTitle.value = nextChannel.name

                // The URL is built and resolved asynchronously. _videoUrl changes only once
                // resolution finishes. A newer zap cancels this one, so a slower resolution never
                // loads a channel already left.
                zapJob?.cancel()
                zapJob = viewModelScope.launch {
                    val streamUrl = contentRepository.buildFullLiveUrl(nextChannel.streamId.toString(), false)
                    streamUrl?.let {
                        val cleanUrl = StreamSniffer.sniffAndResolveUrl(it)
                        playerEngine.loadMedia(cleanUrl)
                        _videoUrl.value = cleanUrl
                    }
                }
                
                showZappingOverlay(nextChannel.name, nextChannel.streamIcon)
                
                _watchProgress.value = WatchProgress(
                    contentId = "live_${nextChannel.streamId}",
                    type = "LIVE",
                    title = nextChannel.name ?: "",
                    posterUrl = nextChannel.streamIcon ?: "",
                    timestamp = System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * Loads the chosen channel through the same path as a normal start, so channelList is rebuilt
     * from that channel's category.
     */
    fun selectChannel(channel: LiveStream) {
        viewModelScope.launch { 
            playLiveStream(channel.streamId.toString(), channel.categoryId) 
        }
    }

    /**
     * Each call starts its own coroutine that shows the overlay and hides it after 5 s.
     */
    private fun showZappingOverlay(title: String?, logo: String?) {
        viewModelScope.launch {
            _zappingInfo.value = ZappingInfo(title.orEmpty(), logo, true)
            delay(5000)
            _zappingInfo.value = _zappingInfo.value.copy(isVisible = false)
        }
    }

    /**
     * Follows the same path as a non-exclusive engine error: buffering is cleared and the retry
     * logic decides what comes next.
     */
    fun handlePlayerError(error: String) {
        _isBuffering.value = false
        handleRetryLogic(error)
    }

    /**
     * Ignored in exclusive mode, outside live TV, or when currentIndex does not point into
     * channelList. A channel with no name is saved under a fallback title.
     */
    fun toggleFavoriteCurrentChannel() {
        if (_isExclusiveMode.value) return
        viewModelScope.launch {
            if (!_isLiveTv.value || currentIndex < 0 || currentIndex >= channelList.size) return@launch
            val channel = channelList[currentIndex]
            val streamId = channel.streamId.toString()
            val title = channel.name ?: "Canal Desconocido"
            contentRepository.toggleFavorite(streamId, title, "live")
        }
    }

    /**
     * Toggles any given channel regardless of what is playing, with the same fallback title.
     */
    fun toggleFavorite(channel: LiveStream) {
        viewModelScope.launch {
            val streamId = channel.streamId.toString()
            val title = channel.name ?: "Canal Desconocido"
            contentRepository.toggleFavorite(streamId, title, "live")
        }
    }

    /**
     * Returns the live categories for the channel picker.
     */
    suspend fun getChannelCategories(): List<Category> {
        return contentRepository.getCategories("live")
    }

    /**
     * Returns every live channel in all categories.
     */
    suspend fun getAllLiveChannels(): List<LiveStream> {
        return contentRepository.getAllLiveStreams()
    }
}
