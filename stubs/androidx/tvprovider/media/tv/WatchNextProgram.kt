// Stand-in for androidx.tvprovider:tvprovider (not served here): WatchNextProgram and its Builder,
// one Watch Next row as the ContentValues of the framework's TvContract.WatchNextPrograms columns.
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.media.tv.TvContract.WatchNextPrograms
import android.net.Uri

/**
 * Holds only the values its setters stored and has no getters, while the library class reads them
 * back through getters such as getTitle, and its Builder has many more setters.
 */
class WatchNextProgram private constructor(private val values: ContentValues) {
    fun toContentValues(): ContentValues = ContentValues(values)

    class Builder {
        private val values = ContentValues()

        fun setType(type: Int): Builder = apply { values.put(WatchNextPrograms.COLUMN_TYPE, type) }

        fun setWatchNextType(watchNextType: Int): Builder =
            apply { values.put(WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, watchNextType) }

        fun setLastEngagementTimeUtcMillis(lastEngagementTimeUtcMillis: Long): Builder =
            apply { values.put(WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, lastEngagementTimeUtcMillis) }

        fun setTitle(title: String?): Builder = apply { values.put(WatchNextPrograms.COLUMN_TITLE, title) }

        fun setPosterArtUri(posterArtUri: Uri?): Builder =
            apply { values.put(WatchNextPrograms.COLUMN_POSTER_ART_URI, posterArtUri?.toString()) }

        fun setIntentUri(intentUri: Uri?): Builder =
            apply { values.put(WatchNextPrograms.COLUMN_INTENT_URI, intentUri?.toString()) }

        fun setInternalProviderId(internalProviderId: String?): Builder =
            apply { values.put(WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId) }

        fun setLastPlaybackPositionMillis(lastPlaybackPositionMillis: Int): Builder =
            apply { values.put(WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, lastPlaybackPositionMillis) }

        fun setDurationMillis(durationMillis: Int): Builder =
            apply { values.put(WatchNextPrograms.COLUMN_DURATION_MILLIS, durationMillis) }

        fun build() = WatchNextProgram(ContentValues(values))
    }

    companion object {
        const val TYPE_MOVIE = WatchNextPrograms.TYPE_MOVIE
        const val TYPE_TV_EPISODE = WatchNextPrograms.TYPE_TV_EPISODE
    }
}
