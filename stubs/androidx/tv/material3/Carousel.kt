// Stand-in for androidx.tv:tv-material (not served here): Carousel, showing one of its items at a
// time. It moves on by itself every few seconds while it does not hold focus, and with D-pad
// left/right while it does; at either end those keys move focus out of it.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

private const val AUTO_SCROLL_MILLIS = 5000L

@ExperimentalTvMaterial3Api
@Composable
fun Carousel(
    itemCount: Int,
    modifier: Modifier = Modifier,
    content: @Composable (index: Int) -> Unit
) {
    var activeIndex by rememberSaveable { mutableIntStateOf(0) }
    var hasFocus by remember { mutableStateOf(false) }
    var focusNewItem by remember { mutableStateOf(false) }
    val itemFocus = remember { FocusRequester() }
    // A list that shrank under the shown item shows its last one.
    val index = activeIndex.coerceAtMost(itemCount - 1)

    LaunchedEffect(index, itemCount, hasFocus) {
        if (itemCount > 1 && !hasFocus) {
            delay(AUTO_SCROLL_MILLIS)
            activeIndex = (index + 1) % itemCount
        }
    }
    // The focused item left with the key press that replaced it; its successor takes focus.
    LaunchedEffect(index) {
        if (focusNewItem) {
            focusNewItem = false
            itemFocus.requestFocus()
        }
    }

    Box(
        modifier = modifier
            .onFocusChanged { hasFocus = it.hasFocus }
            .onKeyEvent { event ->
                val step = when {
                    event.type != KeyEventType.KeyDown -> 0
                    event.key == Key.DirectionRight -> 1
                    event.key == Key.DirectionLeft -> -1
                    else -> 0
                }
                if (step == 0 || index + step !in 0 until itemCount) return@onKeyEvent false
                activeIndex = index + step
                focusNewItem = true
                true
            }
    ) {
        if (itemCount > 0) {
            key(index) {
                Box(Modifier.fillMaxSize().focusRequester(itemFocus)) { content(index) }
            }
        }
        if (itemCount > 1) {
            Row(
                modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                repeat(itemCount) { dot ->
                    val alpha = if (dot == index) 1f else 0.4f
                    Box(Modifier.size(8.dp).background(Color.White.copy(alpha = alpha), CircleShape))
                }
            }
        }
    }
}
