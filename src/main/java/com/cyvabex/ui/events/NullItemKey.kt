/*
 * Key function that ignores its item and always returns null.
 */
package com.cyvabex.ui.events

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
