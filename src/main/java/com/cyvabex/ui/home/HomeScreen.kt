/*
 * Composes the home screen from the flows of HomeViewModel and SettingsViewModel: a side menu that
 * sets the section, an account header, an error row with retry, and the body that selectedMenu
 * picks. Three overlays are drawn on top in order: sync progress while loadingStatus is non-null,
 * the exclusive events dialog, and the update offer. focusRequesters is passed down to the
 * sections and read when focus is restored on resume. The three exclusive-events states are
 * written by checkExclusiveEvents and read by the header button and the dialog.
 */
package com.cyvabex.ui.home

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavHostController
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.itemsIndexed
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.cyvabex.data.model.ExclusiveEvent
import com.cyvabex.data.model.VodItem
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.ui.events.EventsScreen
import com.cyvabex.ui.history.HistoryScreen
import com.cyvabex.ui.karaoke.KaraokeScreen
import com.cyvabex.ui.search.SearchScreen
import com.cyvabex.ui.settings.SettingsScreen
import com.cyvabex.ui.settings.SettingsViewModel
import com.cyvabex.ui.settings.UpdateDownloadDialog
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.DeepBlueBackground
import com.cyvabex.ui.theme.DeepBlueSurface
import com.cyvabex.ui.theme.ErrorRed
import com.cyvabex.ui.theme.TextGray
import com.cyvabex.ui.theme.TextWhite
import kotlinx.coroutines.launch

/**
 * The home screen: side menu on the left and, beside it, the account header and the section the
 * menu selects (live panel, movie/series/favourites rows, history, events, karaoke, search,
 * settings). On top of it: the sync progress, the exclusive events modal and the update offer.
 * When the trial countdown ends the user is sent to the login screen with nothing to go back to.
 */
@Composable
fun HomeScreen(
    navController: NavHostController,
    onContentClick: (HomeContentItem) -> Unit,
    onVodClick: (VodItem) -> Unit,
    onPlayClick: (WatchProgress) -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // hiltViewModel() is called here, and the same instance is passed to SettingsScreen, so the
    // settings section and the update-request effect use one SettingsViewModel.
    val settingsViewModel: SettingsViewModel = hiltViewModel()
    val selectedMenu by viewModel.selectedMenu.collectAsState()
    val contentState by viewModel.contentState.collectAsState()
    // Kept as a State object and handed to ContentGrid, which reads its value itself.
    val featuredMovies = viewModel.featuredMovies.collectAsState()
    val liveChannels by viewModel.currentLiveChannels.collectAsState()
    val loadingStatus by viewModel.loadingStatus.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val homeBackgroundUrl by viewModel.homeBackgroundUrl.collectAsState()
    val updateUrl by viewModel.updateUrl.collectAsState()
    val logoutTrigger by viewModel.logoutTrigger.collectAsState()
    val isKaraokeEnabled by viewModel.isKaraokeEnabled.collectAsState()
    // Looked up again once a sync has finished, so a first-run catalogue counts too.
    val hasKaraokeCategory by produceState(false, loadingStatus == null) {
        // The value starts false, so the karaoke entry stays hidden until this lookup returns. The
        // key also flips when a sync starts, which triggers one more lookup at that point.
        value = viewModel.contentRepository.hasKaraokeCategory()
    }
    val updateRequested by settingsViewModel.updateRequested.collectAsState()
    val exclusiveEventsTitle by viewModel.exclusiveEventsTitle.collectAsState()
    val exclusiveEventsImg by viewModel.exclusiveEventsImg.collectAsState()
    val appLogo = viewModel.appLogoUrl.collectAsState()
    // Turns the nullable logo into a State<String>, using "" for null. It needs no remember keys
    // because derivedStateOf reads appLogo again each time it is asked.
    val appLogoUrl: State<String> = remember { derivedStateOf { appLogo.value ?: "" } }

    val scope = rememberCoroutineScope()
    // A plain map, not state: the sections receive it so ids can be matched to requesters, and the
    // restore effect looks ids up here. Writing to it does not cause recomposition.
    val focusRequesters = remember { mutableMapOf<String, FocusRequester>() }
    val eventsForModal = remember { mutableStateOf<List<ExclusiveEvent>>(emptyList()) }
    val showExclusiveEventsModal = remember { mutableStateOf(false) }
    // Drives the spinner on the exclusive events button. The header click sets it before launching
    // the check, and checkExclusiveEvents also receives it.
    val isCheckingEvents = remember { mutableStateOf(false) }

    // The trial has ended (the countdown already logged out): only the login screen remains.
    LaunchedEffect(logoutTrigger) {
        if (logoutTrigger) {
            // popUpTo(0) with inclusive clears the back stack before login is pushed.
            navController.navigate("login") { popUpTo(0) { inclusive = true } }
        }
    }

    // "Actualizar contenido" in Ajustes runs the full sync here.
    LaunchedEffect(updateRequested) {
        if (updateRequested) {
            // The request is acknowledged once forceContentUpdate returns, so settings can ask
            // again. A true value left in place would run the sync again whenever this screen
            // re-enters composition.
            viewModel.forceContentUpdate()
            settingsViewModel.onUpdateRequestHandled()
        }
    }

    // Back from an exclusive event in the player: the player asks for the modal again.
    val homeEntry = remember(navController) { navController.currentBackStackEntry }
    LaunchedEffect(homeEntry) {
        // Without a current back stack entry there is no handle to watch, so the effect simply
        // ends.
        val handle = homeEntry?.savedStateHandle ?: return@LaunchedEffect
        handle.getStateFlow("reopen_exclusive_modal", false).collect { reopen ->
            if (reopen) {
                // The flag is reset before the check, so one request opens the modal once, and a
                // later true from the player arrives as a new change.
                handle["reopen_exclusive_modal"] = false
                checkExclusiveEvents(viewModel, eventsForModal, showExclusiveEventsModal, isCheckingEvents)
            }
        }
    }

    // Focus memory: each time the screen resumes, focus goes back to the last focused card or
    // channel (on the live panel without one, to its first channel) once it is on screen.
    val lifecycleOwner = LocalLifecycleOwner.current
    var restoreFocus by remember { mutableStateOf(false) }
    // The observer stays registered while this screen is composed. HomeScreenOnDispose's result is
    // the last expression here, and it is what runs when the effect leaves or lifecycleOwner
    // changes.
    DisposableEffect(lifecycleOwner) {
        // A lifecycle that is already resumed delivers ON_RESUME to a newly added observer, so
        // focus is also restored the first time the screen appears.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) restoreFocus = true
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        HomeScreenOnDispose(lifecycleOwner, observer)
    }
    LaunchedEffect(restoreFocus, contentState, liveChannels) {
        if (!restoreFocus) return@LaunchedEffect
        // The saved card id comes first. Only on the live panel does the first channel act as a
        // fallback; on any other section with no saved id, targetId is null.
        val targetId = viewModel.lastFocusedItemId.value
            ?: liveChannels.firstOrNull()?.id?.takeIf { selectedMenu == "live" }
        if (targetId == null) {
            // With nothing to focus, the flag is dropped, except on the live panel, where a
            // channel list that is still loading may provide a first channel later.
            if (selectedMenu != "live") restoreFocus = false
            return@LaunchedEffect
        }
        // If no requester is registered for the id, the flag stays set, so a later run can find
        // the requester once the card has added it.
        val requester = focusRequesters[targetId] ?: return@LaunchedEffect
        // The card may not be laid out yet; a later change of rows or channels tries again.
        if (runCatching { requester.requestFocus() }.isSuccess) restoreFocus = false
    }

    // Menu changes run in the screen's coroutine scope, so a selection and rebuild still in
    // progress is cancelled if the screen leaves composition.
    val onMenuSelected: (String) -> Unit = { menu -> scope.launch { selectMenuAndRebuild(viewModel, menu) } }

    Box(
        modifier = Modifier
            .fillMaxSize()
            // With a home background the app draws it behind this screen.
            .background(if (homeBackgroundUrl.isEmpty()) DeepBlueBackground else Color.Transparent)
    ) {
        Row(modifier = Modifier.fillMaxSize()) {
            // Karaoke appears only when it is both enabled and present in the catalogue. The
            // karaoke, search and settings buttons all go through the same onMenuSelected as the
            // menu list.
            SideNavigation(
                selectedMenu = selectedMenu,
                showKaraoke = isKaraokeEnabled && hasKaraokeCategory,
                onMenuSelected = onMenuSelected,
                onKaraokeClicked = { onMenuSelected("karaoke") },
                onSearchClicked = { onMenuSelected("search") },
                onSettingsClicked = { onMenuSelected("settings") }
            )
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                AccountHeader(
                    viewModel = viewModel,
                    appLogoUrl = appLogoUrl.value,
                    exclusiveEventsTitle = exclusiveEventsTitle,
                    isCheckingEvents = isCheckingEvents.value,
                    onExclusiveEventsClick = {
                        isCheckingEvents.value = true
                        scope.launch { checkExclusiveEvents(viewModel, eventsForModal, showExclusiveEventsModal, isCheckingEvents) }
                    }
                )
                // The error row appears only while errorMessage is non-null. Reintentar starts the
                // same full sync as the settings request.
                errorMessage?.let { message ->
                    Row(
                        modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(message, color = ErrorRed, style = MaterialTheme.typography.bodyMedium)
                        Spacer(modifier = Modifier.width(16.dp))
                        Button(onClick = { viewModel.forceContentUpdate() }) { Text("Reintentar") }
                    }
                }
                Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    // Any menu id not matched below falls through to the else branch and shows
                    // ContentGrid.
                    when (selectedMenu) {
                        "live" -> LivePanelScreen(
                            viewModel = viewModel,
                            appLogoUrl = appLogoUrl.value,
                            focusRequesters = focusRequesters,
                            onChannelFullscreen = onContentClick
                        )
                        "events" -> EventsScreen(onEventClicked = { stream ->
                            onContentClick(HomeContentItem(stream.streamId.toString(), stream.name, stream.streamIcon, "live", categoryId = stream.categoryId))
                        })
                        "history" -> Column(modifier = Modifier.fillMaxSize()) {
                            // Recently watched (HomeViewModel's history rows) above the
                            // continue-watching panel, when there are any.
                            if (!contentState.isLoadingRows && contentState.rows.isNotEmpty()) {
                                // weight 1f here and on the history box split the column evenly
                                // while the grid is shown. Without the grid, the history box alone
                                // takes the full height.
                                ContentGrid(
                                    contentState = contentState,
                                    featuredMovies = featuredMovies,
                                    focusRequesters = focusRequesters,
                                    viewModel = viewModel,
                                    appLogoUrl = appLogoUrl,
                                    onItemClicked = onContentClick,
                                    onFeaturedItemClicked = onVodClick,
                                    modifier = Modifier.weight(1f)
                                )
                            }
                            Box(modifier = Modifier.weight(1f)) {
                                HistoryScreen(onItemClicked = onPlayClick)
                            }
                        }
                        "karaoke" -> KaraokeScreen(navController = navController)
                        "search" -> SearchScreen(onContentClick = onContentClick)
                        "settings" -> SettingsScreen(navController = navController, viewModel = settingsViewModel)
                        else -> ContentGrid(
                            contentState = contentState,
                            featuredMovies = featuredMovies,
                            focusRequesters = focusRequesters,
                            viewModel = viewModel,
                            appLogoUrl = appLogoUrl,
                            onItemClicked = onContentClick,
                            onFeaturedItemClicked = onVodClick
                        )
                    }
                }
            }
        }

        // Drawn after the Row inside the same Box, so while a sync runs the overlay covers both
        // the menu and the content.
        loadingStatus?.let { SyncProgressOverlay(it) }

        if (showExclusiveEventsModal.value) {
            // Choosing an event closes the dialog and opens the player with an id prefixed
            // "exclusive_" and a URL-encoded title, so spaces or "&" in the title cannot break the
            // route's query.
            ExclusiveEventsModal(
                title = exclusiveEventsTitle,
                imageUrl = exclusiveEventsImg,
                events = eventsForModal.value,
                onEventClick = { event ->
                    showExclusiveEventsModal.value = false
                    navController.navigate("player?streamId=exclusive_${event.id}&videoTitle=${Uri.encode(event.title)}")
                },
                onDismiss = { showExclusiveEventsModal.value = false }
            )
        }

        // Always composed; UpdateOffer shows nothing while updateUrl is null.
        UpdateOffer(updateUrl)
    }
}

/**
 * Logo and name of the app, the exclusive events button, and the account: user, status and
 * expiry date, or the remaining trial time; a warning when the subscription ends soon.
 */
@Composable
private fun AccountHeader(
    viewModel: HomeViewModel,
    appLogoUrl: String,
    exclusiveEventsTitle: String,
    isCheckingEvents: Boolean,
    onExclusiveEventsClick: () -> Unit
) {
    val appName by viewModel.appName.collectAsState()
    val user by viewModel.xtreamUser.collectAsState()
    val status by viewModel.accountStatus.collectAsState()
    val expirationDate by viewModel.expirationDate.collectAsState()
    val trialTimeRemaining by viewModel.trialTimeRemaining.collectAsState()
    val isExpirationNear by viewModel.isExpirationNear.collectAsState()

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The logo and its gap are added only for a non-empty URL, so a missing logo does not
        // leave an empty 120 dp slot.
        if (appLogoUrl.isNotEmpty()) {
            AsyncImage(
                model = appLogoUrl,
                contentDescription = appName,
                modifier = Modifier.height(40.dp).width(120.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.width(12.dp))
        }
        Text(appName ?: "", color = TextWhite, style = MaterialTheme.typography.titleLarge)
        // The weighted spacer takes all free width, which pushes the events button and the account
        // column to the right edge.
        Spacer(modifier = Modifier.weight(1f))
        Button(
            onClick = onExclusiveEventsClick,
            colors = ButtonDefaults.colors(
                containerColor = BrandAccent.copy(alpha = 0.2f),
                contentColor = TextWhite,
                focusedContainerColor = BrandAccent,
                focusedContentColor = DeepBlueSurface
            )
        ) {
            if (isCheckingEvents) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = TextWhite, strokeWidth = 2.dp)
                Spacer(modifier = Modifier.width(8.dp))
            }
            Text(exclusiveEventsTitle)
        }
        Spacer(modifier = Modifier.width(24.dp))
        Column(horizontalAlignment = Alignment.End) {
            // A null user or status is skipped, so with both the line reads "user  •  status" and
            // with one it shows just that one.
            Text(
                text = listOfNotNull(user, status).joinToString("  •  "),
                color = TextWhite,
                style = MaterialTheme.typography.bodyMedium
            )
            val remaining = trialTimeRemaining
            // A running trial replaces the expiry line; with neither a trial nor a date, the line
            // reads "Vence: N/A".
            Text(
                text = if (remaining != null) "Prueba: $remaining" else "Vence: ${expirationDate ?: "N/A"}",
                color = TextGray,
                style = MaterialTheme.typography.bodySmall
            )
            if (isExpirationNear) {
                Text("Tu suscripción vence pronto", color = ErrorRed, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Full-screen progress of the catalogue sync.
 */
@Composable
private fun SyncProgressOverlay(status: LoadingStatus) {
    // As an expression over the enum, this when must cover every SyncStage, so adding a stage
    // stops compilation until it gets a label.
    val stage = when (status.stage) {
        SyncStage.LIVE -> "Canales en vivo"
        SyncStage.MOVIES -> "Películas"
        SyncStage.SERIES -> "Series"
        SyncStage.FINISHING -> "Finalizando"
    }
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text("Sincronizando contenido…", color = TextWhite, style = MaterialTheme.typography.headlineSmall)
            Text(stage, color = TextGray, style = MaterialTheme.typography.bodyLarge)
            // Progress is passed as a lambda, so it is read when the bar is drawn rather than when
            // the overlay is composed.
            LinearProgressIndicator(
                progress = { status.progress },
                modifier = Modifier.width(400.dp),
                color = BrandAccent,
                trackColor = DeepBlueSurface
            )
        }
    }
}

/**
 * The exclusive events: the configured title and image above one card per event; choosing one
 * plays it.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
private fun ExclusiveEventsModal(
    title: String,
    imageUrl: String?,
    events: List<ExclusiveEvent>,
    onEventClick: (ExclusiveEvent) -> Unit,
    onDismiss: () -> Unit
) {
    val firstEvent = remember { FocusRequester() }
    // usePlatformDefaultWidth = false lets the column take 85 % of the screen width instead of the
    // platform's default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.85f)
                .background(DeepBlueSurface, RoundedCornerShape(16.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Without an image URL, the title starts at the left edge with no 16 dp gap.
                if (imageUrl != null) {
                    AsyncImage(model = imageUrl, contentDescription = title, modifier = Modifier.size(56.dp), contentScale = ContentScale.Fit)
                    Spacer(modifier = Modifier.width(16.dp))
                }
                Text(title, color = TextWhite, style = MaterialTheme.typography.headlineSmall)
            }
            TvLazyRow(
                contentPadding = PaddingValues(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Only the first card gets the requester, so initial focus lands on the first
                // event.
                itemsIndexed(events) { index, event ->
                    Card(
                        onClick = { onEventClick(event) },
                        modifier = Modifier.width(260.dp).then(if (index == 0) Modifier.focusRequester(firstEvent) else Modifier),
                        colors = CardDefaults.colors(containerColor = DeepBlueBackground)
                    ) {
                        AsyncImage(
                            model = event.logoUrl,
                            contentDescription = event.title,
                            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                            contentScale = ContentScale.Crop
                        )
                        Text(
                            text = event.title,
                            color = TextWhite,
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(12.dp)
                        )
                    }
                }
            }
        }
    }
    // Keyed on events, so a new list moves focus back to the first card. An empty list has no card
    // to focus, and runCatching absorbs the exception requestFocus throws when the card is not
    // attached yet.
    LaunchedEffect(events) {
        if (events.isNotEmpty()) runCatching { firstEvent.requestFocus() }
    }
}

/**
 * Offers the newer version until the user declines it; accepting downloads and installs it.
 */
@Composable
private fun UpdateOffer(updateUrl: String?) {
    // Saved across configuration changes, so a declined offer stays declined. The download target,
    // by contrast, is plain remembered state.
    var dismissed by rememberSaveable { mutableStateOf(false) }
    val downloadUrl: MutableState<String?> = remember { mutableStateOf(null) }
    val acceptButton = remember { FocusRequester() }

    // The offer shows only while an update URL exists, the user has not declined it and no
    // download is running. Accepting sets downloadUrl, which hides this dialog and shows the
    // download dialog instead.
    if (updateUrl != null && !dismissed && downloadUrl.value == null) {
        AlertDialog(
            onDismissRequest = { dismissed = true },
            title = { Text("Actualización disponible", color = TextWhite) },
            text = { Text("Hay una nueva versión de la aplicación. ¿Deseas instalarla ahora?", color = TextGray) },
            confirmButton = {
                Button(onClick = { downloadUrl.value = updateUrl }, modifier = Modifier.focusRequester(acceptButton)) {
                    Text("Actualizar")
                }
            },
            dismissButton = {
                Button(onClick = { dismissed = true }) { Text("Más tarde") }
            },
            containerColor = DeepBlueSurface
        )
        // Moves focus to Actualizar each time the dialog enters composition; runCatching covers
        // the case where the button is not attached yet.
        LaunchedEffect(Unit) { runCatching { acceptButton.requestFocus() } }
    }
    // Closing the download dialog also marks the offer as dismissed, so the offer does not return
    // after the download dialog closes.
    downloadUrl.value?.let { url ->
        UpdateDownloadDialog(url = url, onDismiss = {
            downloadUrl.value = null
            dismissed = true
        })
    }
}
