/*
 * Maps a list index to the key of the item at that index in the captured list.
 */
package com.cyvabex.ui.home

    class ContentGridItemKeyAt(
        private val key: (HomeContentItem) -> Any,
        private val items: List<HomeContentItem>
    ) : (Int) -> Any {
        override fun invoke(index: Int): Any {
            return key(items[index])
        }
    }
