/*
 * Draws the loading placeholder for one content row: a 150 by 24 dp title bar above a row of five
 * 150 dp poster boxes spaced 20 dp apart. Every shape is clipped to rounded corners and filled
 * with the brush given at construction, so all rows drawn by one instance use the same brush.
 */
package com.cyvabex.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

internal class ShimmerItem(
    private val sharedShimmerBrush: Brush
) {
    @Composable
    operator fun TvLazyListItemScope.invoke(index: Int) {
        Column(modifier = Modifier.padding(bottom = 16.dp)) {
            Box(modifier = Modifier.padding(start = 24.dp, bottom = 16.dp).width(150.dp).height(24.dp).clip(RoundedCornerShape(4.dp)).background(sharedShimmerBrush))
            Row(modifier = Modifier.padding(horizontal = 24.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                repeat(5) {
                    // At 150 dp wide with a 2:3 ratio, each box is 225 dp tall.
                    Box(modifier = Modifier.width(150.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp)).background(sharedShimmerBrush))
                }
            }
        }
    }
}
