/*
 * Lays out the karaoke screen as two columns: a search field over the matching songs on the left,
 * and the queue with play and clear buttons on the right. All state comes from KaraokeViewModel
 * flows collected as Compose state, and user actions go back through view model calls. Pressing
 * play navigates to the player route with the queued stream ids.
 */
package com.cyvabex.ui.karaoke

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.cyvabex.ui.login.darkTextFieldColors
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.DeepBlueSurface
import com.cyvabex.ui.theme.TextGray
import com.cyvabex.ui.theme.TextWhite

/**
 * Panel de karaoke: busca canciones de la categoría de karaoke, arma una cola y la reproduce en
 * orden en el reproductor.
 */
@Composable
fun KaraokeScreen(
    navController: NavController,
    viewModel: KaraokeViewModel = hiltViewModel()
) {
    // Every flow is collected as state, so any emission recomposes the screen with the new lists
    // and loading flag.
    val songs by viewModel.filteredSongs.collectAsState()
    val queue by viewModel.queue.collectAsState()
    val loading by viewModel.loading.collectAsState()
    // Kept as a State object rather than delegated: the text field reads its value, and the State
    // itself is passed to EmptySearchResultText.
    val searchQuery = viewModel.searchQuery.collectAsState()

    // The song column takes 60% and the queue column 40% of the width left after the 24 dp gap.
    Row(modifier = Modifier.fillMaxSize().padding(24.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
        Column(modifier = Modifier.weight(0.6f).fillMaxHeight()) {
            Text("Karaoke", style = MaterialTheme.typography.headlineMedium, color = TextWhite)
            Spacer(Modifier.height(12.dp))
            // Each change is forwarded to onSearchQueryChanged, and the field shows whatever the
            // view model's query flow holds, not a local copy.
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = viewModel::onSearchQueryChanged,
                label = { androidx.compose.material3.Text("Buscar canción") },
                singleLine = true,
                colors = darkTextFieldColors(),
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(12.dp))
            // While loading, a centered spinner fills the song area in place of the list.
            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = BrandAccent)
                }
            } else {
                TvLazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SongItemContent(songs, viewModel)
                    // The empty-result text is added after the song entries only when the filtered
                    // list has no songs.
                    if (songs.isEmpty()) EmptySearchResultText(searchQuery)
                }
            }
        }

        Column(modifier = Modifier.weight(0.4f).fillMaxHeight()) {
            // The header shows the queue length, for example Cola (3) with three songs queued.
            Text("Cola (${queue.size})", style = MaterialTheme.typography.headlineSmall, color = TextWhite)
            Spacer(Modifier.height(12.dp))
            if (queue.isEmpty()) {
                Text("Pulsa una canción para añadirla a la cola.", color = TextGray)
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    KaraokeButton("Reproducir cola") {
                        // The player plays the ids in this order and starts at the first one.
                        val ids = queue.joinToString(",") { it.streamId.toString() }
                        // With queued stream ids 12, 40 and 7, this navigates to
                        // player?karaokeIds=12,40,7&episodeId=12. first() is only reached in the
                        // non-empty branch.
                        navController.navigate("player?karaokeIds=$ids&episodeId=${queue.first().streamId}")
                    }
                    // Clearing is delegated to the view model, and the branch above switches to
                    // the hint once the queue flow is empty.
                    KaraokeButton("Vaciar cola", onClick = viewModel::clearQueue)
                }
                Spacer(Modifier.height(12.dp))
                TvLazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    QueueItemContent(queue, viewModel)
                }
            }
        }
    }
}

/**
 * Shared button style for the queue actions: translucent white at rest, and an accent fill with
 * dark text when focused.
 */
@Composable
private fun KaraokeButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        colors = ButtonDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.1f),
            contentColor = TextWhite,
            focusedContainerColor = BrandAccent,
            focusedContentColor = DeepBlueSurface
        )
    ) {
        Text(text)
    }
}
