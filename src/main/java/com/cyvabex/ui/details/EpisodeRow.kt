/*
 * Draws one episode as a focusable card: a thumbnail on the left, then the title, the duration and
 * a short plot, with an accent border while focused. A click passes the episode id and the same
 * title the card shows to the caller's play callback.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.cyvabex.data.model.Episode
import com.cyvabex.ui.theme.BrandAccent

// One episode of an open season; clicking it plays the episode
@Composable
fun EpisodeRow(episode: Episode, onPlayEpisodeClicked: (episodeId: String, title: String) -> Unit) {
    // Without a title the number is used instead, so episodeNum 3 reads "Episodio 3" and a missing
    // number reads "Episodio " with a trailing space. This text is also what the play callback
    // receives.
    val title = episode.title ?: "Episodio ${episode.episodeNum ?: ""}"
    Card(
        // An episode without an id cannot be played.
        onClick = { episode.id?.let { onPlayEpisodeClicked(it, title) } },
        modifier = Modifier.fillMaxWidth().padding(start = 24.dp),
        colors = CardDefaults.colors(containerColor = Color.White.copy(alpha = 0.05f)),
        border = CardDefaults.border(focusedBorder = Border(border = BorderStroke(2.dp, BrandAccent)))
    ) {
        Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The fixed 160 by 90 box keeps every row the same height whether or not an image
            // loads; Crop fills that box and cuts off the edges of a thumbnail with another shape.
            AsyncImage(
                model = episode.info?.movieImage,
                contentDescription = null,
                modifier = Modifier.width(160.dp).height(90.dp),
                contentScale = ContentScale.Crop
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(title, style = MaterialTheme.typography.titleSmall, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The duration and plot lines are added only when present, so an episode without
                // info shows just its title.
                episode.info?.duration?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = Color.Gray) }
                episode.info?.plot?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.7f), maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
