/*
 * Tracks the watch progress of the current content and saves it to Firestore under a per-device
 * "watch_progress" collection. ProgressTracker keeps a session start time and an initialization
 * flag, and resets both whenever the contentId changes. A heartbeat saves every five minutes while
 * the player is playing, and disposal of the content's effect triggers one more save if enough was
 * watched. saveProgress either removes finished VOD entries or skips short sessions. Otherwise, on
 * the first save of a session it makes room under the history limit, then merges the updated
 * record and publishes it to WatchNextHelper.
 */
package com.cyvabex.ui.player

import android.content.Context
import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

import com.cyvabex.data.model.WatchProgress
import com.cyvabex.ui.player.engine.VideoPlayerEngine
import com.cyvabex.util.WatchNextHelper
import com.google.firebase.firestore.AggregateSource
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

@Composable
fun ProgressTracker(
    player: VideoPlayerEngine,
    contentData: WatchProgress?,
    deviceId: String?,
    historyLimit: Long
) {
    val firestore = Firebase.firestore
    val context = LocalContext.current
    rememberCoroutineScope()
    val currentContentData by rememberUpdatedState(contentData)
    val currentDeviceId by rememberUpdatedState(deviceId)
    // Lets the history-limit check run only once per session; saveProgress sets it to true.
    val isSessionInitialized = remember { mutableStateOf(false) }
    val sessionStartTime = remember { mutableStateOf(System.currentTimeMillis()) }

    // Keyed on contentId only, so an episode change within the same content keeps the running
    // session start and flag.
    LaunchedEffect(contentData?.contentId) {
        isSessionInitialized.value = false
        sessionStartTime.value = System.currentTimeMillis()
    }

    // When data goes null or the device id goes blank, the effects below leave composition, which
    // cancels the heartbeat and runs the disposal save with the values they captured.
    if (currentContentData == null || currentDeviceId.isNullOrBlank()) return

    // Efecto del Latido
    LaunchedEffect(player, contentData?.contentId) {
        // The first heartbeat save comes after 300000 ms (five minutes), not at start.
        delay(5 * 60 * 1000L)
        while (true) {
            // A paused player skips this save, but the loop keeps running until the effect is
            // cancelled.
            if (player.isPlaying()) {
                Log.d("ProgressTracker", "Heartbeat: Player is playing, triggering save.")
                // Reads the latest data and device id through rememberUpdatedState, so a relaunch
                // is not needed for updates.
                saveProgress(
                    firestore, context, historyLimit,
                    currentContentData, currentDeviceId,
                    sessionStartTime, isSessionInitialized,
                    player.getCurrentPosition(), player.getDuration()
                )
            }
            delay(5 * 60 * 1000L)
        }
    }

    // Efecto de Limpieza (Al salir de la pantalla)
    // A series' next episode keeps its contentId, so the episode keys the effect too.
    DisposableEffect(player, contentData?.contentId, contentData?.episodeId) {
        onDispose {
            Log.d("ProgressTracker", "onDispose: Player view changed or disposed for ${contentData?.contentId}.")
            // Position and duration are read synchronously here, before the player can move on to
            // other content.
            val finalPosition = player.getCurrentPosition()
            val finalDuration = player.getDuration()
            val timeWatched = System.currentTimeMillis() - sessionStartTime.value

            // LIVE is judged by wall-clock time since session start, VOD by playback position;
            // e.g. a VOD left at 20000 ms is skipped, one at 45000 ms is saved.
            val shouldSave = if (contentData?.type == "LIVE") {
                timeWatched > 30000
            } else {
                finalPosition > 30000
            }

            if (shouldSave) {
                // The next content's effect resets the session start and flag, so this save keeps
                // copies of the ones of the session that ends.
                val endingSessionStart = mutableStateOf(sessionStartTime.value)
                val endingSessionInitialized = mutableStateOf(isSessionInitialized.value)
                // Se usa GlobalScope para asegurar que la operación de guardado finalice
                // incluso después de que el composable se haya desechado.
                GlobalScope.launch(Dispatchers.IO) {
                    // NonCancellable keeps the Firestore awaits inside saveProgress from being
                    // cancelled once started.
                    withContext(NonCancellable) {
                        // Uses the contentData captured by this effect, not the updated one, so
                        // the ending content is the one saved.
                        saveProgress(
                            firestore, context, historyLimit,
                            contentData, currentDeviceId,
                            endingSessionStart, endingSessionInitialized,
                            finalPosition, finalDuration
                        )
                    }
                }
            } else {
                Log.d("ProgressTracker", "onDispose: Skipped final save (Zapping detected or duration too short). Time: ${timeWatched}ms")
            }
        }
    }
}

// Función Helper para lógica de guardado
private suspend fun saveProgress(
    firestore: FirebaseFirestore,
    context: Context,
    historyLimit: Long,
    currentContentData: WatchProgress?,
    currentDeviceId: String?,
    sessionStartTime: MutableState<Long>,
    isSessionInitialized: MutableState<Boolean>,
    position: Long,
    duration: Long
) {
    // Null data or device id ends the call without any Firestore access.
    val progressToSave = currentContentData ?: return
    val deviceId = currentDeviceId ?: return

    val isLive = progressToSave.type == "LIVE"
    // A VOD with zero duration would otherwise pass the 95% check at any position and be deleted
    // as finished.
    if (!isLive && duration <= 0L) {
        Log.d("ProgressTracker", "[saveProgress] Invalid duration ($duration) for VOD. Aborting save.")
        return
    }

    val progressCollection = firestore.collection("users_by_device")
        .document(deviceId)
        .collection("watch_progress")

    try {
        val timeWatched = System.currentTimeMillis() - sessionStartTime.value
        // E.g. duration 3600000 ms gives a threshold of 3420000, so position 3450000 deletes the
        // entry and removes it from Watch Next.
        if (!isLive && position >= duration * 0.95) {
            Log.d("ProgressTracker", "[saveProgress] Content finished. Deleting from watch progress.")
            progressCollection.document(progressToSave.contentId).delete().await()
            WatchNextHelper.quitarDeWatchNext(context, progressToSave.contentId)
            return
        }
        // Repeats the disposal rule because heartbeat calls reach here unchecked.
        val conditionsMet = if (isLive) timeWatched > 30000 else position > 30000
        if (!conditionsMet) {
            Log.d("ProgressTracker", "[saveProgress] Not saving yet. TimeWatched: ${timeWatched}ms, Position: $position")
            return
        }
        Log.d("ProgressTracker", "[saveProgress] Conditions met for saving progress. Type: ${progressToSave.type}")
        if (!isSessionInitialized.value) {
            val currentDocument = progressCollection.document(progressToSave.contentId).get().await()
            if (!currentDocument.exists()) {
                // E.g. limit 20 with 20 stored entries deletes the oldest by lastWatched before
                // the new one is written; only one entry is removed even if the count is higher.
                val count = progressCollection.count().get(AggregateSource.SERVER).await().count
                if (count >= historyLimit) {
                    Log.d("ProgressTracker", "[saveProgress] History limit reached ($count). Deleting oldest item.")
                    val oldestItem = progressCollection.orderBy("lastWatched", Query.Direction.ASCENDING).limit(1).get().await()
                    if (!oldestItem.isEmpty) {
                        oldestItem.documents.first().reference.delete().await()
                    }
                }
            }
            // Set even when the document already exists; if a read above throws, the flag stays
            // false and the next save retries the check.
            isSessionInitialized.value = true
        }

        // LIVE entries are stored with duration 0, while Watch Next still receives the raw
        // duration.
        val finalDuration = if (isLive) 0L else duration
        val updatedProgress = progressToSave.copy(
            position = position,
            duration = finalDuration,
            lastWatched = System.currentTimeMillis()
        )
        // Merge leaves any stored fields that are not in the written object untouched.
        progressCollection.document(progressToSave.contentId).set(updatedProgress, SetOptions.merge()).await()
        Log.d("ProgressTracker", "[saveProgress] Successfully saved progress for ${progressToSave.contentId}")

        // Envía los datos al Home Launcher
        WatchNextHelper.publicarEnWatchNext(context, updatedProgress, position, duration)

    } catch (e: Exception) {
        // Errors are logged and swallowed; nothing is retried until the next heartbeat or disposal
        // save.
        Log.e("ProgressTracker", "[saveProgress] Failed to save or delete progress for ${progressToSave.contentId}", e)
    }
}
