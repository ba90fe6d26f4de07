package com.cyvabex.ui.karaoke

/** Tipo de contenido por índice: aplica [contentType] al elemento de esa posición. */
internal fun <T> itemContentTypeLookup(items: List<T>, contentType: (T) -> Any?): (Int) -> Any? =
    { index -> contentType(items[index]) }
