/*
 * A key function for list items that returns each home content item's id.
 */
package com.cyvabex.ui.home

private object HomeContentItemKey : (HomeContentItem) -> Any {
    override fun invoke(item: HomeContentItem): Any = item.id
}
