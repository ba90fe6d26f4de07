/*
 * Draws one titled row of the home content grid. invoke looks up the ContentRow at the given
 * index, shows its title as a heading, then lays out its items in a horizontally scrolling TV row.
 * The other constructor values are passed unchanged to ContentGridRowContent.
 */
package com.cyvabex.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

internal class ContentGridItemContent(
    private val items: List<ContentRow>,
    private val onItemClicked: (HomeContentItem) -> Unit,
    private val focusRequesters: MutableMap<String, FocusRequester>,
    private val viewModel: HomeViewModel,
    private val context: Context,
    private val appLogoUrl: State<String>
) {
    @Composable
    operator fun invoke(scope: TvLazyListItemScope, rowIndex: Int) {
        // rowIndex must lie in 0 until items.size, or items[rowIndex] throws
        // IndexOutOfBoundsException.
        val row = items[rowIndex]
        Text(
            text = row.title,
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.padding(start = 24.dp, bottom = 16.dp)
        )
        // The 24.dp horizontal padding matches the title's 24.dp start padding, so the first card
        // lines up under the heading.
        TvLazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            ContentGridRowContent(row, onItemClicked, focusRequesters, viewModel, context, appLogoUrl)
        }
    }
}
