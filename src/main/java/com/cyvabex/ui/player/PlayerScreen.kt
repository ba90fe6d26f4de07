/*
 * Builds a full-screen video player in Compose that follows the view model's flows and draws the
 * engine's video surface. Depending on the engine type, that surface is a Media3 PlayerView or a
 * LibVLC layout. On top of it the screen stacks a focusable key-capturing box, the VOD controls,
 * the channel list, settings, error, next-episode, loader and toast layers; later children of the
 * root Box draw above earlier ones. Control visibility, overlay flags and channel lists live in
 * MutableState holders that are handed, as objects, to PlayerKeyHandler and ChannelOverlayContent,
 * so those helpers and this screen read and write the same values. Side effects keep the screen on
 * while playing, hide idle controls, pause on lifecycle stops, turn end of playback into a
 * next-episode countdown or a pop, seek to a resume point, and give focus back to the key box.
 */
package com.cyvabex.ui.player

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import com.cyvabex.ui.player.engine.ExoPlayerEngineImpl
import com.cyvabex.ui.theme.BrandAccent
import org.videolan.libvlc.util.VLCVideoLayout

@Composable
fun PlayerScreen(
    navController: NavController,
    onPlayerViewAvailable: (PlayerView) -> Unit,
    viewModel: PlayerViewModel = hiltViewModel()
) {
    val videoUrl by viewModel.videoUrl.collectAsState()
    val videoTitle by viewModel.videoTitle.collectAsState()
    val isLiveTv by viewModel.isLiveTv.collectAsState()
    val favoriteChannelIds by viewModel.favoriteChannelIds.collectAsState()
    val currentStreamId by viewModel.currentStreamId.collectAsState()
    val appLogoUrl by viewModel.appLogoUrl.collectAsState()
    val currentPosition by viewModel.currentPosition.collectAsState()
    val duration by viewModel.duration.collectAsState()
    val isPlaying by viewModel.isPlaying.collectAsState()

    // Held as MutableState objects rather than plain delegates so the same holders can be passed
    // to the key handler; the delegated vars below are the local read/write view of them.
    val controllerVisibleState = remember { mutableStateOf(false) }
    var isControllerVisible by controllerVisibleState
    val lastInteractionState = remember { mutableStateOf(System.currentTimeMillis()) }
    var lastInteractionTime by lastInteractionState

    // Shows the controls and restarts the auto-hide timer
    fun markInteraction() {
        isControllerVisible = true
        lastInteractionTime = System.currentTimeMillis()
    }

    val context = LocalContext.current
    // Null when the context is not a ComponentActivity; every window-flag call below is then
    // skipped.
    val activity = context as? ComponentActivity
    // Re-runs on each isPlaying change, so the keep-screen-on flag follows play and pause; the
    // DisposableEffect below clears it once more when the screen leaves composition.
    LaunchedEffect(isPlaying) {
        if (isPlaying) {
            activity?.window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
    DisposableEffect(Unit) {
        onDispose { activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    // Keyed on both values, so each interaction cancels the running delay and starts a new one.
    // Example: controls shown at t=0 and touched at t=3 s restarts the wait, hiding them at t=8 s.
    // The elapsed-time check lets only a full five quiet seconds clear them.
    LaunchedEffect(isControllerVisible, lastInteractionTime) {
        if (isControllerVisible) {
            kotlinx.coroutines.delay(5000)
            if (System.currentTimeMillis() - lastInteractionTime >= 5000) {
                isControllerVisible = false
            }
        }
    }
    val isCurrentChannelFavorite by viewModel.isCurrentChannelFavorite.collectAsState()
    val zappingInfo by viewModel.zappingInfo.collectAsState()
    val isBuffering by viewModel.isBuffering.collectAsState()
    val displayError by viewModel.displayError.collectAsState()
    val stallCounter by viewModel.stallCounter.collectAsState()
    val maxStallLimit by viewModel.maxStallLimit.collectAsState()
    val showChannelOverlayState = remember { mutableStateOf(false) }
    var showChannelOverlay by showChannelOverlayState
    val toastMessageState = remember { mutableStateOf<String?>(null) }
    var toastMessage by toastMessageState
    val watchProgress by viewModel.watchProgress.collectAsState()
    val startPosition by viewModel.startPosition.collectAsState()
    val nextEpisode by viewModel.nextEpisode.collectAsState()
    val seriesPosterUrl by viewModel.seriesPosterUrl.collectAsState()
    val historyLimit by viewModel.historyLimit.collectAsState()
    // Drives the next-episode overlay; countdownSeconds is reset to 10 each time the overlay is
    // opened.
    var showNextOverlay by remember { mutableStateOf(false) }
    var countdownSeconds by remember { mutableStateOf(10) }

    // Datos del overlay de canales
    val categories = remember { mutableStateOf<List<Category>>(emptyList()) }
    val channels = remember { mutableStateOf<List<LiveStream>>(emptyList()) }

    val playerSettingsState by viewModel.playerSettingsState.collectAsState()

    val episodes by viewModel.episodes.collectAsState()
    val currentEpisodeIndex by viewModel.currentEpisodeIndex.collectAsState()
    val playbackEnded by viewModel.playbackEnded.collectAsState()

    // --- FOCUS REQUESTERS ---
    val playerViewFocusRequester = remember { FocusRequester() }
    val progressBarFocusRequester = remember { FocusRequester() }
    // Filled in by the PlayerView factory below.
    val playerView = remember { mutableStateOf<PlayerView?>(null) }

    val interactionSource = remember { MutableInteractionSource() }
    val coroutineScope = rememberCoroutineScope()

    // Captured once per composition; the lifecycle effect below is keyed on it, so a different
    // engine object re-registers the observer.
    val playerEngine = viewModel.playerEngine
    // Control de tecla Atrás
    if (showChannelOverlay) BackHandler { showChannelOverlay = false }
    // Back during the next-episode countdown cancels it, because the countdown effect is keyed on
    // showNextOverlay, and then leaves the screen.
    if (showNextOverlay) BackHandler { 
        showNextOverlay = false
        navController.popBackStack() 
    }
    // On VOD, while the controls are shown, the first Back only hides them.
    if (!isLiveTv) BackHandler(enabled = isControllerVisible) {
        isControllerVisible = false
    }

    // Exclusive content: on back, ask the previous screen to reopen the exclusive modal
    val isExclusiveContent = currentStreamId?.startsWith("exclusive_") == true
    // Enabled only while the controls are hidden, so on VOD the handler above takes the first
    // Back; a null stream id never counts as exclusive. The flag is written to the previous
    // entry's saved state before popping, so that screen can read it when it returns.
    BackHandler(enabled = isExclusiveContent && !isControllerVisible) {
        navController.previousBackStackEntry?.savedStateHandle?.set("reopen_exclusive_modal", true)
        navController.popBackStack()
    }

    // Remote keys: centre opens the channel list (long press toggles the favourite), Up/Down
    // zap on live TV; on VOD the first press shows the controls.
    val keyHandler = PlayerKeyHandler(
        viewModel, isExclusiveContent, coroutineScope, showChannelOverlayState,
        rememberUpdatedState(playerSettingsState), rememberUpdatedState(displayError), rememberUpdatedState(isLiveTv),
        controllerVisibleState, lastInteractionState, remember { mutableStateOf(false) },
        rememberUpdatedState(isCurrentChannelFavorite), toastMessageState, categories, channels
    )
    val channelOverlayContent = ChannelOverlayContent(
        categories, channels, rememberUpdatedState(currentStreamId), rememberUpdatedState(favoriteChannelIds),
        rememberUpdatedState(appLogoUrl.orEmpty()), viewModel, showChannelOverlayState, toastMessageState
    )

    // --- LIFECYCLE ---
    val lifecycleOwner = LocalLifecycleOwner.current

    // ON_PAUSE and ON_STOP both pause the engine. ON_RESUME restarts it only when a video URL is
    // set; the URL is the value captured when this effect last started.
    DisposableEffect(lifecycleOwner, playerEngine) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    playerEngine.pause()
                }
                Lifecycle.Event.ON_STOP -> {
                    playerEngine.pause()
                }
                Lifecycle.Event.ON_RESUME -> {
                    if (videoUrl != null) playerEngine.play()
                }
                else -> {}
            }
        }

        // Removed in onDispose so that no observer outlives the screen or the engine it captured.
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // --- AUTO-CLOSE / NEXT EPISODE LOGIC ---
    LaunchedEffect(playbackEnded) {
        // Three cases: a series with a following episode starts the 10-second countdown, a series
        // at its last episode pops, and content without episodes pops unless it is live TV. In
        // each case the end is reported back to the view model afterwards.
        if (playbackEnded) {
            if (episodes.isNotEmpty()) {
                if (nextEpisode != null) {
                    countdownSeconds = 10
                    showNextOverlay = true
                } else {
                    navController.popBackStack()
                }
            } else {
                if (!isLiveTv) navController.popBackStack()
            }
            viewModel.onPlaybackEndedHandled()
        }
    }

    // --- COUNTDOWN TIMER ---
    LaunchedEffect(showNextOverlay) {
        if (showNextOverlay) {
            // Ten one-second ticks from 10 to 0. If Back clears showNextOverlay, the key change
            // cancels this coroutine mid-loop; the check after the loop covers the flag being
            // cleared between the last tick and the call.
            while (countdownSeconds > 0) {
                kotlinx.coroutines.delay(1000)
                countdownSeconds--
            }
            if (showNextOverlay) { // Si sigue visible (no cancelado)
                viewModel.playNextEpisode()
                showNextOverlay = false
            }
        }
    }

    // --- EXCLUSIVE MODE OBSERVER ---
    val isExclusiveMode by viewModel.isExclusiveMode.collectAsState()

    // --- START POSITION EFFECT ---
    // Seek after video loads to resume position
    LaunchedEffect(startPosition) {
        // A zero or negative start position means there is nothing to resume, so neither the seek
        // nor the toast runs.
        if (startPosition > 0) {
            viewModel.playerEngine.seekTo(startPosition)
            android.widget.Toast.makeText(context, "Reanudando...", android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    // Initial Focus Logic
    LaunchedEffect(showChannelOverlay, playerSettingsState.showSettingsOverlay, isControllerVisible, displayError) {
        // Whenever no overlay, control bar or error screen holds focus, the ghost box gets it back,
        // so D-pad keys reach its onPreviewKeyEvent.
        if (!showChannelOverlay && !playerSettingsState.showSettingsOverlay && !isControllerVisible && displayError == null) {
            // Runs again whenever one of the four keys changes, so closing an overlay, hiding the
            // controls or clearing an error hands focus back.
            playerViewFocusRequester.requestFocus()
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // 1. El Reproductor Real (Media3 / LibVLC)
        val engine = viewModel.playerEngine
        // Only these two engine types get a video surface; any other engine renders no video view.
        when (engine) {
            is com.cyvabex.ui.player.engine.ExoPlayerEngineImpl -> {
                AndroidView(
                    factory = { ctx ->
                        PlayerView(ctx).apply {
                            // The factory runs once per view, so the player, playerView state and
                            // onPlayerViewAvailable callback are set once; the update block
                            // re-applies the resize mode whenever the settings state changes.
                            player = engine.getUnderlyingPlayer() as ExoPlayer
                            setBackgroundColor(android.graphics.Color.TRANSPARENT)
                            setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
                            // Keeps the last frame on screen when the player is reset; together
                            // with the transparent shutter, this avoids a black flash between
                            // streams.
                            setKeepContentOnPlayerReset(true)
                            useController = false // Handled by Compose
                            playerView.value = this
                            onPlayerViewAvailable(this)
                        }
                    },
                    update = { view ->
                        view.resizeMode = playerSettingsState.resizeMode.mode
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
            is com.cyvabex.ui.player.engine.VlcPlayerEngineImpl -> {
                 AndroidView(
                    factory = { ctx ->
                        VLCVideoLayout(ctx).apply {
                            // Attached without subtitles and without a texture view. The same
                            // player is detached in onRelease, when the layout leaves composition.
                            val mediaPlayer = engine.getUnderlyingPlayer() as? org.videolan.libvlc.MediaPlayer
                            mediaPlayer?.attachViews(this, null, false, false)
                        }
                    },
                    onRelease = { view ->
                         val mediaPlayer = engine.getUnderlyingPlayer() as? org.videolan.libvlc.MediaPlayer
                         mediaPlayer?.detachViews()
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
        
        // Ghost Controller for Focus (The Active Receiver for DPAD)
        var ghostState by remember { mutableStateOf(false) }
        
        // The invisible full-screen box that holds focus for D-pad input. Because it is focusable
        // with an indication of null, it shows no focus highlight.
        Box(modifier = Modifier
            .fillMaxSize()
            .focusRequester(playerViewFocusRequester)
            .focusable(true, interactionSource)
            .indication(interactionSource, null)
            .onFocusChanged { 
                if (it.isFocused) {
                    android.util.Log.d("PLAYER_DEBUG", "✅ GHOST CONTROLLER HAS FOCUS")
                } else {
                    android.util.Log.d("PLAYER_DEBUG", "❌ GHOST CONTROLLER LOST FOCUS")
                }
            }
            .onPreviewKeyEvent(keyHandler)
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type == KeyEventType.KeyDown) {
                    when (keyEvent.key) {
                        Key.DirectionCenter, Key.Enter -> {
                            viewModel.togglePlayPause()
                            true
                        }
                        // On live TV, Left and Right return false so the event stays unhandled
                        // here; on VOD they seek.
                        Key.DirectionRight -> {
                            if (!isLiveTv) {
                                viewModel.seekForward()
                                true
                            } else {
                                false
                            }
                        }
                        Key.DirectionLeft -> {
                            if (!isLiveTv) {
                                viewModel.seekBackward()
                                true
                            } else {
                                false
                            }
                        }
                        
                        // --- MENU / ZAPPING KEYS ---
                        Key.Menu -> {
                            if (isLiveTv) viewModel.zappingChannel(-1)
                            true
                        }
                        Key.DirectionDown -> {
                             if (isLiveTv) viewModel.zappingChannel(1)
                             true
                        }
                        Key.DirectionUp -> {
                             if (isLiveTv) viewModel.zappingChannel(-1)
                             true
                        }
                        Key.MediaPlayPause -> {
                            viewModel.togglePlayPause()
                            true
                        }
                        // Media seek keys are consumed on live TV as well, but seek only on VOD.
                        Key.MediaFastForward -> {
                            if (!isLiveTv) viewModel.seekForward()
                            true
                        }
                        Key.MediaRewind -> {
                            if (!isLiveTv) viewModel.seekBackward()
                            true
                        }
                        // Back is left to the BackHandlers
                        Key.Back -> false
                        else -> false
                    }
                } else {
                    false
                }
            }
        )

        // Zapping overlay (visual only)
        ZappingOverlay(zappingInfo)

        // 2. CONTROLES MODERNOS
        if (!isLiveTv) {
            // Shown only for VOD. Any interaction with the controls goes through markInteraction,
            // which restarts the five-second auto-hide.
            com.cyvabex.ui.player.components.CustomPlayerControls(
                isVisible = isControllerVisible,
                videoTitle = videoTitle ?: "",
                isPlaying = isPlaying,
                currentPosition = currentPosition,
                duration = duration,
                onPlayPause = { viewModel.togglePlayPause() },
                onForward = { viewModel.seekForward() },
                onBackward = { viewModel.seekBackward() },
                onSeek = { viewModel.seekTo(it) },
                onSettings = { viewModel.toggleSettingsOverlay() },
                onInteraction = { markInteraction() }
            )
        }

        // Channel list overlay
        AnimatedVisibility(visible = showChannelOverlay) {
            with(channelOverlayContent) { Content() }
        }
            
        // 3. OVERLAYS EXISTENTES
        com.cyvabex.ui.player.components.PlayerSettingsOverlay(
            isVisible = playerSettingsState.showSettingsOverlay,
            onDismiss = {
                viewModel.hideSettingsOverlay()
                markInteraction()
            },
            audioTracks = playerSettingsState.audioTracks,
            subtitleTracks = playerSettingsState.subtitleTracks,
            currentResizeMode = playerSettingsState.resizeMode,
            onResizeModeChanged = { viewModel.cycleResizeMode() },
            onAudioTrackSelected = { viewModel.selectAudioTrack(it) },
            // "Automático" comes as an empty id: no track, subtitles off
            onSubtitleTrackSelected = { viewModel.selectSubtitleTrack(it.ifEmpty { null }) },
            episodes = episodes,
            currentEpisodeIndex = currentEpisodeIndex,
            onEpisodeSelected = { viewModel.playSpecificEpisode(it) }
        )
        
         if (displayError != null) {
            // Live TV gets a full error screen with retry, back and next-channel actions. VOD is
            // handled by the branch below, which shows a long toast and leaves the screen once per
            // distinct error value.
            if (isLiveTv) {
                PlayerErrorScreen(
                    errorMsg = displayError!!,
                    onRetry = {
                        val currentEngine = viewModel.playerEngine
                        if (currentEngine is ExoPlayerEngineImpl) {
                            (currentEngine.getUnderlyingPlayer() as ExoPlayer).prepare()
                        }
                        currentEngine.play()
                    },
                    onBack = { navController.popBackStack() },
                    showActions = true,
                    hasNextChannel = true,
                    onNextChannel = { viewModel.zappingChannel(1) }
                )
            } else {
                 // VOD ERROR HANDLING: Show Toast and Go Back
                 androidx.compose.runtime.LaunchedEffect(displayError) {
                     android.widget.Toast.makeText(context, "Contenido temporalmente no disponible", android.widget.Toast.LENGTH_LONG).show()
                     navController.popBackStack()
                 }
            }
        }
        
        if (showNextOverlay) {
            // Nothing is drawn if the overlay flag is set but no next episode exists. The title is
            // number then title, for example episode 3 titled "Pilot" shows as "3. Pilot".
            nextEpisode?.let { episode ->
                NextEpisodeOverlay(
                    nextEpisodeTitle = "${episode.episodeNum}. ${episode.title}",
                    seriesPosterUrl = seriesPosterUrl ?: "",
                    countdownSeconds = countdownSeconds
                )
            }
        }

        // Read from the view model once and then kept across recompositions.
        val deviceId by remember { mutableStateOf(viewModel.deviceId) }
        // Receives the live engine along with the progress data, device id and history limit on
        // every recomposition.
        ProgressTracker(
            player = engine,
            contentData = watchProgress,
            deviceId = deviceId,
            historyLimit = historyLimit
        )

        // The loader stays hidden while an error is shown, even if buffering is still reported.
        val showMainLoader = isBuffering && displayError == null
        AnimatedVisibility(
            visible = showMainLoader,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Column(
                modifier = Modifier,
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // Solo LIVE TV
                if (isLiveTv) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(80.dp),
                        color = BrandAccent,
                        strokeWidth = 6.dp
                    )
                }
                
                // Contador SOLO VOD
                if (!isLiveTv && stallCounter > 0) {
                    Spacer(modifier = Modifier.height(110.dp))
                    Text(
                        text = "Cargando... (${stallCounter}/${maxStallLimit})",
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(12.dp))
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                }
            }
        }
        
        // In-player toast message, hidden after two seconds
        toastMessage?.let { message ->
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(32.dp)
                    .background(Color.Black.copy(alpha = 0.8f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 24.dp, vertical = 12.dp)
            ) {
                Text(text = message, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            // Keyed on the message text, so a new message restarts the two-second timer. Setting
            // the same text again while it is still visible does not extend it.
            LaunchedEffect(message) { kotlinx.coroutines.delay(2000); toastMessage = null }
        }
    }
}


/**
 * Draws the channel badge at the top start while zappingInfo.isVisible is true, fading it in and
 * out. The logo and its spacer appear only when a logo URL is present, but the name is always
 * shown.
 */
@Composable
private fun ZappingOverlay(
    zappingInfo: ZappingInfo
) {
    AnimatedVisibility(
        visible = zappingInfo.isVisible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(32.dp), contentAlignment = Alignment.TopStart) {
            Row(
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (zappingInfo.logoUrl != null) {
                    AsyncImage(
                        model = zappingInfo.logoUrl,
                        contentDescription = zappingInfo.name,
                        modifier = Modifier
                            .size(50.dp)
                            .clip(CircleShape)
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                }
                Text(text = zappingInfo.name, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
