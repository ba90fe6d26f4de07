package com.cyvabex.ui.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.cyvabex.data.model.VodItem

/**
 * Poster, title, facts, plot and the play and favourite buttons of a movie. The play button carries
 * playButtonFocusRequester, which DetailsScreen focuses as soon as the details are shown.
 */
@Composable
fun DetailsHeader(
    item: VodItem,
    playButtonFocusRequester: FocusRequester,
    onPlayClicked: (Int, String) -> Unit,
    model: DetailsViewModel,
    isFavorite: Boolean
) {
    val favoriteState = rememberUpdatedState(isFavorite)
    val favoriteIcon = remember(favoriteState) { FavoriteIconContent(favoriteState) }
    val infoStyle = MaterialTheme.typography.bodyMedium
    val infoColor = Color.White.copy(alpha = 0.8f)

    Row(horizontalArrangement = Arrangement.spacedBy(32.dp)) {
        AsyncImage(
            model = item.cover ?: item.streamIcon,
            contentDescription = item.name,
            modifier = Modifier.width(220.dp).aspectRatio(2f / 3f).clip(MaterialTheme.shapes.medium),
            contentScale = ContentScale.Crop
        )
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(item.name, style = MaterialTheme.typography.displaySmall, color = Color.White, fontWeight = FontWeight.Bold)
            // Only the facts the item has are listed.
            listOf(
                "Año:" to (item.year ?: item.releaseDate?.take(4)),
                "Calificación:" to item.rating,
                "Género:" to item.genre,
                "Duración:" to item.duration,
                "Director:" to item.director,
                "Reparto:" to item.cast
            ).forEach { (label, value) ->
                if (!value.isNullOrBlank()) InfoText(label, value, infoStyle, infoColor)
            }
            if (!item.plot.isNullOrBlank()) {
                Text(item.plot, style = MaterialTheme.typography.bodyLarge, color = Color.White, maxLines = 5, overflow = TextOverflow.Ellipsis)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Button(
                    onClick = { onPlayClicked(item.streamId, item.name) },
                    modifier = Modifier.focusRequester(playButtonFocusRequester),
                    content = PlayButtonContent.iconAndLabel
                )
                Button(onClick = { model.onToggleFavorite() }) { Box { favoriteIcon(this) } }
            }
        }
    }
}
