package com.cyvabex.ui.cards

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import com.cyvabex.ui.home.HomeContentItem
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.DeepBlueSurface
import com.cyvabex.ui.theme.TextWhite

/**
 * Wide card (16:9) of a live channel: its logo, or the app logo when the channel has none or it
 * fails to load, above the channel name.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun LiveChannelCard(
    item: HomeContentItem,
    modifier: Modifier = Modifier,
    fallbackLogoUrl: String,
    onLongClick: () -> Unit = {},
    onClick: () -> Unit
) {
    val fallback = rememberAsyncImagePainter(model = fallbackLogoUrl)
    Card(
        onClick = onClick,
        onLongClick = onLongClick,
        modifier = modifier.width(220.dp),
        shape = CardDefaults.shape(RoundedCornerShape(8.dp)),
        colors = CardDefaults.colors(containerColor = DeepBlueSurface),
        scale = CardDefaults.scale(focusedScale = 1.05f),
        border = CardDefaults.border(
            focusedBorder = Border(border = BorderStroke(2.dp, BrandAccent), shape = RoundedCornerShape(8.dp))
        )
    ) {
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
            AsyncImage(
                model = item.imageUrl?.takeIf { it.isNotBlank() },
                contentDescription = item.title,
                modifier = Modifier.align(Alignment.Center).fillMaxWidth().padding(20.dp),
                error = fallback,
                fallback = fallback,
                contentScale = ContentScale.Fit
            )
            if (item.isFavorite) {
                Icon(
                    Icons.Filled.Favorite,
                    contentDescription = "Favorito",
                    tint = BrandAccent,
                    modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(18.dp)
                )
            }
        }
        Text(
            text = item.title ?: "Canal Desconocido",
            color = TextWhite,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp)
        )
    }
}
