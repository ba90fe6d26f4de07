/*
 * Draws a settings side panel for the video player that works with key or focus navigation as well
 * as touch. PlayerSettingsOverlay keeps the open menu in local state. It swaps the panel's content
 * between a main menu and three selection lists: audio, subtitles and episodes. A choice in a list
 * goes to the caller's callback and then returns to the main menu, while the caller supplies the
 * new tracks, mode and index. Each screen attaches a FocusRequester to one row and requests focus
 * when it appears. Each row tracks its own focus state to draw its highlight.
 */
package com.cyvabex.ui.player.components

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.FormatListNumbered
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyvabex.data.model.Episode
import com.cyvabex.ui.player.model.TrackUiModel
import com.cyvabex.ui.player.model.VideoResizeMode
import com.cyvabex.ui.theme.BrandAccent

private val BrandColor = BrandAccent
/**
 * Internal, unlike BrandColor, so it can be seen across the module; in this file it is only the
 * panel background.
 */
internal val SurfaceColor = Color(0xCC020617)

/**
 * Shows the panel at the end edge while isVisible is true. The caller owns all track, mode and
 * episode data and must pass updated lists after a callback for the marks to change. With the
 * default empty episodes and an index of -1, the episodes entry is never offered.
 */
@Composable
fun PlayerSettingsOverlay(
    isVisible: Boolean,
    onDismiss: () -> Unit,
    audioTracks: List<TrackUiModel>,
    subtitleTracks: List<TrackUiModel>,
    currentResizeMode: VideoResizeMode,
    onResizeModeChanged: () -> Unit,
    onAudioTrackSelected: (String) -> Unit,
    onSubtitleTrackSelected: (String) -> Unit,
    episodes: List<Episode> = emptyList(),
    currentEpisodeIndex: Int = -1,
    onEpisodeSelected: (String) -> Unit = {}
) {
    // Starts at MAIN and lives only while this composable is in composition, so hiding the panel
    // alone does not reset it; the effect below does that.
    var currentMenu by remember { mutableStateOf(SettingsMenu.MAIN) }

    // Back to the main menu once the overlay has been hidden
    LaunchedEffect(isVisible) {
        if (!isVisible) {
            // Waiting before the reset keeps the open submenu on screen during the exit animation
            // instead of switching to the main menu mid-slide. If isVisible turns true again
            // within 300 ms, the keyed effect is cancelled, and the reset never happens.
            kotlinx.coroutines.delay(300)
            currentMenu = SettingsMenu.MAIN
        }
    }

    // Back leaves a submenu for the main menu, and on the main menu closes the overlay
    BackHandler(enabled = isVisible) {
        if (currentMenu != SettingsMenu.MAIN) currentMenu = SettingsMenu.MAIN else onDismiss()
    }

    // An offset equal to the full width makes the panel slide in from beyond the end edge and
    // leave the same way.
    AnimatedVisibility(
        visible = isVisible,
        enter = slideInHorizontally { it } + fadeIn(),
        exit = slideOutHorizontally { it } + fadeOut()
    ) {
        // The full-size box only gives the panel room to align to the end; it has no click handler
        // of its own.
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // Panel
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .width(320.dp)
                    .background(SurfaceColor)
                    .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(topStart = 16.dp, bottomStart = 16.dp))
            ) {
                // Each branch replaces the whole panel, so switching menus disposes the previous
                // screen. A re-entered screen runs its focus effect again from scratch.
                when (currentMenu) {
                    SettingsMenu.MAIN -> MainMenu(
                        audioTracks = audioTracks,
                        subtitleTracks = subtitleTracks,
                        currentResizeMode = currentResizeMode,
                        episodes = episodes,
                        currentEpisodeIndex = currentEpisodeIndex,
                        onResizeModeChanged = {
                            onResizeModeChanged()
                        },
                        onNavigate = { currentMenu = it }
                    )
                    // Returning to MAIN after the callback recreates MainMenu, which then
                    // refocuses its first row.
                    SettingsMenu.AUDIO -> TracksSelectionList(
                        title = "Audio",
                        tracks = audioTracks,
                        onTrackSelected = {
                            onAudioTrackSelected(it)
                            currentMenu = SettingsMenu.MAIN
                        },
                        onBack = { currentMenu = SettingsMenu.MAIN }
                    )
                    SettingsMenu.SUBTITLES -> TracksSelectionList(
                        title = "Subtítulos",
                        tracks = subtitleTracks,
                        includeAuto = true,
                        onTrackSelected = {
                            onSubtitleTrackSelected(it)
                            currentMenu = SettingsMenu.MAIN
                        },
                        onBack = { currentMenu = SettingsMenu.MAIN }
                    )
                    SettingsMenu.EPISODES -> EpisodesSelectionList(
                        episodes = episodes,
                        currentIndex = currentEpisodeIndex,
                        onEpisodeSelected = {
                            onEpisodeSelected(it)
                            currentMenu = SettingsMenu.MAIN
                        },
                        onBack = { currentMenu = SettingsMenu.MAIN }
                    )
                }
            }
        }
    }
}

/**
 * Lists the resize row, the optional episodes row and the audio and subtitle rows. It reports only
 * which submenu to open, through onNavigate; the overlay does the switching.
 */
@Composable
internal fun MainMenu(
    audioTracks: List<TrackUiModel>,
    subtitleTracks: List<TrackUiModel>,
    currentResizeMode: VideoResizeMode,
    episodes: List<Episode>,
    currentEpisodeIndex: Int,
    onResizeModeChanged: () -> Unit,
    onNavigate: (SettingsMenu) -> Unit
) {
    val defaultFocusRequester = remember { FocusRequester() }
    
    // Unlike the lists below, there is no delay here, because the target row is part of this
    // Column rather than a lazy list. A failed request is swallowed, and focus stays wherever it
    // was.
    LaunchedEffect(Unit) {
        try {
            defaultFocusRequester.requestFocus()
        } catch (e: Exception) {
            // Ignore if can't focus yet
        }
    }
    
    Column(
        modifier = Modifier
            .padding(24.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            "Ajustes de Video",
            color = Color.White,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // The first row holds the requester, so entering the main menu always lands on the resize
        // option.
        SettingsMenuItem(
            modifier = Modifier.focusRequester(defaultFocusRequester),
            icon = Icons.Default.AspectRatio,
            title = "Formato de Pantalla",
            value = currentResizeMode.label,
            onClick = onResizeModeChanged
        )

        // Hidden for an empty or single-item list: with one episode, there is nothing to switch
        // to.
        if (episodes.size > 1) {
            // The heading depends only on whether the first item has an episodeNum;
            // EpisodesSelectionList repeats the same rule for its title, so the two must change
            // together.
            val headerText = if (episodes.firstOrNull()?.episodeNum != null) "Episodios" else "Cola de Pistas"
            // getOrNull covers the default index of -1 and any out-of-range index, showing the
            // placeholder instead of throwing.
            val selectedTitle = episodes.getOrNull(currentEpisodeIndex)?.title ?: "Seleccionar..."
            SettingsMenuItem(
                icon = Icons.Default.FormatListNumbered,
                title = headerText,
                value = selectedTitle,
                onClick = { onNavigate(SettingsMenu.EPISODES) }
            )
        }

        // find takes the first selected track; when none is selected, the row shows "Automático"
        // instead.
        val currentAudio = audioTracks.find { it.isSelected }
        SettingsMenuItem(
            icon = Icons.Default.Audiotrack,
            title = "Audio",
            value = currentAudio?.name ?: "Automático",
            onClick = { onNavigate(SettingsMenu.AUDIO) }
        )

        val currentSub = subtitleTracks.find { it.isSelected }
        SettingsMenuItem(
            icon = Icons.Default.ClosedCaption,
            title = "Subtítulos",
            value = currentSub?.name ?: "Desactivado",
            onClick = { onNavigate(SettingsMenu.SUBTITLES) }
        )
    }
}

/**
 * A two-line row with an icon, a title and the current value. Background and border come before
 * the padding, so the highlight covers the padded area. onFocusChanged sits before focusable so it
 * sees that row's focus.
 */
@Composable
fun SettingsMenuItem(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    title: String,
    value: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Per-row state fed by onFocusChanged; it drives every colour and weight switch below.
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(
                if (isFocused) BrandColor.copy(alpha = 0.2f) else Color.Transparent,
                shape
            )
            .border(
                width = if (isFocused) 2.dp else 0.dp,
                color = if (isFocused) BrandColor else Color.Transparent,
                shape = shape
            )
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(onClick = onClick)
            .focusable()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = if (isFocused) BrandColor else Color.White.copy(alpha = 0.7f)
        )
        Spacer(Modifier.width(16.dp))
        // The weight gives the text column all width left after the icon, so a long value is cut
        // to one line with an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(
                title, 
                color = if (isFocused) Color.White else Color.White.copy(alpha = 0.9f),
                fontWeight = if (isFocused) FontWeight.Bold else FontWeight.SemiBold
            )
            Text(
                value,
                color = if (isFocused) Color.White.copy(alpha = 0.8f) else Color.Gray,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * A back header followed by a lazy list of tracks, optionally led by an automatic entry. On the
 * first composition, focus goes to the selected track, or else to the first entry.
 */
@Composable
fun TracksSelectionList(
    title: String,
    tracks: List<TrackUiModel>,
    includeAuto: Boolean = false,
    onTrackSelected: (String) -> Unit,
    onBack: () -> Unit
) {
    val defaultFocusRequester = remember { FocusRequester() }

    // Focus the selected track, shifted by one when the extra entry is shown first
    val selectedIndex = tracks.indexOfFirst { it.isSelected }
    // With includeAuto and tracks [A, B(selected), C], selectedIndex is 1 and initialFocusIndex is
    // 2, which the item loop maps back to B. With no selection, it is 0: the automatic entry if
    // shown, otherwise A.
    val initialFocusIndex = if (selectedIndex == -1) 0 else selectedIndex + (if(includeAuto) 1 else 0)

    LaunchedEffect(Unit) {
        // Lazy items are composed during layout, so the requester may not be attached on the first
        // frame; the short delay and the catch cover that.
        kotlinx.coroutines.delay(100)
        try {
            defaultFocusRequester.requestFocus()
        } catch (e: Exception) {
            // Ignore if can't focus yet
        }
    }

    Column(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top
    ) {
        MenuHeader(title, onBack)

        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (includeAuto) {
                item {
                    // Marked as chosen exactly when no track reports isSelected.
                    val isAutoSelected = !tracks.any { it.isSelected }
                    // Selecting this entry calls onTrackSelected with an empty string instead of a
                    // track id.
                    TrackItem(
                        name = "Automático",
                        isSelected = isAutoSelected,
                        modifier = Modifier.then(if (initialFocusIndex == 0) Modifier.focusRequester(defaultFocusRequester) else Modifier),
                        onClick = { onTrackSelected("") }
                    )
                }
            }
            // For a non-empty list, exactly one row gets the requester. With includeAuto and a
            // selection, the second and third branches both match the selected row. With
            // includeAuto and no selection, only the automatic entry holds it. For an empty list
            // without includeAuto, no row holds it, and the focus request fails silently.
            itemsIndexed(tracks) { index, track ->
                val focusModifier = if (!includeAuto && index == 0 && selectedIndex == -1) {
                    Modifier.focusRequester(defaultFocusRequester)
                } else if (includeAuto && index + 1 == initialFocusIndex) {
                    Modifier.focusRequester(defaultFocusRequester)
                } else if (index == selectedIndex) {
                    Modifier.focusRequester(defaultFocusRequester)
                } else {
                    Modifier
                }

                TrackItem(
                    modifier = focusModifier,
                    name = track.name,
                    isSelected = track.isSelected,
                    onClick = { onTrackSelected(track.id) }
                )
            }
        }
    }
}

/**
 * Lists episodes with the playing one marked. On entry, it scrolls to and focuses the episode
 * after the current one, so moving on is a single press.
 */
@Composable
internal fun EpisodesSelectionList(
    episodes: List<Episode>,
    currentIndex: Int,
    onEpisodeSelected: (String) -> Unit,
    onBack: () -> Unit
) {
    // The list state is needed to scroll first: an off-screen lazy item is not composed, so its
    // requester could not take focus.
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    val defaultFocusRequester = remember { FocusRequester() }

    // Start on the episode after the current one, if there is one
    val nextIndex = if (currentIndex + 1 < episodes.size) currentIndex + 1 else currentIndex
    
    LaunchedEffect(Unit) {
        if (nextIndex in episodes.indices) {
            // Scroll first, then wait a little so the scrolled-to item is composed and its
            // requester attached before focus is requested.
            listState.scrollToItem(nextIndex)
            kotlinx.coroutines.delay(100)
            try {
                defaultFocusRequester.requestFocus()
            } catch (e: Exception) {
                // Ignore if can't focus yet
            }
        }
    }

    Column(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top
    ) {
        // The same heading rule as in MainMenu.
        val title = if (episodes.firstOrNull()?.episodeNum != null) "Episodios" else "Cola de Pistas"
        MenuHeader(title, onBack)

        androidx.compose.foundation.lazy.LazyColumn(
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            itemsIndexed(episodes) { index, episode ->
                val isSelected = index == currentIndex
                val focusModifier = if (index == nextIndex) {
                    Modifier.focusRequester(defaultFocusRequester)
                } else if (isSelected && nextIndex !in episodes.indices) {
                    Modifier.focusRequester(defaultFocusRequester)
                } else {
                    Modifier
                }

                EpisodeItem(
                    modifier = focusModifier,
                    episode = episode,
                    isPlaying = isSelected,
                    onClick = { episode.id?.let { onEpisodeSelected(it) } }
                )
            }
        }
    }
}

/**
 * One episode row. The background prefers the focus colour over the playing colour, so the focused
 * playing row looks the same as any focused row, apart from its icon.
 */
@Composable
fun EpisodeItem(
    episode: Episode,
    isPlaying: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(
                when {
                    isFocused -> BrandColor.copy(alpha = 0.2f)
                    isPlaying -> BrandColor.copy(alpha = 0.1f)
                    else -> Color.Transparent
                },
                shape
            )
            .border(
                width = if (isFocused) 2.dp else 0.dp,
                color = if (isFocused) BrandColor else Color.Transparent,
                shape = shape
            )
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(onClick = onClick)
            .focusable()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Leading marker: a play icon for the current episode, else its number in a fixed 24 dp
        // slot, else nothing. Titles without numbers therefore start further left.
        if (isPlaying) {
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = "Reproduciendo",
                tint = BrandColor,
                modifier = Modifier.size(20.dp)
            )
            Spacer(Modifier.width(8.dp))
        } else if (episode.episodeNum != null) {
            Text(
                text = "${episode.episodeNum}.",
                color = Color.Gray,
                modifier = Modifier.width(24.dp)
            )
            Spacer(Modifier.width(4.dp))
        }

        // Up to two lines, so longer titles wrap once before being cut.
        Text(
            text = episode.title ?: "Desconocido",
            color = if (isPlaying || isFocused) Color.White else Color.LightGray,
            fontWeight = if (isPlaying || isFocused) FontWeight.Bold else FontWeight.Normal,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * One selectable track name. SpaceBetween pushes the check mark for the selected track to the far
 * end of the row.
 */
@Composable
fun TrackItem(
    name: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(4.dp)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(
                if (isFocused) BrandColor.copy(alpha = 0.2f) else Color.Transparent,
                shape
            )
            .border(
                width = if (isFocused) 2.dp else 0.dp,
                color = if (isFocused) BrandColor else Color.Transparent,
                shape = shape
            )
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(onClick = onClick)
            .focusable()
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = name, 
            color = if (isSelected || isFocused) Color.White else Color.LightGray,
            fontWeight = if (isSelected || isFocused) FontWeight.Bold else FontWeight.Normal
        )
        if (isSelected) {
            Icon(
                Icons.Default.Check, 
                contentDescription = "Seleccionado", 
                tint = BrandColor, 
                modifier = Modifier.size(20.dp)
            )
        }
    }
}

/**
 * A focusable back row at the top of each list. Clicking it calls onBack, the same transition the
 * overlay's BackHandler makes from a submenu.
 */
@Composable
private fun MenuHeader(title: String, onBack: () -> Unit) {
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)

    // The bottom padding comes before the background, so the gap under the header stays outside
    // the focus highlight.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp)
            .background(
                if (isFocused) BrandColor.copy(alpha = 0.2f) else Color.Transparent,
                shape
            )
            .border(
                width = if (isFocused) 2.dp else 0.dp,
                color = if (isFocused) BrandColor else Color.Transparent,
                shape = shape
            )
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(onClick = onBack)
            .focusable()
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack, 
            contentDescription = "Volver",
            tint = if (isFocused) Color.White else Color.White.copy(alpha = 0.7f)
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text = title, 
            color = if (isFocused) Color.White else Color.White.copy(alpha = 0.9f),
            style = MaterialTheme.typography.titleMedium
        )
    }
}
