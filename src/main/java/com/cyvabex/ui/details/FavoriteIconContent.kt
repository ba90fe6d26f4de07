/*
 * Renders a heart icon as a composable lambda that a Box-based container can invoke; it reads the
 * shared Boolean state during composition, so changing that state elsewhere redraws this content.
 */
package com.cyvabex.ui.details

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme

import com.cyvabex.R

internal class FavoriteIconContent(
    private val isFavorite: State<Boolean>
) : @Composable (BoxScope) -> Unit {

    @Composable
    @Suppress("ktlint:standard:function-naming")
    override fun invoke(scope: BoxScope) {
        // True gives a filled heart tinted red, false gives an outlined heart in the theme's
        // onSurface color; the description text is the same in both cases.
        Icon(
            imageVector = if (isFavorite.value) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
            contentDescription = stringResource(id = R.string.details_mark_as_favorite),
            tint = if (isFavorite.value) Color.Red else MaterialTheme.colorScheme.onSurface
        )
    }
}
