/*
 * Holds the play button's content as a composable lambda on a RowScope, so a row-based button
 * draws a play icon, a 4 dp gap and the localized play label, in that order.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.cyvabex.R

/**
 * The icon's content description reuses the label's string resource.
 */
object PlayButtonContent {
    // Content of the play button: icon, small gap, label
    internal val iconAndLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = stringResource(R.string.details_play)
        )
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.details_play))
    }
}
