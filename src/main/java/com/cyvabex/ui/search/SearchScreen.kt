package com.cyvabex.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.foundation.lazy.list.TvLazyRow
import androidx.tv.foundation.lazy.list.items
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.cyvabex.ui.cards.ContentCard
import com.cyvabex.ui.cards.LiveChannelCard
import com.cyvabex.ui.home.HomeContentItem
import com.cyvabex.ui.search.SearchViewModel.SearchFilter
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.DeepBlueSurface
import com.cyvabex.ui.theme.TextGray
import com.cyvabex.ui.theme.TextWhite

private val filterLabels = listOf(
    SearchFilter.ALL to "Todo",
    SearchFilter.MOVIES to "Películas",
    SearchFilter.SERIES to "Series",
    SearchFilter.LIVE to "Canales"
)

/**
 * Search panel of the home screen: the query, a filter (all, movies, series, channels) and one
 * row of results per kind. A result opens like any card on home, through onContentClick.
 */
@Composable
fun SearchScreen(
    onContentClick: (HomeContentItem) -> Unit,
    viewModel: SearchViewModel = hiltViewModel()
) {
    val query = viewModel.searchQuery.value
    val filter = viewModel.selectedFilter.value
    val movies = viewModel.filteredMovies.map {
        HomeContentItem(it.streamId.toString(), it.name, it.cover ?: it.streamIcon, "movie", it.rating, categoryId = it.categoryId)
    }
    val series = viewModel.filteredSeries.map {
        HomeContentItem(it.seriesId.toString(), it.name, it.cover, "series", it.rating, categoryId = it.categoryId)
    }
    val channels = viewModel.filteredChannels.map {
        HomeContentItem(it.streamId.toString(), it.name, it.streamIcon, "live", categoryId = it.categoryId)
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        OutlinedTextField(
            value = query,
            onValueChange = { viewModel.onSearch(it) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text("Buscar películas, series o canales", color = TextGray) },
            leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null, tint = TextGray) },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextWhite,
                unfocusedTextColor = TextWhite,
                focusedBorderColor = BrandAccent,
                cursorColor = BrandAccent
            )
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            filterLabels.forEach { (option, label) ->
                val selected = option == filter
                Button(
                    onClick = { viewModel.updateFilter(option) },
                    colors = ButtonDefaults.colors(
                        containerColor = if (selected) BrandAccent.copy(alpha = 0.3f) else DeepBlueSurface,
                        contentColor = if (selected) BrandAccent else TextWhite,
                        focusedContainerColor = BrandAccent,
                        focusedContentColor = DeepBlueSurface
                    )
                ) {
                    Text(label)
                }
            }
        }
        TvLazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            if (movies.isNotEmpty()) item { SearchResultRow("Películas", movies, onContentClick) }
            if (series.isNotEmpty()) item { SearchResultRow("Series", series, onContentClick) }
            if (channels.isNotEmpty()) item { SearchResultRow("Canales", channels, onContentClick) }
            if (query.length >= 2 && movies.isEmpty() && series.isEmpty() && channels.isEmpty()) {
                item { Text("Sin resultados para \"$query\".", color = TextGray, style = MaterialTheme.typography.titleMedium) }
            }
        }
    }
}

@Composable
private fun SearchResultRow(title: String, items: List<HomeContentItem>, onContentClick: (HomeContentItem) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(title, color = TextWhite, style = MaterialTheme.typography.headlineSmall)
        TvLazyRow(
            contentPadding = PaddingValues(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            items(items) { item ->
                if (item.type == "live") {
                    LiveChannelCard(item = item, fallbackLogoUrl = "", onClick = { onContentClick(item) })
                } else {
                    ContentCard(item = item, onClick = { onContentClick(item) })
                }
            }
        }
    }
}
