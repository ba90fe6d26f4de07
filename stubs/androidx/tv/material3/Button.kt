// Stand-in for androidx.tv:tv-material (not served here): Button and ButtonDefaults, a focusable,
// clickable pill whose colours follow focus and which grows a little while focused.
package androidx.tv.material3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = ButtonDefaults.colors(),
    content: @Composable RowScope.() -> Unit
) {
    // onLongClick is fixed to null, so holding Centre or Enter only clicks on release.
    // tv-material's Button takes an onLongClick of its own.
    ClickableSurface(
        onClick = onClick,
        onLongClick = null,
        modifier = modifier,
        shape = RoundedCornerShape(50),
        containerColor = colors.containerColor,
        focusedContainerColor = colors.focusedContainerColor,
        contentColor = colors.contentColor,
        focusedContentColor = colors.focusedContentColor,
        focusedScale = 1.1f,
        focusedBorder = null
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}

class ButtonColors internal constructor(
    internal val containerColor: Color,
    internal val contentColor: Color,
    internal val focusedContainerColor: Color,
    internal val focusedContentColor: Color
)

object ButtonDefaults {
    /** By default a focused button swaps its surface and content colours. */
    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = contentColor,
        focusedContentColor: Color = containerColor
    ) = ButtonColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)
}
