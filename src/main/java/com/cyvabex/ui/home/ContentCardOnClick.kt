/*
 * Binds one item to a click callback so a card's no-argument click reports it.
 */
package com.cyvabex.ui.home

    class ContentCardOnClick(
        private val onItemClicked: (HomeContentItem) -> Unit,
        private val item: HomeContentItem
    ) : () -> Unit {
        override fun invoke() {
            onItemClicked(item)
        }
    }
