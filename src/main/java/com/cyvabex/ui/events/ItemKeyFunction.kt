/*
 * Maps a list index to the key of that item.
 */
package com.cyvabex.ui.events

class ItemKeyFunction<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
