/*
 * Fixed opaque ARGB colours shared by the UI; the update dialog uses the accent, surface and text
 * colours.
 */
package com.cyvabex.ui.theme

import androidx.compose.ui.graphics.Color

val BrandAccent = Color(0xFF38BDF8)
val DeepBlueBackground = Color(0xFF020617)
val DeepBlueSurface = Color(0xFF0F172A)
val TextWhite = Color(0xFFF8FAFC)
val TextGray = Color(0xFF94A3B8)
val ErrorRed = Color(0xFFEF4444)
