package com.cyvabex.ui.karaoke

/** Tipo de contenido por defecto para listas indexadas: lee el elemento y no asigna tipo. */
internal fun <T> itemIndexedDefaultContentType(items: List<T>): (Int) -> Any? = { index ->
    items[index]
    null
}
