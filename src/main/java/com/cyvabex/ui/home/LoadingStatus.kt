package com.cyvabex.ui.home

/**
 * Progress of a catalogue sync: the stage running now and the share done (0.25 to 1.0).
 */
data class LoadingStatus(
    val stage: SyncStage,
    val progress: Float
)

/**
 * The sync runs live channels, then movies, then series, then finishes.
 */
enum class SyncStage { LIVE, MOVIES, SERIES, FINISHING }

/**
 * "ACCIÓN Y AVENTURA" → "Acción Y Aventura": every space-separated word lower-cased with its
 * first letter in upper case.
 */
internal fun String.toTitleCase(): String =
    lowercase().split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase() } }
