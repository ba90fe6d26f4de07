/*
 * Gives every index a null content type; items[index] still throws when out of range.
 */
package com.cyvabex.ui.home

class CategoryListContentType(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
