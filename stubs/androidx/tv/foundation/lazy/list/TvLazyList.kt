// Stand-in for androidx.tv:tv-foundation (not served here): TvLazyColumn and TvLazyRow with their
// TvLazyListScope / TvLazyListItemScope, delegating to Compose foundation's LazyColumn and LazyRow.
package androidx.tv.foundation.lazy.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun TvLazyColumn(
    modifier: Modifier = Modifier,
    state: TvLazyListState = rememberTvLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: TvLazyListScope.() -> Unit
) {
    // Focus scrolls this list the way a plain LazyColumn does, just bringing the focused item into
    // view. tv-foundation's TvLazyColumn instead holds the focused item at its pivot offsets, a
    // fixed fraction of the viewport.
    LazyColumn(
        modifier = modifier,
        state = state.lazyListState,
        contentPadding = contentPadding,
        verticalArrangement = verticalArrangement
    ) {
        TvLazyListScope(this).content()
    }
}

@Composable
fun TvLazyRow(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    content: TvLazyListScope.() -> Unit
) {
    LazyRow(
        modifier = modifier,
        contentPadding = contentPadding,
        horizontalArrangement = horizontalArrangement
    ) {
        TvLazyListScope(this).content()
    }
}

/** Receiver of a TV lazy list's content: each item goes to the wrapped LazyListScope. */
class TvLazyListScope internal constructor(private val scope: LazyListScope) {
    fun item(content: @Composable TvLazyListItemScope.() -> Unit) {
        scope.item { TvLazyListItemScope(this).content() }
    }

    fun items(
        count: Int,
        key: ((index: Int) -> Any)? = null,
        contentType: (index: Int) -> Any? = { null },
        itemContent: @Composable TvLazyListItemScope.(index: Int) -> Unit
    ) {
        scope.items(count, key, contentType) { index -> TvLazyListItemScope(this).itemContent(index) }
    }
}

/** Receiver of one item's content: the LazyItemScope of the item it stands for. */
class TvLazyListItemScope internal constructor(scope: LazyItemScope) : LazyItemScope by scope

fun <T> TvLazyListScope.items(
    items: List<T>,
    itemContent: @Composable TvLazyListItemScope.(item: T) -> Unit
) = items(count = items.size) { index -> itemContent(items[index]) }

fun <T> TvLazyListScope.itemsIndexed(
    items: List<T>,
    key: ((index: Int, item: T) -> Any)? = null,
    itemContent: @Composable TvLazyListItemScope.(index: Int, item: T) -> Unit
) = items(
    count = items.size,
    key = key?.let { itemKey -> { index: Int -> itemKey(index, items[index]) } }
) { index ->
    itemContent(index, items[index])
}
