package com.cyvabex.ui.details

// Maps a list index to the content type of the item at that index
class ItemContentTypeLambda<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Index must lie within items; contentType may return null.
        return contentType(items[index])
    }
}
