/*
 * Maps a list index to the content type of the item at that index.
 */
package com.cyvabex.ui.home

    class ItemContentTypeAt(
        private val contentType: (HomeContentItem) -> Any?,
        private val items: List<HomeContentItem>
    ) : (Int) -> Any? {
        override fun invoke(index: Int): Any? {
            return contentType(items[index])
        }
    }
