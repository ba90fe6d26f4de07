// Part of the stand-in for androidx.tv:tv-material (not served here): the focusable, clickable
// surface under Card and Button. Focus picks its colours, border and scale; Centre/Enter clicks it
// on release, or long-clicks it when held past the long-press timeout; a tap clicks, a long touch
// long-clicks.
package androidx.tv.material3

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Always enabled, and only focus changes its look: tv-material's clickable surfaces also take an
 * enabled flag and give pressed and disabled states their own container and content colours, scale
 * and border, and can draw a glow; none of that exists in this stub.
 */
@Composable
internal fun ClickableSurface(
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    modifier: Modifier,
    shape: Shape,
    containerColor: Color,
    focusedContainerColor: Color,
    contentColor: Color,
    focusedContentColor: Color,
    focusedScale: Float,
    focusedBorder: Border?,
    content: @Composable () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // The unfocused scale is fixed at 1 here, while the library's scale defaults take separate
    // values for the unfocused, pressed and disabled states.
    val scale by animateFloatAsState(if (focused) focusedScale else 1f, label = "focusedScale")
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongClick by rememberUpdatedState(onLongClick)
    val selectKey = remember { SelectKeyPress() }
    val scope = rememberCoroutineScope()
    val longPressMillis = LocalViewConfiguration.current.longPressTimeoutMillis
    val border = if (focused) focusedBorder else null
    Box(
        modifier = modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .then(if (border != null) Modifier.border(border.border, border.shape ?: shape) else Modifier)
            .background(if (focused) focusedContainerColor else containerColor, shape)
            .clip(shape)
            .semantics(mergeDescendants = true) {
                this.onClick(action = { currentOnClick(); true })
                if (onLongClick != null) this.onLongClick(action = { currentOnLongClick?.invoke(); true })
            }
            .pointerInput(onLongClick != null) {
                detectTapGestures(
                    onLongPress = if (onLongClick != null) ({ currentOnLongClick?.invoke() }) else null,
                    onTap = { currentOnClick() }
                )
            }
            .onKeyEvent { selectKey.onKeyEvent(it, scope, longPressMillis, currentOnClick, currentOnLongClick) }
            .focusable(interactionSource = interactionSource),
        propagateMinConstraints = true
    ) {
        CompositionLocalProvider(
            LocalTvContentColor provides if (focused) focusedContentColor else contentColor,
            content = content
        )
    }
}

/** Centre / Enter on the focused surface. The release that ends a long click does not click. */
private class SelectKeyPress {
    private var pressed = false
    private var longPress: Job? = null

    fun onKeyEvent(
        event: KeyEvent,
        scope: CoroutineScope,
        longPressMillis: Long,
        onClick: () -> Unit,
        onLongClick: (() -> Unit)?
    ): Boolean {
        if (event.key != Key.DirectionCenter && event.key != Key.Enter && event.key != Key.NumPadEnter) return false
        when (event.type) {
            KeyEventType.KeyDown -> if (event.nativeKeyEvent.repeatCount == 0) {
                pressed = true
                longPress?.cancel()
                longPress = onLongClick?.let { longClick ->
                    scope.launch {
                        delay(longPressMillis)
                        pressed = false
                        longClick()
                    }
                }
            }
            KeyEventType.KeyUp -> {
                longPress?.cancel()
                // A release whose press went to what had focus before does nothing here.
                if (pressed) {
                    pressed = false
                    onClick()
                }
            }
        }
        return true
    }
}
