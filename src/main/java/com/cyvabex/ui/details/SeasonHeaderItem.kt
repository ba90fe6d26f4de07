package com.cyvabex.ui.details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import com.cyvabex.data.model.Episode

// Helper composable to handle the click logic for expanding/collapsing a season
internal class SeasonHeaderItem(private val seasonNumber: String, private val episodes: List<Episode>, private val expandedSeason: MutableState<String?>) {
    @Composable
    operator fun invoke(scope: TvLazyListItemScope) {
        // The click handler is remembered per season number and reads expandedSeason only when
        // clicked, so at most one season is expanded at a time.
        SeasonHeader(
            seasonNumber = seasonNumber,
            episodeCount = episodes.size,
            onClick = remember(seasonNumber) {
                {
                    // If the clicked season is already expanded, collapse it. Otherwise, expand it.
                    expandedSeason.value = if (expandedSeason.value == seasonNumber) null else seasonNumber
                }
            }
        )
    }
}
