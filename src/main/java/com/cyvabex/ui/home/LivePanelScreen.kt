/*
 * Builds a live TV panel as one row: a category column, a channel column for the chosen category,
 * and a video preview with its caption. LivePanelScreen reads all of its state from HomeViewModel
 * flows and sends focus, category choices and channel clicks back to the view model, so the lists
 * redraw from the updated flows rather than from local state. ChannelListItem draws each channel
 * row and registers that row's FocusRequester in a map the caller owns, keyed by channel id.
 * LivePreviewPlayer keeps one ExoPlayer for as long as it stays composed and swaps the media item
 * whenever the playing channel id changes.
 */
package com.cyvabex.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import com.cyvabex.ui.theme.BrandAccent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.tv.foundation.lazy.list.TvLazyColumn
import coil.compose.rememberAsyncImagePainter
import com.cyvabex.ui.theme.TextGray

/**
 * Draws one row of a TvLazyColumn from the whole list and an index, so index must be within
 * channels. Selected, playing and focused are separate states. For example, a row that is selected
 * and playing but not focused gets the faint accent background, a bold accent title and the play
 * icon.
 */
@Composable
fun TvLazyListItemScope.ChannelListItem(
    index: Int,
    channels: List<HomeContentItem>,
    selectedChannelId: String?,
    playingChannelId: String?,
    onFocusChanged: (HomeContentItem) -> Unit,
    onChannelClicked: (HomeContentItem) -> Unit,
    focusRequesters: MutableMap<String, FocusRequester>,
    fallbackPainter: AsyncImagePainter
) {
    val item = channels[index]
    val isSelected = item.id == selectedChannelId

    val isPlaying = item.id == playingChannelId
    // Focus is tracked here because the Card's focused colors only style the container, while the
    // title color, weight and marquee also depend on focus.
    var isFocused by remember { mutableStateOf(false) }

    // Reuses any requester already stored under this id, so code holding the same map can request
    // focus on this row by channel id. The remember is keyed on item.id, so a slot that starts
    // showing another channel picks up that channel's requester.
    val focusRequester = remember(item.id) { focusRequesters.getOrPut(item.id) { FocusRequester() } }
    val modifier = Modifier
        .fillMaxWidth()
        .focusRequester(focusRequester)
        .onFocusChanged {
            isFocused = it.isFocused
            // Only gaining focus is reported upward; losing focus just clears the local flag.
            if (it.isFocused) onFocusChanged(item)
        }

    Card(
        onClick = { onChannelClicked(item) },
        modifier = modifier,
        colors = CardDefaults.colors(
            containerColor = if (isSelected && !isFocused) BrandAccent.copy(alpha=0.15f) else Color.Transparent,
            focusedContainerColor = MaterialTheme.colorScheme.surface.copy(alpha=0.8f)
        ),
        scale = CardDefaults.scale(focusedScale = 1.01f),
        border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(2.dp, BrandAccent),
                shape = RoundedCornerShape(8.dp)
            )
        )
    ) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val logoUrl = item.imageUrl
            // A null or blank URL skips the network load and draws the fallback painter directly,
            // and a URL that fails to load ends on the same painter through error.
            if (!logoUrl.isNullOrBlank()) {
                AsyncImage(
                    model = logoUrl,
                    contentDescription = item.title,
                    modifier = Modifier
                        .size(32.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(BrandAccent.copy(alpha = 0.2f)),
                    error = fallbackPainter,
                    fallback = fallbackPainter,
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.width(12.dp))
            } else {
                Image(
                    painter = fallbackPainter,
                    contentDescription = item.title,
                    modifier = Modifier
                        .size(32.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(BrandAccent.copy(alpha = 0.2f)),
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.width(12.dp))
            }
            // Focus wins over playing: a focused playing row is white, an unfocused playing row is
            // accent, and every other row is white at 75% alpha.
            val color = if (isFocused) Color.White else if (isPlaying) BrandAccent else Color.White.copy(alpha = 0.75f)
            // The weight gives the title the space left after the logo and the optional play icon.
            // The marquee is added only while the row is focused, so only the focused title
            // scrolls and the others end in an ellipsis.
            val titleModifier = Modifier.weight(1f).then(if (isFocused) Modifier.basicMarquee() else Modifier)
            
            Text(
                text = item.title ?: "Canal Desconocido",
                modifier = titleModifier,
                color = color,
                fontWeight = if (isFocused || isPlaying) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge
            )
            if (isPlaying) {
                Spacer(modifier = Modifier.width(8.dp))
                // The icon uses the same tint as the title, so it follows the same focus and
                // playing rules.
                Icon(Icons.Default.PlayArrow, contentDescription="Reproduciendo", modifier=Modifier.size(20.dp), tint = color)
            }
        }
    }
}

/**
 * Live TV panel: the categories, the channels of the selected category and a live preview.
 * Moving focus onto a category (or clicking it) loads its channels. Clicking a channel opens it
 * fullscreen when auto-fullscreen is on or when it is already playing in the preview; otherwise
 * it starts in the preview, and a second click opens it fullscreen.
 */
@Composable
fun LivePanelScreen(
    viewModel: HomeViewModel,
    appLogoUrl: String,
    focusRequesters: MutableMap<String, FocusRequester>,
    onChannelFullscreen: (HomeContentItem) -> Unit
) {
    val categories by viewModel.liveCategories.collectAsState()
    val channels by viewModel.currentLiveChannels.collectAsState()
    val selectedIndex by viewModel.lastSelectedCategoryIndex.collectAsState()
    val playingChannel by viewModel.lastPlayingLiveChannel.collectAsState()
    val selectedChannelId by viewModel.lastFocusedItemId.collectAsState()
    val autoFullscreen by viewModel.isLivePanelAutoFullscreenEnabled.collectAsState()
    // Recomputed only when the categories list changes, so the name list handed to the category
    // items stays the same object across other recompositions.
    val categoryNames = remember(categories) { categories.map { it.categoryName } }
    // The app logo stands in for channels without a logo.
    val fallbackPainter = rememberAsyncImagePainter(model = appLogoUrl)

    // Used for both focus and clicks on a category. It ignores any index outside the current list,
    // for example 5 when only 3 categories are loaded. It stores the index before it starts the
    // channel load for that category's id.
    val onCategorySelected: (Int) -> Unit = { index ->
        if (index in categories.indices) {
            viewModel.setLastSelectedCategoryIndex(index)
            viewModel.loadLiveChannels(categories[index].categoryId)
        }
    }

    Row(modifier = Modifier.fillMaxSize().padding(start = 16.dp, end = 24.dp, bottom = 16.dp)) {
        TvLazyColumn(
            modifier = Modifier.width(180.dp).fillMaxHeight(),
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The content lambda is built once for the whole list, then called for each index with
            // that item's scope.
            val categoryContent = CategoryListItemContent(categoryNames, selectedIndex, onCategorySelected)
            items(
                count = categoryNames.size,
                key = CategoryListItemKey({ index, _ -> categories[index].categoryId }, categoryNames),
                contentType = CategoryListContentType(categoryNames)
            ) { index ->
                val scope = this
                // Focus landing on a category selects it, so its channels load as the user moves
                // through the list. hasFocus is also true when a child inside the item holds
                // focus, and the index check stops the already selected category from being loaded
                // again.
                Box(modifier = Modifier.onFocusChanged { if (it.hasFocus && index != selectedIndex) onCategorySelected(index) }) {
                    categoryContent(scope, index)
                }
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        TvLazyColumn(
            modifier = Modifier.width(260.dp).fillMaxHeight(),
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Rows are keyed by channel id, so each row keeps its remembered state, including its
            // focus requester, when the list changes. The click handler reads the view model's
            // current value rather than playingChannel, so it compares against the channel playing
            // at click time. It does this check before setLastPlayingLiveChannel, because after
            // that call every click would look like a repeat.
            items(count = channels.size, key = { channels[it].id }) { index ->
                ChannelListItem(
                    index = index,
                    channels = channels,
                    selectedChannelId = selectedChannelId,
                    playingChannelId = playingChannel?.id,
                    onFocusChanged = { viewModel.setLastFocusedItemId(it.id) },
                    onChannelClicked = { item ->
                        val alreadyPlaying = item.id == viewModel.lastPlayingLiveChannel.value?.id
                        viewModel.setLastPlayingLiveChannel(item)
                        if (autoFullscreen || alreadyPlaying) onChannelFullscreen(item)
                    },
                    focusRequesters = focusRequesters,
                    fallbackPainter = fallbackPainter
                )
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        Column(modifier = Modifier.weight(1f).padding(top = 8.dp)) {
            // playingChannel drives both the preview and the caption below it.
            LivePreviewPlayer(viewModel, playingChannel)
            Spacer(modifier = Modifier.height(12.dp))
            // Shows up to two lines of the playing title, or a gray prompt while nothing is
            // playing.
            Text(
                text = playingChannel?.title ?: "Selecciona un canal para ver la vista previa",
                color = if (playingChannel != null) Color.White else TextGray,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * ExoPlayer preview of the playing channel, paused while the screen is paused and released when
 * the panel leaves the screen; a spinner shows while it buffers.
 */
@Composable
private fun LivePreviewPlayer(viewModel: HomeViewModel, playingChannel: HomeContentItem?) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Created once while this preview stays in composition. playWhenReady makes any prepared item
    // start on its own.
    val exoPlayer = remember { ExoPlayer.Builder(context).build().apply { playWhenReady = true } }
    // The player listener sets this value, and it decides whether the spinner shows.
    val isBuffering = remember { mutableStateOf(false) }

    // Keyed on the lifecycle owner, so the observer is set up again if the owner changes. The
    // block's last expression must be the effect's disposal result, which
    // PreviewPlayerLifecycleDisposable supplies.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Only pause and resume are handled; every other event leaves the player as it is.
                Lifecycle.Event.ON_PAUSE -> exoPlayer.pause()
                Lifecycle.Event.ON_RESUME -> exoPlayer.play()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        PreviewPlayerLifecycleDisposable(lifecycleOwner, observer, exoPlayer)
    }
    // The player is remembered once, so this effect runs once, adds one listener, and runs its
    // disposal result when the preview leaves composition.
    DisposableEffect(exoPlayer) {
        val listener = PreviewPlayerListener(isBuffering)
        exoPlayer.addListener(listener)
        PreviewPlayerListenerDisposable(exoPlayer, listener)
    }
    // Runs again on each change of channel id and cancels the previous run. A null channel or a
    // null stream URL returns early and leaves the current media item in place.
    LaunchedEffect(playingChannel?.id) {
        val channelId = playingChannel?.id ?: return@LaunchedEffect
        val url = viewModel.getLiveStreamUrl(channelId) ?: return@LaunchedEffect
        // setMediaItem replaces the previous stream, and prepare must run before playback can
        // start. play() sets playWhenReady again, since a lifecycle pause clears it.
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        exoPlayer.play()
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        if (playingChannel != null) {
            // The PlayerView exists only while a channel is set, and it is bound to the shared
            // player. Controls and focus are turned off so D-pad focus stays on the lists.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        useController = false
                        isFocusable = false
                        player = exoPlayer
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
            if (isBuffering.value) {
                CircularProgressIndicator(color = BrandAccent)
            }
        } else {
            // Placeholder shown in the black 16:9 frame until a channel is chosen.
            Icon(Icons.Default.PlayArrow, contentDescription = null, tint = TextGray, modifier = Modifier.size(48.dp))
        }
    }
}
