// Stand-in for androidx.tv:tv-material (not served here): Card and CardDefaults, a focusable,
// clickable (and long-clickable) surface whose colour, border and scale follow focus.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    shape: CardShape = CardDefaults.shape(),
    colors: CardColors = CardDefaults.colors(),
    scale: CardScale = CardDefaults.scale(),
    border: CardBorder = CardDefaults.border(),
    content: @Composable ColumnScope.() -> Unit
) {
    // focusedContentColor receives the same contentColor, so the content colour does not change
    // with focus here. In tv-material, CardColors carries a separate focusedContentColor.
    ClickableSurface(
        onClick = onClick,
        onLongClick = onLongClick,
        modifier = modifier,
        shape = shape.shape,
        containerColor = colors.containerColor,
        focusedContainerColor = colors.focusedContainerColor,
        contentColor = colors.contentColor,
        focusedContentColor = colors.contentColor,
        focusedScale = scale.focusedScale,
        focusedBorder = border.focusedBorder
    ) {
        Column(content = content)
    }
}

class CardShape internal constructor(internal val shape: Shape)

class CardColors internal constructor(
    internal val containerColor: Color,
    internal val focusedContainerColor: Color,
    internal val contentColor: Color
)

/**
 * Only a focused scale is kept here, while tv-material's CardScale also holds a resting scale and
 * a pressed scale.
 */
class CardScale internal constructor(internal val focusedScale: Float)

class CardBorder internal constructor(internal val focusedBorder: Border)

object CardDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)) = CardShape(shape)

    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        focusedContainerColor: Color = containerColor
    ) = CardColors(containerColor, focusedContainerColor, MaterialTheme.colorScheme.onSurface)

    fun scale(focusedScale: Float = 1.1f) = CardScale(focusedScale)

    @Composable
    @ReadOnlyComposable
    fun border(
        focusedBorder: Border = Border(BorderStroke(3.dp, MaterialTheme.colorScheme.onSurface))
    ) = CardBorder(focusedBorder)
}
