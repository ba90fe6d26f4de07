/*
 * Runs as a WorkManager background job that syncs all content through the content repository and,
 * only on success, stores the current time as the last update.
 */
package com.cyvabex.workers

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.repository.ContentRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

@HiltWorker
class ContentSyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val contentRepository: ContentRepository,
    private val prefsRepository: CategoryPreferencesRepository
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        try {
            Log.d("ContentSyncWorker", "Starting automatic content sync.")
            contentRepository.syncAllContent()
            // Reached only if syncAllContent returns without throwing, so a failed sync keeps the
            // previous timestamp.
            prefsRepository.saveLastUpdateTime(System.currentTimeMillis())
            Log.d("ContentSyncWorker", "Content sync successful.")
            return Result.success()
        } catch (e: Exception) {
            Log.e("ContentSyncWorker", "Content sync failed.", e)
            // An exception from either repository call reports failure rather than retry, so
            // WorkManager does not re-run this attempt with backoff.
            return Result.failure()
        }
    }
}
