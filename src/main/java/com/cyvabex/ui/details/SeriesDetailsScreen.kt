/*
 * Renders a series from SeriesDetailsViewModel's uiState: a loading text, an error with its
 * message, or the details. On success a dimmed backdrop with two gradients sits under a lazy
 * column. The column's first item holds the cover, name, plot and favourite button, followed by
 * one header per season and the episodes of the open season. expandedSeason is local state holding
 * the key of the open season, or null; the header items receive it, and episode items are added
 * only for the matching key.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.cyvabex.data.model.Episode

/**
 * Series info, its seasons in numeric order (one open at a time) and the open season's episodes.
 */
@Composable
fun SeriesDetailsScreen(
    viewModel: SeriesDetailsViewModel = hiltViewModel(),
    onPlayClick: (episodeId: String, title: String) -> Unit
) {
    // isFavorite stays a State object rather than a delegated value, so remember can key on it and
    // the icon content is built once for that State, not once per value.
    val uiState by viewModel.uiState.collectAsState()
    val isFavorite = viewModel.isFavorite.collectAsState()
    val favoriteIcon = remember(isFavorite) { FavoriteIconContent(isFavorite) }
    // Holds the key of the one open season, or null when all are closed. It is plain remember
    // rather than saveable, so it returns to null whenever the screen leaves composition.
    val expandedSeason = remember { mutableStateOf<String?>(null) }
    val favoriteFocusRequester = remember { FocusRequester() }

    when (val state = uiState) {
        is SeriesDetailsUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Cargando Detalles...", color = Color.White, style = MaterialTheme.typography.bodyLarge)
        }
        is SeriesDetailsUiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("No se pudo cargar la serie.", color = Color.White, style = MaterialTheme.typography.titleLarge)
                Text(state.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
        }
        is SeriesDetailsUiState.Success -> {
            // info may be null, so each use below has a fallback: an empty name, no plot line and
            // no cover image.
            val info = state.seriesDetails.info
            // Sorted rather than put in a sorted map, so seasons whose numbers compare equal all stay.
            val seasons = state.seriesDetails.episodes.orEmpty().entries
                .sortedWith(compareBy(SeasonNumberComparator()) { it.key })
            // Keyed on Unit, so focus is requested once when the Success branch enters
            // composition, not on every recomposition. Leaving for Loading and coming back runs it
            // again.
            LaunchedEffect(Unit) { favoriteFocusRequester.requestFocus() }
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // The first backdrop image is preferred over the cover; with neither, the model is
                // null.
                AsyncImage(model = info?.backdropPath?.firstOrNull() ?: info?.cover, contentDescription = null, modifier = Modifier.fillMaxSize().alpha(0.5f), contentScale = ContentScale.Crop)
                // The vertical gradient fades the backdrop into the background towards the bottom,
                // and the next one darkens the left side, where the text sits.
                Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, MaterialTheme.colorScheme.background))))
                Box(modifier = Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(MaterialTheme.colorScheme.background, Color.Transparent))))

                TvLazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 58.dp, end = 58.dp, top = 58.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(32.dp)) {
                            AsyncImage(model = info?.cover, contentDescription = info?.name, modifier = Modifier.width(200.dp).aspectRatio(2f / 3f), contentScale = ContentScale.Crop)
                            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                Text(info?.name ?: "", style = MaterialTheme.typography.displaySmall, color = Color.White, fontWeight = FontWeight.Bold)
                                info?.plot?.let { Text(it, style = MaterialTheme.typography.bodyLarge, color = Color.White, maxLines = 5, overflow = TextOverflow.Ellipsis) }
                                Button(onClick = { viewModel.onToggleFavorite() }, modifier = Modifier.focusRequester(favoriteFocusRequester)) { Box { favoriteIcon(this) } }
                            }
                        }
                    }
                    // Each season adds its header and then, only when its key equals
                    // expandedSeason, its episodes, so the open season's episodes sit directly
                    // under their own header.
                    seasons.forEach { (seasonNumber, episodes) ->
                        // Keyed, so a header keeps its place and focus while the seasons above it open and close.
                        items(count = 1, key = { "season_$seasonNumber" }) { SeasonHeaderItem(seasonNumber, episodes, expandedSeason)(this) }
                        if (expandedSeason.value == seasonNumber) {
                            // Episode keys combine the season key and the episode id, so the same
                            // episode id in two seasons still gives two different keys.
                            items(
                                count = episodes.size,
                                key = ItemKeyLambda({ episode: Episode -> "episode_${seasonNumber}_${episode.id}" }, episodes),
                                contentType = ItemContentTypeLambda(DefaultItemContentType, episodes)
                            ) { index -> EpisodeItemContent(episodes, onPlayClick)(this, index) }
                        }
                    }
                }
            }
        }
    }
}
