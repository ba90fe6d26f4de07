/*
 * Records the item's id as last focused in the view model whenever its focus state reports focus.
 */
package com.cyvabex.ui.home

import androidx.compose.ui.focus.FocusState

    class FocusedItemTracker(
        private val viewModel: HomeViewModel,
        private val item: HomeContentItem
    ) : (FocusState) -> Unit {
        override fun invoke(focusState: FocusState) {
            if (focusState.hasFocus) {
                viewModel.setLastFocusedItemId(item.id)
            }
        }
    }
