// Stand-in for androidx.tv:tv-material (not served here): Text and Icon, delegating to
// androidx.compose.material3's, with the tv theme's text style and content colour as defaults.
package androidx.tv.material3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

/**
 * Takes only part of tv-material Text's parameters: fontSize, fontFamily, lineHeight, softWrap,
 * minLines and onTextLayout are absent here.
 */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTvTextStyle.current
) = androidx.compose.material3.Text(
    text = text,
    modifier = modifier,
    color = textColor(color, style),
    fontWeight = fontWeight,
    textAlign = textAlign,
    overflow = overflow,
    maxLines = maxLines,
    style = style
)

@Composable
fun Text(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = LocalTvTextStyle.current
) = androidx.compose.material3.Text(text = text, modifier = modifier, color = textColor(color, style), style = style)

/** The caller's colour, else the style's, else the surrounding content colour. */
@Composable
@ReadOnlyComposable
private fun textColor(color: Color, style: TextStyle) =
    color.takeOrElse { style.color.takeOrElse { LocalTvContentColor.current } }

/**
 * Only the ImageVector form exists here; tv-material's Icon also has Painter and ImageBitmap
 * overloads.
 */
@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalTvContentColor.current
) = androidx.compose.material3.Icon(imageVector, contentDescription, modifier, tint)
