package com.cyvabex.ui.details

// Default content type for list items: none
object DefaultItemContentType : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
