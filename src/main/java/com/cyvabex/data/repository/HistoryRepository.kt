/*
 * Keeps a per-device viewing history in Firestore under users_by_device/{deviceId}/history, where
 * the device ID is the Android secure ID. addToHistory writes one document per item id with a
 * server timestamp, and getHistory reads back the newest entries of one type, ordered by that
 * timestamp. Both methods look up the device ID first, and stop early when it is blank. Firestore
 * errors are logged and swallowed rather than thrown, so callers never see an exception from
 * either method.
 */
package com.cyvabex.data.repository

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.cyvabex.data.model.HistoryItem
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await

@Singleton
class HistoryRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val firestore: FirebaseFirestore
) {

    private fun getDeviceId(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Callers get no result or error: a blank device ID, a null id or a Firestore failure all end
     * the call quietly. A null id returns from inside the try without writing or logging anything.
     */
    suspend fun addToHistory(id: String?, title: String?, imageUrl: String?, type: String?, seriesId: Int?) {
        val deviceId = getDeviceId()
        if (deviceId.isNullOrBlank()) {
            Log.w("HistoryRepository", "Device ID is null or blank. Cannot save history.")
            return
        }

        try {
            // Values may be null, and set without merge replaces the whole document, so a null
            // title here overwrites a title stored by an earlier call for the same id.
            val historyItem = hashMapOf(
                "id" to id,
                "title" to title,
                "imageUrl" to imageUrl,
                "type" to type,
                "seriesId" to seriesId,
                "watchedAt" to FieldValue.serverTimestamp()
            )

            // Use set with the item ID to avoid duplicates and just update the timestamp
            firestore.collection("users_by_device")
                .document(deviceId)
                .collection("history")
                .document(id ?: return)
                .set(historyItem)
                .await()
            
            Log.d("HistoryRepository", "Item '$title' (ID: $id) added/updated to history for device $deviceId.")
        } catch (e: Exception) {
            Log.e("HistoryRepository", "Error adding item '$title' (ID: $id) to history: ${e.message}", e)
        }
    }

    /**
     * Returns a cold flow that emits exactly one list and completes, so each new collector runs
     * the query again. For example, with 25 stored documents of type "movie", collecting
     * getHistory("movie") emits the 20 with the latest watchedAt, newest first.
     */
    fun getHistory(type: String): Flow<List<HistoryItem>> = flow {
        val deviceId = getDeviceId()
        if (deviceId.isNullOrBlank()) {
            Log.w("HistoryRepository", "Device ID is null or blank. Cannot get history.")
            emit(emptyList())
            return@flow
        }
        
        // Only the read is caught; what the collector throws while the list is emitted reaches it.
        val historyItems = try {
            val snapshot = firestore.collection("users_by_device")
                .document(deviceId)
                .collection("history")
                .whereEqualTo("type", type)
                .orderBy("watchedAt", Query.Direction.DESCENDING)
                .limit(20)
                .get()
                .await()
            
            // toObjects maps Firestore fields onto HistoryItem by name, so the keys written in
            // addToHistory must keep matching its properties.
            snapshot.toObjects(HistoryItem::class.java).also {
                Log.d("HistoryRepository", "Retrieved ${it.size} items of type '$type' from history for device $deviceId.")
            }
        } catch (e: Exception) {
            Log.e("HistoryRepository", "Error getting history for type '$type': ${e.message}", e)
            // A failed read emits an empty list, the same as a device with no history, so
            // collectors cannot tell the two cases apart.
            emptyList()
        }
        emit(historyItems)
    }
}
