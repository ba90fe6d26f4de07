/*
 * Shows the featured items as a full-width 21:9 carousel, with a caption over its top-left corner.
 * Each slide takes its FocusRequester from the caller's map, keyed by the stream id as a string,
 * and one is created only when that key is absent. When a slide gains focus it passes that key to
 * the view model, and a click passes the slide's item to the callback. The list is read from
 * State, so a change to it recomposes the carousel.
 */
package com.cyvabex.ui.home

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import androidx.tv.material3.Carousel
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.cyvabex.data.model.VodItem
import com.cyvabex.ui.cards.FeaturedContentCard

@OptIn(ExperimentalTvMaterial3Api::class)
internal class FeaturedSectionItem(
    private val featuredMovies: State<List<VodItem>>,
    private val focusRequesters: MutableMap<String, FocusRequester>,
    private val viewModel: HomeViewModel,
    private val onFeaturedItemClicked: (VodItem) -> Unit
) {
    @Composable
    operator fun TvLazyListItemScope.invoke() {
        Box(modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 16.dp)) {
            Carousel(
                itemCount = featuredMovies.value.size,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(21f / 9f)
                    .focusGroup(),
            ) { index ->
                val movie = featuredMovies.value[index]
                // The same string is both the map key and the id sent to the view model, so
                // streamId 42 gives "42" for both.
                val uniqueKey = movie.streamId.toString()
                // Reuse one requester per stream so focus can be restored later
                val requester = remember(movie.streamId) {
                    focusRequesters.getOrPut(uniqueKey) { FocusRequester() }
                }
                FeaturedContentCard(
                    movie = movie,
                    modifier = Modifier
                        .onFocusChanged {
                            // hasFocus stays true while a child of the card has focus. Focus loss
                            // is ignored, so the stored id remains after focus moves away.
                            if (it.hasFocus) {
                                viewModel.setLastFocusedItemId(uniqueKey)
                            }
                        }
                        .focusRequester(requester),
                    onClick = { onFeaturedItemClicked(movie) }
                )
            }
            // This comes after the carousel in the Box, so it is drawn on top of it.
            Text("Recién Agregado", modifier = Modifier.align(Alignment.TopStart).padding(16.dp), color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall)
        }
    }
}
