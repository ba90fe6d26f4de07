// Stand-in for androidx.tv:tv-material (not served here): MaterialTheme, its ColorScheme (from
// darkColorScheme) and Typography, built on androidx.compose.material3's types and kept in the tv
// theme's own CompositionLocals, which only the tv components read.
package androidx.tv.material3

import androidx.compose.material3.Shapes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.TextStyle

typealias ColorScheme = androidx.compose.material3.ColorScheme

typealias Typography = androidx.compose.material3.Typography

/** Material's dark scheme with the given roles replaced; roles left unspecified keep its colours. */
fun darkColorScheme(
    primary: Color = Color.Unspecified,
    background: Color = Color.Unspecified,
    onBackground: Color = Color.Unspecified,
    surface: Color = Color.Unspecified,
    onSurface: Color = Color.Unspecified,
    error: Color = Color.Unspecified
): ColorScheme {
    val base = androidx.compose.material3.darkColorScheme()
    return base.copy(
        primary = primary.takeOrElse { base.primary },
        background = background.takeOrElse { base.background },
        onBackground = onBackground.takeOrElse { base.onBackground },
        surface = surface.takeOrElse { base.surface },
        onSurface = onSurface.takeOrElse { base.onSurface },
        error = error.takeOrElse { base.error }
    )
}

private val LocalColorScheme = staticCompositionLocalOf { darkColorScheme() }
private val LocalTypography = staticCompositionLocalOf { Typography() }

/** Default style of the tv Text: the theme's bodyLarge. */
internal val LocalTvTextStyle = compositionLocalOf { TextStyle.Default }

/** Colour of the tv Text and Icon where the caller gives none; Card and Button set it. */
internal val LocalTvContentColor = compositionLocalOf { Color.Black }

@Composable
fun MaterialTheme(
    colorScheme: ColorScheme = MaterialTheme.colorScheme,
    typography: Typography = MaterialTheme.typography,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(
        LocalColorScheme provides colorScheme,
        LocalTypography provides typography,
        LocalTvTextStyle provides typography.bodyLarge,
        content = content
    )
}

object MaterialTheme {
    val colorScheme: ColorScheme
        @Composable @ReadOnlyComposable get() = LocalColorScheme.current

    val typography: Typography
        @Composable @ReadOnlyComposable get() = LocalTypography.current

    val shapes: Shapes
        @Composable @ReadOnlyComposable get() = androidx.compose.material3.MaterialTheme.shapes
}
