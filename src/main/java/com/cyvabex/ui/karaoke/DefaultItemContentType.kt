package com.cyvabex.ui.karaoke

/** Tipo de contenido por defecto de cada elemento: ninguno. */
internal object DefaultItemContentType : (Any?) -> Nothing? {
    /**
     * Null gives every row the same content type, so rows can share layouts.
     */
    override fun invoke(item: Any?): Nothing? = null
}
