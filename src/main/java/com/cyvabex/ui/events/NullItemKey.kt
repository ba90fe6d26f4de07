package com.cyvabex.ui.events

/**
 * Always returns null, ignoring its argument.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?) = null
}
