package com.cyvabex.ui.karaoke

/** Clave por índice para listas indexadas: aplica [key] al índice y al elemento. */
internal fun <T> itemIndexedKeyLookup(items: List<T>, key: (Int, T) -> Any): (Int) -> Any =
    { index -> key(index, items[index]) }
