/*
 * Draws one audio or subtitle row in a lazy list and attaches the initial focus requester to the
 * row whose list position matches selectedIndex. The position counts an extra "off" row at the top
 * when one is shown.
 */
package com.cyvabex.ui.player.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.cyvabex.ui.player.model.TrackUiModel

@Composable
internal fun LazyItemScope.TracksSelectionItem(
    index: Int,
    items: List<TrackUiModel>,
    includeOffOption: Boolean,
    onTrackSelected: (TrackUiModel) -> Unit,
    selectedIndex: Int,
    initialFocusRequester: FocusRequester
) {
    val track = items[index]
    // When the "off" row sits at position 0, every track shifts down one place. Example:
    // includeOffOption true and index 2 gives itemIndex 3.
    val itemIndex = index + if (includeOffOption) 1 else 0
    val takesInitialFocus = itemIndex == selectedIndex
    // Keyed on both values, so the same click lambda is reused across recompositions until the
    // callback or the track changes.
    val callback = remember(onTrackSelected, track) {
        { onTrackSelected(track) }
    }
    TrackItem(
        name = track.name,
        isSelected = track.isSelected,
        onClick = callback,
        modifier = if (takesInitialFocus) {
            Modifier.focusRequester(initialFocusRequester)
        } else {
            Modifier
        }
    )
}
