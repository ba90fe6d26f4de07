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
    // index must be a valid position in channels, or this throws; the row renders channels[index]
    // only.
    val item = channels[index]
    val isSelected = item.id == selectedChannelId

    val isPlaying = item.id == playingChannelId
    var isFocused by remember { mutableStateOf(false) }

    // Keyed by item.id and stored in the caller's shared map, so the caller can move focus to a
    // channel by its id, and a recomposed row reuses the same requester. Entries are only added
    // here, never removed.
    val focusRequester = remember(item.id) { focusRequesters.getOrPut(item.id) { FocusRequester() } }
    val modifier = Modifier
        .fillMaxWidth()
        .focusRequester(focusRequester)
        .onFocusChanged {
            isFocused = it.isFocused
            // The callback fires only on gaining focus; losing focus just clears the local flag.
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
            // A null or blank URL skips the network load and draws the fallback painter directly.
            // The same painter also covers load errors.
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
            // Focus takes precedence over playing, so the playing channel shows the accent colour
            // only while it is not focused.
            val color = if (isFocused) Color.White else if (isPlaying) BrandAccent else Color.White.copy(alpha = 0.75f)
            // weight(1f) gives the title whatever width is left, so the play icon keeps its space.
            // The marquee runs only on the focused row; other rows ellipsize.
            val rowModifier = Modifier.weight(1f).then(if (isFocused) Modifier.basicMarquee() else Modifier)
            
            Text(
                text = item.title ?: "Canal Desconocido",
                modifier = rowModifier,
                color = color,
                fontWeight = if (isFocused || isPlaying) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge
            )
            if (isPlaying) {
                Spacer(modifier = Modifier.width(8.dp))
                // The tint reuses the title colour, so it switches to white when the row is
                // focused.
                Icon(Icons.Default.PlayArrow, contentDescription="Reproduciendo", modifier=Modifier.size(20.dp), tint = color)
            }
        }
    }
}
