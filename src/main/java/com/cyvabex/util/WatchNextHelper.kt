/*
 * Keeps the Android TV Watch Next row in step with playback progress through the TvProvider
 * content resolver. publicarEnWatchNext builds a continue-watching program whose internal provider
 * id is the contentId. It finds any existing row with buscarUriEnWatchNext, then updates that row
 * or, when none exists, calls enforceWatchNextLimit before inserting a new one. quitarDeWatchNext
 * removes one program and limpiarTodoWatchNext removes every program the query returns. Each
 * method catches and logs resolver exceptions rather than throwing, so callers receive no failure
 * signal.
 */
package com.cyvabex.util

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram
import com.cyvabex.data.model.WatchProgress

object WatchNextHelper {

    /**
     * Only one program is deleted before each insert, so a row holding 5 drops to 4 and returns to
     * 5 after the new program is added.
     */
    private const val WATCH_NEXT_LIMIT = 5

    /**
     * Publica o actualiza la posición de reproducción de un contenido.
     * -- NO publica para Canales en Vivo (LIVE).
     * -- Usa el backdrop si existe, si no el poster.
     */
    fun publicarEnWatchNext(
        context: Context,
        progress: WatchProgress,
        positionMs: Long,
        durationMs: Long
    ) {
        // A blank contentId would defeat the upsert lookup, so nothing is published for it.
        if (progress.type == "LIVE") return
        if (progress.contentId.isBlank()) return

        // The else branch returns from the whole function, so only MOVIE and SERIES progress is
        // ever published.
        val intentUri = when (progress.type) {
            "MOVIE" -> "cyvabex://player/${progress.contentId}"
            "SERIES" -> "cyvabex://player/${progress.contentId}?episodeId=${progress.episodeId}"
            else -> return
        }

        // Preferir backdrop horizontal sobre poster vertical.
        val bestImage = progress.backdropUrl?.takeIf { it.isNotBlank() } ?: progress.posterUrl
        // Without an image the program is not published at all.
        if (bestImage.isBlank()) {
            Log.w("WatchNextHelper", "No hay URL de imagen para ${progress.title}. No se publicará.")
            return
        }

        // Any type other than MOVIE reaching this point is SERIES, so it maps to TYPE_TV_EPISODE.
        // The engagement time set to now is the value enforceWatchNextLimit compares, so each
        // update makes this program the newest.
        val program = WatchNextProgram.Builder()
            .setType(
                when (progress.type) {
                    "MOVIE" -> WatchNextProgram.TYPE_MOVIE
                    else -> WatchNextProgram.TYPE_TV_EPISODE
                }
            )
            .setWatchNextType(TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
            .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
            .setTitle(progress.episodeTitle ?: progress.title)
            .setPosterArtUri(Uri.parse(bestImage))
            .setIntentUri(Uri.parse(intentUri))
            // internalProviderId es la clave única para hacer upsert correctamente.
            .setInternalProviderId(progress.contentId)
            .setLastPlaybackPositionMillis(positionMs.toInt())
            .setDurationMillis(durationMs.toInt())

        // The lookup runs outside the try, but it catches its own errors and returns null, which
        // sends the call down the insert path.
        val existingUri = buscarUriEnWatchNext(context, progress.contentId)
        try {
            if (existingUri != null) {
                // An update does not grow the row, so the limit is only enforced on insert.
                context.contentResolver.update(existingUri, program.build().toContentValues(), null, null)
                Log.d("WatchNextHelper", "Actualizado en Watch Next: ${progress.title}")
            } else {
                // The limit runs before the insert, so the program being added can never be the
                // one deleted.
                enforceWatchNextLimit(context)
                context.contentResolver.insert(
                    TvContractCompat.WatchNextPrograms.CONTENT_URI,
                    program.build().toContentValues()
                )
                Log.d("WatchNextHelper", "Insertado en Watch Next: ${progress.title}")
            }
        } catch (e: Exception) {
            Log.e("WatchNextHelper", "ERROR al publicar en Watch Next para '${progress.title}'", e)
        }
    }

    /**
     * Hace cumplir el limite de items en Watch Next eliminando el programa
     * con la interacción más antigua.
     */
    private fun enforceWatchNextLimit(context: Context) {
        val projection = arrayOf(
            TvContractCompat.WatchNextPrograms._ID,
            TvContractCompat.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS
        )
        try {
            // The query has no selection, so the count covers every Watch Next row the resolver
            // returns.
            context.contentResolver.query(
                TvContractCompat.WatchNextPrograms.CONTENT_URI,
                projection,
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.count >= WATCH_NEXT_LIMIT) {
                    // -1 marks "nothing found", and starting at Long.MAX_VALUE lets the first real
                    // timestamp become the oldest.
                    var oldestId = -1L
                    var oldestEngagement = Long.MAX_VALUE

                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(cursor.getColumnIndex(TvContractCompat.WatchNextPrograms._ID))
                        val engagement = cursor.getLong(cursor.getColumnIndex(TvContractCompat.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS))
                        // The strict comparison keeps the first row on ties: with engagements 300,
                        // 100, 100, the first row at 100 is deleted.
                        if (engagement < oldestEngagement) {
                            oldestEngagement = engagement
                            oldestId = id
                        }
                    }

                    if (oldestId != -1L) {
                        val uri = TvContractCompat.buildWatchNextProgramUri(oldestId)
                        context.contentResolver.delete(uri, null, null)
                        Log.d("WatchNextHelper", "Límite alcanzado. Eliminado el programa más antiguo con ID: $oldestId")
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("WatchNextHelper", "Error al aplicar el límite de Watch Next", e)
        }
    }

    /**
     * Elimina un item del canal Watch Next.
     */
    fun quitarDeWatchNext(context: Context, contentId: String) {
        if (contentId.isBlank()) return
        // An id missing from the row is ignored silently.
        val existingUri = buscarUriEnWatchNext(context, contentId)
        if (existingUri != null) {
            try {
                context.contentResolver.delete(existingUri, null, null)
                Log.d("WatchNextHelper", "Eliminado de Watch Next: $contentId")
            } catch (e: Exception) {
                Log.e("WatchNextHelper", "ERROR al eliminar de Watch Next: $contentId", e)
            }
        }
    }

    /**
     * Busca si un contentId ya existe en Watch Next. Devuelve el URI si existe.
     */
    private fun buscarUriEnWatchNext(context: Context, internalId: String): Uri? {
        val projection = arrayOf(
            TvContractCompat.WatchNextPrograms._ID,
            TvContractCompat.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID
        )
        try {
            // Rows are scanned in Kotlin rather than filtered with a selection, and the first row
            // whose provider id matches wins; a null provider id never equals internalId.
            context.contentResolver.query(
                TvContractCompat.WatchNextPrograms.CONTENT_URI,
                projection, null, null, null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val idIndex = cursor.getColumnIndex(TvContractCompat.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID)
                    val currentId = cursor.getString(idIndex)
                    if (currentId == internalId) {
                        val progId = cursor.getLong(cursor.getColumnIndex(TvContractCompat.WatchNextPrograms._ID))
                        // Returning from inside use still closes the cursor.
                        return TvContractCompat.buildWatchNextProgramUri(progId)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("WatchNextHelper", "Error al buscar en Watch Next", e)
        }
        // A failed query and an absent id both yield null, so callers cannot tell the two cases
        // apart.
        return null
    }

    /**
     * Elimina todos los programas del canal Watch Next.
     */
    fun limpiarTodoWatchNext(context: Context) {
        val projection = arrayOf(TvContractCompat.WatchNextPrograms._ID)
        try {
            context.contentResolver.query(
                TvContractCompat.WatchNextPrograms.CONTENT_URI,
                projection, null, null, null
            )?.use { cursor ->
                val idIndex = cursor.getColumnIndex(TvContractCompat.WatchNextPrograms._ID)
                // This returns from the whole function (the cursor is still closed), so nothing is
                // deleted and no count is logged.
                if (idIndex == -1) return
                var count = 0
                while (cursor.moveToNext()) {
                    val progId = cursor.getLong(idIndex)
                    val uri = TvContractCompat.buildWatchNextProgramUri(progId)
                    // Rows are deleted one by one while the cursor is read; an exception stops the
                    // remaining deletes and skips the count log.
                    context.contentResolver.delete(uri, null, null)
                    count++
                }
                Log.d("WatchNextHelper", "Eliminados $count registros de Watch Next.")
            }
        } catch (e: Exception) {
            Log.e("WatchNextHelper", "Error al limpiar Watch Next", e)
        }
    }
}
