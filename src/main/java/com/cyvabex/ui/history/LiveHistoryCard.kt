/*
 * Draws a watched live channel as a 200 dp card with its logo and its name below. On focus it
 * grows by 5 % and gets an accent border. The click is passed through unchanged.
 */
package com.cyvabex.ui.history

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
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
import com.cyvabex.data.model.WatchProgress
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.DeepBlueSurface

// A recently watched live channel: its logo and name; live has no progress to show
@Composable
internal fun LiveHistoryCard(item: WatchProgress, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        scale = CardDefaults.scale(focusedScale = 1.05f),
        modifier = Modifier.width(200.dp),
        colors = CardDefaults.colors(containerColor = DeepBlueSurface),
        border = CardDefaults.border(focusedBorder = Border(border = BorderStroke(2.dp, BrandAccent)))
    ) {
        Column {
            // Fit inside the padded 16:9 box shows the whole image, leaving empty margins when its
            // shape differs, rather than cropping it.
            AsyncImage(
                model = item.posterUrl,
                contentDescription = item.title,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).padding(12.dp)
            )
            // The name is cut to one line with an ellipsis, so every card in a row keeps the same
            // height.
            Text(
                text = item.title,
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
            )
        }
    }
}
