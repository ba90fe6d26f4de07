/*
 * Adds one list item holding a gray message that quotes the current search query, for when a
 * search returns no songs.
 */
package com.cyvabex.ui.karaoke

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListScope
import androidx.tv.material3.Text

/** Texto que se muestra cuando la búsqueda no devuelve canciones. */
fun TvLazyListScope.EmptySearchResultText(searchQuery: State<String>) {
    // The query state is read inside this item's content, so the message follows later changes to
    // the query.
    item {
        Text(
            text = "No se encontraron resultados para \"${searchQuery.value}\"",
            modifier = Modifier.padding(start = 8.dp, top = 16.dp),
            color = Color.Gray
        )
    }
}
