/*
 * Renders one row of a lazy episode list. It looks up the episode by index and flags it as current
 * when it matches currentEpisodeIndex. Only the row at targetIndex gets initialFocusRequester.
 */
package com.cyvabex.ui.player.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.cyvabex.data.model.Episode

internal class EpisodeItemContent(
    private val items: List<Episode>,
    private val currentEpisodeIndex: Int,
    private val targetIndex: Int,
    private val onEpisodeSelected: (String) -> Unit,
    private val initialFocusRequester: FocusRequester,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val episode = items[index]
        val isCurrent = index == currentEpisodeIndex
        val isTarget = index == targetIndex

        // Clicking an episode whose id is null does nothing. The lambda is re-created only when
        // the episode or the callback changes.
        val onClick: () -> Unit = remember(episode, onEpisodeSelected) {
            { episode.id?.let { onEpisodeSelected(it) } }
        }

        val extraModifier = if (isTarget) Modifier.focusRequester(initialFocusRequester) else Modifier
        EpisodeItem(episode, isCurrent, onClick, extraModifier)
    }
}
