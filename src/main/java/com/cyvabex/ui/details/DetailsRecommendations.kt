package com.cyvabex.ui.details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import com.cyvabex.data.model.VodItem

/**
 * The "you might also like" row; a card click reloads the details in place.
 */
@Composable
fun TvLazyListItemScope.DetailsRecommendations(recommendations: List<VodItem>, model: DetailsViewModel) {
    val recommendationsState = rememberUpdatedState(recommendations)
    val content = remember(model) { RecommendationsItem(recommendationsState, model) }
    content(this)
}
