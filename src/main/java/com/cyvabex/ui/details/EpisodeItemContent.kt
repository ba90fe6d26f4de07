/*
 * Renders one episode of a lazy TV list by index, passing the episode at that position to
 * EpisodeRow with a remembered wrapper around the play callback. The wrapper is rebuilt only when
 * that callback changes.
 */
package com.cyvabex.ui.details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import com.cyvabex.data.model.Episode

// Helper class for the episode items LazyListScope
class EpisodeItemContent(private val items: List<Episode>, private val onPlayEpisodeClicked: (String, String) -> Unit) {
    @Composable
    operator fun invoke(scope: TvLazyListItemScope, index: Int) {
        // Throws if index is outside items.
        val episode = items[index]
        EpisodeRow(
            episode = episode,
            onPlayEpisodeClicked = remember(onPlayEpisodeClicked) {
                { episodeId: String, title: String -> onPlayEpisodeClicked(episodeId, title) }
            }
        )
    }
}
