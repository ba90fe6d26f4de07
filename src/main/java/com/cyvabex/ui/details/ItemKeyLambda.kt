package com.cyvabex.ui.details

// Maps a list index to the key of the item at that index
class ItemKeyLambda<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Index must lie within items, or this throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
