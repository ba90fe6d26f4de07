/*
 * Shows a side overlay on the player for picking a live channel: a category column on the left and
 * the channels of the chosen category on the right. ChannelOverlay owns the state. Focusing a
 * category highlights it at once, but the channel list only switches after focus has stayed on
 * that category for 250 ms. CategoryListItem reports focus back through onFocus. ChannelListItem
 * turns the centre or Enter key into either a channel selection (short press) or a favourite
 * toggle (held key). Both row types draw a thin accent outline only while they hold focus.
 */
package com.cyvabex.ui.player

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.foundation.lazy.list.rememberTvLazyListState
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cyvabex.data.model.Category
import com.cyvabex.data.model.LiveStream
import com.cyvabex.ui.theme.BrandAccent
import kotlinx.coroutines.delay

/**
 * Overlay to switch between channels within categories.
 * Navigation: Categories (Left) -> Channels (Right).
 */
@Composable
fun ChannelOverlay(
    categories: List<Category>,
    channels: List<LiveStream>,
    currentChannelId: String,
    fallbackIconUrl: String? = null,
    favoriteIds: Set<String>,
    onChannelSelect: (LiveStream) -> Unit,
    onDismiss: () -> Unit,
    onToggleFavorite: (LiveStream) -> Unit
) {
    // Create a special "All" category
    val allCategory = Category(
        categoryId = "-1",
        categoryName = "Todos",
        type = "live"
    )
    // The synthetic entry is always first. Its id "-1" is the sentinel that the filter below
    // treats as "no filter".
    val displayCategories = listOf(allCategory) + categories

    // Default to the category of the current channel, or "All" if not found
    var focusedCategoryInfo by remember {
        val currentChannel = channels.find { it.streamId.toString() == currentChannelId }
        mutableStateOf(
            categories.find { currentChannel?.categoryId?.split(",")?.contains(it.categoryId) == true } ?: displayCategories.first()
        )
    }
    // Two states are kept. focusedCategoryInfo follows focus and drives the highlight.
    // currentCategoryInfo lags behind it and drives which channels are listed.
    var currentCategoryInfo by remember { mutableStateOf(focusedCategoryInfo) }
    // Each focus change restarts this effect and cancels the pending delay. Scrolling quickly
    // through ten categories therefore commits only the one that focus rests on.
    LaunchedEffect(focusedCategoryInfo) {
        delay(250) // 250ms debounce before loading channels
        currentCategoryInfo = focusedCategoryInfo
    }

    // The filter is recomputed only when the committed category or the channel list changes, not
    // on every recomposition.
    val channelsForCategory = remember(currentCategoryInfo, channels) {
        if (currentCategoryInfo.categoryId == "-1") {
            channels
        } else {
            // A channel in several categories carries their ids joined by commas, e.g. "3,7"
            channels.filter { it.categoryId.split(",").contains(currentCategoryInfo.categoryId) }
        }
    }

    val initialCategoryFocusRequester = remember { FocusRequester() }
    val initialChannelFocusRequester = remember { FocusRequester() }

    // Main Container
    Box(modifier = Modifier.fillMaxSize()) {

        // Two-Column Layout
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.7f)
                .align(Alignment.CenterStart)
                .background(Color.Black.copy(alpha = 0.85f)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Left Column: Categories
            TvLazyColumn(
                modifier = Modifier
                    .weight(0.4f) // Categories take 40% width
                    .fillMaxHeight()
                    .background(Color.DarkGray.copy(alpha = 0.2f))
                    .focusRequester(initialCategoryFocusRequester)
                    .padding(horizontal = 8.dp, vertical = 16.dp)
            ) {
                // Keys must be unique, so a real category whose id is also "-1" would clash with
                // the synthetic entry.
                items(
                    count = displayCategories.size,
                    key = { displayCategories[it].categoryId }
                ) { index ->
                    val category = displayCategories[index]
                    // Selection is compared against the focused category rather than the committed
                    // one. The highlight stays on the last category focused even after focus moves
                    // into the channel column.
                    CategoryListItem(
                        category = category,
                        isSelected = focusedCategoryInfo.categoryId == category.categoryId,
                        onFocus = {
                            focusedCategoryInfo = category
                        }
                    )
                }
            }

            // Right Column: Channels
            val channelListState = rememberTvLazyListState()

            // This effect also runs on first composition. After that it resets the list to the top
            // whenever the debounced category changes, so a new category never opens part-way
            // down.
            LaunchedEffect(currentCategoryInfo) {
                channelListState.scrollToItem(0)
            }
            // Keyed on Unit, so it runs once. It uses the channel list of the starting category.
            // If the current channel is in that list, the list scrolls to it. Focus goes to the
            // channel column either way.
            LaunchedEffect(Unit) {
                val index =
                    channelsForCategory.indexOfFirst { it.streamId.toString() == currentChannelId }
                if (index != -1) {
                    channelListState.scrollToItem(index)
                }
                initialChannelFocusRequester.requestFocus()
            }

            val context = LocalContext.current
            // One painter is shared by every row as both placeholder and error image. It shows the
            // fallbackIconUrl (the app logo), or the launcher drawable if that fails to load.
            val fallbackPainter = rememberAsyncImagePainter(
                model = ImageRequest.Builder(context)
                    .data(fallbackIconUrl)
                    .error(com.cyvabex.R.drawable.ic_launcher_foreground)
                    .build()
            )

            TvLazyColumn(
                modifier = Modifier
                    .weight(0.6f) // Channels take 60% width
                    .fillMaxHeight()
                    .focusRequester(initialChannelFocusRequester)
                    .padding(horizontal = 8.dp, vertical = 16.dp),
                state = channelListState
            ) {
                // The stream id is the item key, which keeps row state such as focus and press
                // tracking attached to the right channel when the list is refiltered.
                items(
                    count = channelsForCategory.size,
                    key = { channelsForCategory[it].streamId }
                ) { index ->
                    val channel = channelsForCategory[index]
                    ChannelListItem(
                        channel = channel,
                        isCurrent = channel.streamId.toString() == currentChannelId,
                        isFavorite = favoriteIds.contains(channel.streamId.toString()),
                        fallbackPainter = fallbackPainter,
                        onToggleFavorite = onToggleFavorite,
                        onChannelSelect = onChannelSelect
                    )
                }
            }
        }
    }
}

@Composable
private fun CategoryListItem(
    category: Category,
    isSelected: Boolean,
    onFocus: () -> Unit
) {
    // Tracks focus to highlight the item
    var isFocused by remember { mutableStateOf(false) }

    // Focus outranks selection, so a focused row is white even when it is also the selected
    // category.
    val itemColor = when {
        isFocused -> Color.White
        isSelected -> BrandAccent
        else -> Color.LightGray
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged {
                // Each time the row gains focus it reports to the parent. That updates the
                // highlight immediately and restarts the 250 ms debounce.
                isFocused = it.isFocused
                if (it.isFocused) onFocus()
            }
            .drawBehind {
                // isFocused is read inside the draw block, so a focus change redraws the outline
                // without re-laying out the row.
                if (isFocused) {
                    drawRoundRect(
                        color = BrandAccent,
                        cornerRadius = CornerRadius(4.dp.toPx()),
                        style = Stroke(width = 1.dp.toPx())
                    )
                }
            }
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .focusable(),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = category.categoryName,
            modifier = Modifier.basicMarquee(),
            color = itemColor,
            fontWeight = if (isFocused || isSelected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun ChannelListItem(
    channel: LiveStream,
    isCurrent: Boolean,
    isFavorite: Boolean,
    fallbackPainter: Painter,
    onToggleFavorite: (LiveStream) -> Unit,
    onChannelSelect: (LiveStream) -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    // This is set by a fresh key-down on this row. A release therefore only counts as a selection
    // if the press also started here. A key-up that arrives after focus moved onto this row with
    // the key held is ignored.
    var isCenterPressed by remember { mutableStateOf(false) }

    // Same precedence as the category rows: focused, then the channel currently playing, then the
    // default grey.
    val itemColor = when {
        isFocused -> Color.White
        isCurrent -> BrandAccent
        else -> Color.LightGray
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged {
                isFocused = it.isFocused
            }
            .drawBehind {
                if (isFocused) {
                    drawRoundRect(
                        color = BrandAccent,
                        cornerRadius = CornerRadius(4.dp.toPx()),
                        style = Stroke(width = 1.dp.toPx())
                    )
                }
            }
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyEvent.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    when (keyEvent.nativeKeyEvent.action) {
                        KeyEvent.ACTION_DOWN -> {
                            // A repeatCount of 0 is the first key-down, which arms the press. Any
                            // auto-repeat while armed counts as a long press. Holding the key
                            // fires one favourite toggle and disarms the row, so further repeats
                            // and the final key-up do nothing.
                            if (keyEvent.nativeKeyEvent.repeatCount == 0) {
                                isCenterPressed = true
                            } else if (isCenterPressed) {
                                onToggleFavorite(channel)
                                isCenterPressed = false // Handled LongPress
                            }
                        }

                        // Short press trace: key-down (repeat 0) arms the row, then key-up while
                        // armed selects the channel and disarms.
                        KeyEvent.ACTION_UP -> {
                            if (isCenterPressed) {
                                onChannelSelect(channel)
                                isCenterPressed = false
                            }
                        }
                    }
                    // Every centre or Enter event, down and up, is consumed here. The focusable's
                    // default click handling never sees them.
                    true
                } else {
                    // Other keys, such as D-pad directions, pass through so focus can move between
                    // rows and columns.
                    false
                }
            }
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .focusable(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val context = LocalContext.current
        val currentIcon = channel.streamIcon

        // Channel Icon
        AsyncImage(
            model = coil.request.ImageRequest.Builder(context)
                .data(currentIcon)
                .size(100)
                .crossfade(false)
                .build(),
            contentDescription = channel.name,
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape),
            placeholder = fallbackPainter,
            error = fallbackPainter
        )
        Spacer(modifier = Modifier.width(16.dp))

        // A channel without a name shows an empty label instead of failing.
        Text(
            text = channel.name ?: "",
            modifier = Modifier
                .weight(1f)
                .basicMarquee(), // Apply marquee scrolling if text is too long
            color = itemColor,
            fontWeight = if (isFocused || isCurrent) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The heart is added only for favourites, after the weighted title. The title still takes
        // whatever width is left.
        if (isFavorite) {
            Icon(
                imageVector = Icons.Default.Favorite,
                contentDescription = "Favorite",
                tint = Color.Red,
                modifier = Modifier.padding(start = 8.dp)
            )
        }
    }
}
