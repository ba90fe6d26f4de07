package com.cyvabex.ui.karaoke

/** Clave por índice: aplica [key] al elemento de esa posición. */
internal fun <T> itemKeyLookup(items: List<T>, key: (T) -> Any): (Int) -> Any = { index -> key(items[index]) }
