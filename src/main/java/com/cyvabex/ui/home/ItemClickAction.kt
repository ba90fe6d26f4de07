/*
 * A zero-argument action that calls onItemClicked with the item it was built with.
 */
package com.cyvabex.ui.home

private class ItemClickAction(
    private val onItemClicked: (HomeContentItem) -> Unit,
    private val item: HomeContentItem
) : () -> Unit {
    override fun invoke() {
        onItemClicked(item)
    }
}
