/*
 * Adapts a key function taking index and item into an index-only lookup.
 */
package com.cyvabex.ui.home

class CategoryListItemKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = this.key(index, items[index])
}
