/*
 * Wraps composable content in the TV Material 3 theme with a fixed dark color scheme and
 * TvTypography. Descendants that read MaterialTheme get these values.
 */
package com.cyvabex.ui.theme

import androidx.compose.runtime.Composable
import androidx.tv.material3.ColorScheme
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme

/**
 * Six color roles are set here; every other role keeps darkColorScheme's default.
 */
private val DeepBlueColorScheme: ColorScheme = darkColorScheme(
    primary = BrandAccent,
    background = DeepBlueBackground,
    onBackground = TextWhite,
    surface = DeepBlueSurface,
    onSurface = TextGray,
    error = ErrorRed
)

/**
 * Material 3 Theme for Android TV.
 */
@Composable
fun TvMaterialTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = DeepBlueColorScheme,
        typography = TvTypography,
        content = content
    )
}
