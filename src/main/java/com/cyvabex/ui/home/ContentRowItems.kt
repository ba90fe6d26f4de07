/*
 * Feeds a row's entries to a TV lazy list. Each entry is keyed by its id and rendered through
 * ContentItemContent. All entries share one focus-requester map, view model, context and logo
 * state.
 */
package com.cyvabex.ui.home

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.tv.foundation.lazy.list.TvLazyListScope

    class ContentRowItems(
        private val row: ContentRow,
        private val onItemClicked: (HomeContentItem) -> Unit,
        private val focusRequesters: MutableMap<String, FocusRequester>,
        private val viewModel: HomeViewModel,
        private val context: Context,
        private val appLogoUrl: State<String>
    ) : (TvLazyListScope) -> Unit {
        override fun invoke(scope: TvLazyListScope) {
            val items = row.items
            // Keys are item ids, so they must be unique within the row. The content type is always
            // null, so every entry falls into one reuse group.
            scope.items(
                count = items.size,
                key = ItemKeyAt({ it.id }, items),
                contentType = ItemContentTypeAt(NullContentType, items)
            ) { index ->
                ContentItemContent(
                    items = items,
                    index = index,
                    context = context,
                    appLogoUrl = appLogoUrl,
                    focusRequesters = focusRequesters,
                    viewModel = viewModel,
                    onItemClicked = onItemClicked
                )
            }
        }
    }
