package com.cyvabex.ui.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.cyvabex.data.model.VodItem
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.TextGray
import com.cyvabex.ui.theme.TextWhite

/**
 * One slide of the "Recién Agregado" carousel: the backdrop (the cover when there is none) with
 * the title, type, year, rating and plot over a dark gradient.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun FeaturedContentCard(
    movie: VodItem,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxSize(),
        shape = CardDefaults.shape(RoundedCornerShape(12.dp)),
        scale = CardDefaults.scale(focusedScale = 1f)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            AsyncImage(
                model = movie.backdropPath?.firstOrNull() ?: movie.cover ?: movie.streamIcon,
                contentDescription = movie.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.horizontalGradient(listOf(Color.Black.copy(alpha = 0.9f), Color.Transparent)))
            )
            Column(
                modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth(0.55f).padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = movie.name,
                    color = TextWhite,
                    style = MaterialTheme.typography.headlineMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(if (movie.type == "series") "Serie" else "Película", color = BrandAccent, style = MaterialTheme.typography.labelLarge)
                    (movie.year ?: movie.releaseDate?.take(4))?.takeIf { it.isNotBlank() }?.let {
                        Text(it, color = TextGray, style = MaterialTheme.typography.labelLarge)
                    }
                    movie.rating?.takeIf { it.isNotBlank() }?.let {
                        Text("★ $it", color = TextGray, style = MaterialTheme.typography.labelLarge)
                    }
                }
                movie.plot?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = TextGray, style = MaterialTheme.typography.bodyMedium, maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
