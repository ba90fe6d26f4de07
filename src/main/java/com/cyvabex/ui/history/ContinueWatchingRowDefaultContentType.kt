package com.cyvabex.ui.history

// Default content type for each item: always null.
object ContinueWatchingRowDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Typed on Any? so one shared instance serves any item type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
