/*
 * Shows the user's playback history as a TV screen with up to three horizontal rows: recent live
 * channels, watched movies and watched series. Each row's data comes from a HistoryViewModel state
 * flow, and the screen recomposes whenever any of them emits. While loading it shows nothing, with
 * no history it shows a centred message, and otherwise it shows a clear-history button above the
 * non-empty rows. Clearing goes through a confirmation dialog that calls model.clearHistory() and
 * also launches clearLocalHistory(context) on the IO dispatcher. Movie and series cards show a
 * poster, a favourite mark, a rating badge and a watched-progress bar.
 */
package com.cyvabex.ui.history

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.items
import androidx.tv.material3.Border
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.ui.home.HomeContentItem
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.DeepBlueSurface
import com.cyvabex.ui.theme.ErrorRed
import com.cyvabex.ui.theme.TextGray
import com.cyvabex.ui.theme.TextWhite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every click in any row reaches onItemClicked as a plain WatchProgress, so the caller handles
 * live, movie and series entries through one callback.
 */
@Composable
fun HistoryScreen(
    model: HistoryViewModel = hiltViewModel(),
    onItemClicked: (WatchProgress) -> Unit
) {
    // Each collectAsState reads the flow's current value on the first frame and recomposes the
    // screen when that flow emits.
    val movies by model.moviesHistory.collectAsState()
    val series by model.seriesHistory.collectAsState()
    val live by model.liveHistory.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    
    // Confirmation Dialog State
    var showClearConfirmDialog by remember { mutableStateOf(false) }
    // The context is read here, during composition, because a composition local cannot be read
    // inside the launched coroutine below.
    val context = LocalContext.current
    // This scope is tied to the screen's composition, so coroutines launched in it are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    
    // The dialog exists only while the flag is true, and dismissing it or pressing either button
    // sets the flag back to false.
    if (showClearConfirmDialog) {
        AlertDialog(
            onDismissRequest = { showClearConfirmDialog = false },
            title = { ClearDialogTitle() },
            text = { ClearDialogText() },
            confirmButton = {
                Button(
                    onClick = { 
                        model.clearHistory()
                        scope.launch(Dispatchers.IO) {
                           // This runs off the main thread, and the dialog closes straight away
                           // without waiting for it to finish.
                           clearLocalHistory(context)
                        }
                        showClearConfirmDialog = false 
                    },
                    colors = ButtonDefaults.colors(
                        containerColor = Color.White.copy(alpha = 0.1f),
                        contentColor = ErrorRed,
                        focusedContainerColor = ErrorRed,
                        focusedContentColor = TextWhite
                    )
                ) {
                    ConfirmClearLabel()
                }
            },
            dismissButton = {
                Button(
                    onClick = { showClearConfirmDialog = false },
                    colors = ButtonDefaults.colors(
                        containerColor = Color.White.copy(alpha = 0.1f),
                        contentColor = TextWhite,
                        focusedContainerColor = BrandAccent,
                        focusedContentColor = DeepBlueSurface
                    )
                ) {
                    CancelLabel()
                }
            },
            containerColor = DeepBlueSurface,
            titleContentColor = TextWhite,
            textContentColor = TextGray
        )
    }

    // Loading is checked first so the empty-history message does not appear before the first data
    // arrives.
    if (isLoading) {
        // Nothing is shown while the history loads
    } else if (movies.isEmpty() && series.isEmpty() && live.isEmpty()) {
        // This branch is reached only when all three lists are empty at the same time.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("No hay historial de reproducción.", color = Color.White, style = MaterialTheme.typography.headlineSmall)
        }
    } else {
        // The column is built only when at least one list has entries, so it always holds the
        // clear button plus at least one row.
        TvLazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(32.dp)
        ) {
            // The clear button is the first item, so it is the top entry whenever any history
            // exists.
            item { 
                ClearHistoryButton(onClick = { showClearConfirmDialog = true })
            }
            // Rows appear in the order live, movies, series, and an empty list adds no item, so no
            // header is drawn for it.
            if (live.isNotEmpty()) {
                item { LiveHistoryRow("Canales Recientes", live, onItemClicked) }
            }
            if (movies.isNotEmpty()) {
                // Movie and series cards report EnrichedWatchProgress, and the wrapped
                // watchProgress is passed on so onItemClicked keeps a single type.
                item { ContinueWatchingRow("Películas Vistas", movies) { onItemClicked(it.watchProgress) } }
            }
            if (series.isNotEmpty()) {
               item { ContinueWatchingRow("Series Vistos", series) { onItemClicked(it.watchProgress) } }
            }
        }
    }
}

// Helper extension
private fun WatchProgress.toHomeContentItem(): HomeContentItem {
    // Copies the id, title, poster URL and type of a progress entry into a HomeContentItem, field
    // by field.
    return HomeContentItem(
        id = this.contentId,
        title = this.title,
        imageUrl = this.posterUrl,
        type = this.type
    )
}

/**
 * Draws a section header followed by a horizontal lazy row of poster cards, with a 24dp start
 * inset shared by the header and the row.
 */
@Composable
internal fun ContinueWatchingRow(
    title: String, 
    items: List<EnrichedWatchProgress>, 
    onItemClicked: (EnrichedWatchProgress) -> Unit
) {
    Text(
        text = title,
        style = MaterialTheme.typography.headlineSmall,
        color = Color.White,
        modifier = Modifier.padding(start = 24.dp, bottom = 16.dp)
    )
    
    TvLazyRow(
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // Each entry gets one card, and its click lambda captures that entry so the callback
        // receives the exact item shown.
        items(items) { item ->
            ContinueWatchingCard(
                item = item,
                onClick = { onItemClicked(item) }
            )
        }
    }
}

/**
 * Uses the same layout as ContinueWatchingRow, but takes raw WatchProgress entries and draws them
 * with LiveHistoryCard.
 */
@Composable
internal fun LiveHistoryRow(
    title: String, 
    items: List<WatchProgress>, 
    onItemClicked: (WatchProgress) -> Unit
) {
    Text(
        text = title,
        style = MaterialTheme.typography.headlineSmall,
        color = Color.White,
        modifier = Modifier.padding(start = 24.dp, bottom = 16.dp)
    )
    
    TvLazyRow(
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        items(items) { item ->
            LiveHistoryCard(
                item = item,
                onClick = { onItemClicked(item) }
            )
        }
    }
}

/**
 * Draws a poster card whose overlays are stacked in one Box, so later children draw on top of the
 * image.
 */
@Composable
internal fun ContinueWatchingCard(item: EnrichedWatchProgress, onClick: () -> Unit) {
    val progress = item.watchProgress
    
    // A fixed 150dp width with a 2:3 aspect ratio gives a 225dp-tall card, which grows to 1.05x
    // and gains a 2dp accent border when focused.
    Card(
        onClick = onClick,
        scale = CardDefaults.scale(focusedScale = 1.05f),
        modifier = Modifier
            .width(150.dp)
            .aspectRatio(2f/3f),
        border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(2.dp, BrandAccent)
            )
        )
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
             // Crop scaling fills the whole card regardless of the poster's own proportions,
             // cutting off any overflow.
             AsyncImage(
                model = progress.posterUrl,
                contentDescription = progress.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            
            // Favorite Icon
            if (item.isFavorite) {
                Icon(
                    imageVector = Icons.Filled.Favorite,
                    contentDescription = "Favorite",
                    tint = Color.Red,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .size(20.dp)
                )
            }
            
            // Rating Badge (Top Right)
            if (!item.rating.isNullOrBlank() && item.rating != "0") {
                // The badge is shown only when the rating is non-null, not blank and not exactly
                // "0"; a rating of "7.5", for example, shows a star followed by that text.
                Row(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Star,
                        contentDescription = "Rating",
                        tint = Color.Yellow,
                        modifier = Modifier.size(16.dp)
                    )
                    // The rating text is shown as stored, with no number formatting.
                    Text(
                        text = item.rating!!,
                        style = MaterialTheme.typography.bodySmall.copy(color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    )
                }
            }
        
            // Progress Bar at bottom
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Bottom
            ) {
                 // Requiring a positive duration avoids dividing by zero, and the Bottom-arranged
                 // column pins the bar to the card's lower edge. For example, position 1800 with
                 // duration 3600 gives 0.5, and a position past the duration is clamped to 1.
                 if (progress.duration > 0) {
                    val watchedFraction = (progress.position.toFloat() / progress.duration.toFloat()).coerceIn(0f, 1f)
                    androidx.compose.material3.LinearProgressIndicator(
                        progress = { watchedFraction },
                        modifier = Modifier.fillMaxWidth().height(3.dp),
                        color = BrandAccent,
                        trackColor = Color.White.copy(alpha = 0.3f)
                    )
                }
            }
        }
    }
}
