/*
 * Builds the scrolling body of the home sections that show rows of cards. ContentGrid stacks an
 * optional featured carousel and then one of three things: four shimmer placeholders while
 * contentState.isLoadingRows is true, an empty-state message, or one column per ContentRow.
 * ContentGridRowContent hands one row's cards to ContentRowItems for a horizontal list. The same
 * focusRequesters map and viewModel are passed to the featured section and every row.
 */
package com.cyvabex.ui.home

import android.content.Context
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.foundation.lazy.list.TvLazyListScope
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.cyvabex.data.model.VodItem
import com.cyvabex.ui.theme.TextGray

/**
 * The cards of one row inside its TvLazyRow, keyed by item id.
 */
fun TvLazyListScope.ContentGridRowContent(
    row: ContentRow,
    onItemClicked: (HomeContentItem) -> Unit,
    focusRequesters: MutableMap<String, FocusRequester>,
    viewModel: HomeViewModel,
    context: Context,
    appLogoUrl: State<String>
) = ContentRowItems(row, onItemClicked, focusRequesters, viewModel, context, appLogoUrl).invoke(this)

/**
 * The movie, series, favourites and history sections: the "Recién Agregado" carousel when it has
 * items, then one titled row per ContentRow; shimmer rows while the rows are being built.
 */
@Composable
internal fun ContentGrid(
    contentState: MenuContentState,
    featuredMovies: State<List<VodItem>>,
    focusRequesters: MutableMap<String, FocusRequester>,
    viewModel: HomeViewModel,
    appLogoUrl: State<String>,
    onItemClicked: (HomeContentItem) -> Unit,
    onFeaturedItemClicked: (VodItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // Read here because the row builders are created inside the column's content lambda, which is
    // not composable, so they take the context as a plain value.
    val context = LocalContext.current
    // The sweep runs only while the placeholders show.
    val shimmer = if (contentState.isLoadingRows) ShimmerItem(shimmerBrush()) else null
    // Rebuilt only when one of these four inputs changes. featuredMovies is a State, so a new
    // movie list reaches the section without a rebuild.
    val featuredSection = remember(featuredMovies, focusRequesters, viewModel, onFeaturedItemClicked) {
        FeaturedSectionItem(featuredMovies, focusRequesters, viewModel, onFeaturedItemClicked)
    }
    val rows = contentState.rows
    TvLazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // Reading featuredMovies.value here adds the carousel item as soon as the list has entries
        // and removes it when the list is empty.
        if (featuredMovies.value.isNotEmpty()) {
            item { with(featuredSection) { invoke() } }
        }
        if (shimmer != null) {
            // Exactly four placeholder rows are shown, however many real rows follow.
            items(count = 4) { index -> with(shimmer) { invoke(index) } }
        } else if (rows.isEmpty()) {
            item {
                // The favourites section gets its own empty message; every other section shares
                // the generic one.
                Text(
                    text = if (contentState.menuId == "favorites") "Aún no tienes favoritos." else "No hay contenido disponible.",
                    color = TextGray,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(24.dp)
                )
            }
        } else {
            // Built with the current rows each time the column content runs, then called once per
            // row index.
            val rowContent = ContentGridItemContent(rows, onItemClicked, focusRequesters, viewModel, context, appLogoUrl)
            items(count = rows.size) { rowIndex ->
                val scope = this
                Column { rowContent(scope, rowIndex) }
            }
        }
    }
}

/**
 * A light band sweeping across the placeholders while rows load.
 */
@Composable
private fun shimmerBrush(): Brush {
    val transition = rememberInfiniteTransition(label = "shimmer")
    val offset by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 1200, easing = LinearEasing), RepeatMode.Restart),
        label = "shimmerOffset"
    )
    val colors = listOf(Color.White.copy(alpha = 0.08f), Color.White.copy(alpha = 0.2f), Color.White.copy(alpha = 0.08f))
    // The offset moves from 0 to 1000 px every 1.2 s and restarts. The band runs diagonally from
    // 300 px behind the offset to the offset itself, so at offset 500 it spans (200, 0) to (500,
    // 300), with the bright middle stop near (350, 150).
    return Brush.linearGradient(colors, start = Offset(offset - 300f, 0f), end = Offset(offset, 300f))
}
