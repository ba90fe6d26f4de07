/*
 * Renders the "Desactivar" row of a track list, which selects no track by calling onTrackSelected
 * with null.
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
fun LazyItemScope.PlayerSettingsDisableTrackItem(tracks: List<TrackUiModel>, onTrackSelected: (String?) -> Unit, selectedIndex: Int, initialFocusRequester: FocusRequester) {
    // The row counts as selected when no track is, which includes an empty list; it takes initial
    // focus only when selectedIndex is 0.
    TrackItem(
        name = "Desactivar", 
        isSelected = tracks.none { it.isSelected }, 
        onClick = remember(onTrackSelected) { { onTrackSelected(null) } }, 
        modifier = if (selectedIndex == 0) Modifier.focusRequester(initialFocusRequester) else Modifier
    )
}
