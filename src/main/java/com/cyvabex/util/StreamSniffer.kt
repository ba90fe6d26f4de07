/*
 * Both public suspend functions send a HEAD request on the IO dispatcher and read its lowercased
 * Content-Type. They then pick one of four outcomes: an HLS playlist, a transport stream, a URL
 * played unchanged, or a fallback based on the URL extension. sniffAndResolveUrl returns only the
 * adjusted URL string, while sniffAndBuildMediaItem applies the same decision but returns a Media3
 * MediaItem. Any exception from the request, including a timeout, sends both functions into the
 * same extension fallback instead of being thrown to the caller.
 */
package com.cyvabex.util

import androidx.media3.common.MediaItem
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Detecta el tipo de stream con una petición HEAD (Content-Type) y,
 * si falla, recurre a la extensión de la URL.
 */
object StreamSniffer {

    /**
     * Both sniff functions share this client, and its 5-second limits bound how long a sniff can
     * wait before it drops into the extension fallback.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    /**
     * Corrige la URL usando una petición HEAD para confirmar el tipo de stream.
     */
    suspend fun sniffAndResolveUrl(baseUrl: String): String = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url(baseUrl).head().build()
            val response = client.newCall(request).execute()
            // A missing header becomes an empty string, which matches no MIME branch and so falls
            // through to the extension rules.
            val contentType = (response.header("Content-Type", "") ?: "").lowercase()
            // Closing right after reading the header releases the connection before any branch
            // runs.
            response.close()

            when {
                contentType.contains("application/vnd.apple.mpegurl") || 
                contentType.contains("application/x-mpegurl") -> {
                    if (!baseUrl.lowercase().endsWith(".m3u8")) "$baseUrl.m3u8" else baseUrl
                }
                contentType.contains("video/mp2t") -> {
                    // removeSuffix is case-sensitive: "x/1.m3u8" becomes "x/1", but "x/1.M3U8" is
                    // returned unchanged.
                    baseUrl.removeSuffix(".m3u8")
                }
                // These types are played from the URL as it is.
                isPlayedAsIs(contentType) -> baseUrl
                else -> {
                    // Unknown types keep URLs with a known media extension, ignoring case (for
                    // example "b.MKV" stays); any other URL is assumed to be HLS.
                    if (baseUrl.lowercase().endsWith(".mp4") || baseUrl.lowercase().endsWith(".mkv") || 
                        baseUrl.lowercase().endsWith(".avi") || baseUrl.lowercase().endsWith(".ts") || 
                        baseUrl.lowercase().endsWith(".mpd")) baseUrl else {
                        if (!baseUrl.lowercase().endsWith(".m3u8")) "$baseUrl.m3u8" else baseUrl
                    }
                }
            }
        } catch (e: Exception) {
            // The failure path applies the same extension rules as the else branch above, so an
            // unreachable host still yields a URL.
            if (baseUrl.lowercase().endsWith(".mp4") || baseUrl.lowercase().endsWith(".mkv") || 
                baseUrl.lowercase().endsWith(".avi") || baseUrl.lowercase().endsWith(".ts") || 
                baseUrl.lowercase().endsWith(".mpd")) baseUrl else {
                if (!baseUrl.lowercase().endsWith(".m3u8")) "$baseUrl.m3u8" else baseUrl
            }
        }
    }

    /**
     * Construye el MediaItem usando una petición HEAD para elegir el tipo adecuado.
     */
    suspend fun sniffAndBuildMediaItem(baseUrl: String): MediaItem = withContext(Dispatchers.IO) {
        // The branch order matches sniffAndResolveUrl, so both functions classify a response the
        // same way and should be changed together.
        try {
            val request = Request.Builder().url(baseUrl).head().build()
            val response = client.newCall(request).execute()
            val contentType = (response.header("Content-Type", "") ?: "").lowercase()
            response.close()

            when {
                contentType.contains("application/vnd.apple.mpegurl") || 
                contentType.contains("application/x-mpegurl") -> buildHlsMediaItem(baseUrl)
                contentType.contains("video/mp2t") -> buildTsMediaItem(baseUrl)
                isPlayedAsIs(contentType) -> {
                    buildGenericMediaItem(baseUrl)
                }
                else -> fallbackMediaItem(baseUrl)
            }
        } catch (e: Exception) {
            // A failed request falls back on the URL's extension alone.
            fallbackMediaItem(baseUrl)
        }
    }

    /**
     * Progressive and streaming types whose URL is played as it is, by both sniff functions.
     */
    private fun isPlayedAsIs(contentType: String): Boolean =
        contentType.contains("video/mp4") || contentType.contains("video/x-matroska") ||
            contentType.contains("application/dash+xml") || contentType.contains("application/x-rtsp")

    /**
     * Mirrors the extension fallback of sniffAndResolveUrl: "movie.mp4" gives a generic item, and
     * "live/7" gives an HLS item at "live/7.m3u8".
     */
    private fun fallbackMediaItem(baseUrl: String): MediaItem {
        return when {
            baseUrl.lowercase().endsWith(".mp4") || 
            baseUrl.lowercase().endsWith(".mkv") || 
            baseUrl.lowercase().endsWith(".avi") || 
            baseUrl.lowercase().endsWith(".ts") || 
            baseUrl.lowercase().endsWith(".mpd") -> buildGenericMediaItem(baseUrl)
            else -> buildHlsMediaItem(baseUrl)
        }
    }

    private fun buildHlsMediaItem(baseUrl: String): MediaItem {
        // Because this check ignores case, an existing ".M3U8" suffix is not appended a second
        // time.
        val url = if (!baseUrl.lowercase().endsWith(".m3u8")) "$baseUrl.m3u8" else baseUrl
        return MediaItem.Builder()
            .setUri(url)
            .setMimeType("application/x-mpegURL")
            .build()
    }

    /**
     * Unlike the HLS builder, a ".m3u8" suffix is stripped here, and the MIME type is fixed to
     * transport stream.
     */
    private fun buildTsMediaItem(baseUrl: String): MediaItem {
        val cleanUrl = baseUrl.removeSuffix(".m3u8")
        return MediaItem.Builder()
            .setUri(cleanUrl)
            .setMimeType("video/mp2t")
            .build()
    }

    private fun buildGenericMediaItem(baseUrl: String): MediaItem {
        // No MIME type is set, so the player has to infer the format from the URI.
        return MediaItem.fromUri(baseUrl)
    }
}
