/*
 * Renders a titled horizontal row of recommendation cards as a composable lambda for a TV lazy
 * list item. Each VodItem in the shared state becomes a HomeContentItem for ContentCard, and
 * clicking a card passes its stream id back to the view model's loadNewContent. The state's value
 * is read during composition, so the row follows later changes to the list.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.items
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.cyvabex.R
import com.cyvabex.data.model.VodItem
import com.cyvabex.ui.cards.ContentCard
import com.cyvabex.ui.home.HomeContentItem

internal class RecommendationsItem(
    private val recommendations: State<List<VodItem>>,
    private val viewModel: DetailsViewModel
) : @Composable (TvLazyListItemScope) -> Unit {

    @Composable
    @Suppress("ktlint:standard:function-naming")
    override fun invoke(scope: TvLazyListItemScope) {
        Column {
            Text(
                text = stringResource(id = R.string.details_you_might_also_like),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            TvLazyRow(
                horizontalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                // No key is given, so items are tracked by position, and an empty list still shows
                // the heading above an empty row. The stream id is turned into a string for the
                // card id, and the type is always "movie".
                items(recommendations.value) { item ->
                    ContentCard(
                        item = HomeContentItem(
                            id = item.streamId.toString(),
                            title = item.name,
                            imageUrl = item.streamIcon,
                            type = "movie",
                            rating = item.rating,
                        ),
                        width = 150.dp,
                        onClick = {
                            viewModel.loadNewContent(item.streamId)
                        }
                    )
                }
            }
        }
    }
}
