/*
 * Renders one entry of a TV lazy list of category names as a clickable card, and reports clicks
 * through onCategorySelected with the entry's index. The entry at selectedIndex is tinted with
 * BrandAccent in both container and text. Focus is styled separately, with a bordered, slightly
 * enlarged card. The card keeps its own focus flag, set by onFocusChanged, which turns the label's
 * marquee scrolling on only while focused.
 */
package com.cyvabex.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.cyvabex.ui.theme.BrandAccent

class CategoryListItemContent(
    private val items: List<Any>,
    private val selectedIndex: Int,
    private val onCategorySelected: (Int) -> Unit
) {
    @OptIn(ExperimentalTvMaterial3Api::class)
    @Composable
    operator fun invoke(scope: TvLazyListItemScope, index: Int) {
        // The cast throws ClassCastException for any non-String item, so items must hold only
        // strings.
        val category = items[index] as String
        val isSelected = index == selectedIndex
        // Remembered per item composition so the flag survives recomposition; it starts false
        // until the card first gains focus.
        var isFocused by remember { mutableStateOf(false) }

        // The unfocused container stays transparent unless the entry is selected, so only the
        // selected card shows a tint at rest.
        Card(
            onClick = { onCategorySelected(index) },
            modifier = Modifier.fillMaxWidth().onFocusChanged { isFocused = it.isFocused },
            colors = CardDefaults.colors(
                containerColor = if (isSelected) BrandAccent.copy(alpha = 0.2f) else Color.Transparent,
                focusedContainerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.8f),
            ),
            scale = CardDefaults.scale(
                focusedScale = 1.02f
            ),
            border = CardDefaults.border(
                focusedBorder = Border(
                    border = BorderStroke(2.dp, BrandAccent),
                    shape = RoundedCornerShape(8.dp)
                )
            )
        ) {
            Text(
                text = category,
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .then(
                        if (isFocused) Modifier.basicMarquee() else Modifier
                    ),
                color = if (isSelected) BrandAccent else Color.White,
                style = MaterialTheme.typography.bodyLarge,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
