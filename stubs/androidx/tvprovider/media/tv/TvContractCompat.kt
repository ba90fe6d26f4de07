// Stand-in for androidx.tvprovider:tvprovider (not served here): TvContractCompat's Watch Next
// programs table, content://android.media.tv/watch_next_program, as the framework's
// android.media.tv.TvContract names it.
package androidx.tvprovider.media.tv

import android.media.tv.TvContract
import android.net.Uri
import android.provider.BaseColumns

object TvContractCompat {
    /**
     * Calls the framework TvContract, added in API 26; the library builds this Uri itself.
     */
    fun buildWatchNextProgramUri(watchNextProgramId: Long): Uri =
        TvContract.buildWatchNextProgramUri(watchNextProgramId)

    object WatchNextPrograms {
        val CONTENT_URI: Uri = TvContract.WatchNextPrograms.CONTENT_URI
        const val _ID = BaseColumns._ID
        const val COLUMN_INTERNAL_PROVIDER_ID = TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID
        const val COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS =
            TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS
        const val WATCH_NEXT_TYPE_CONTINUE = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE
    }
}
