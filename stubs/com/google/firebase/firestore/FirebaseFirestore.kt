// Stand-in for com.google.firebase.firestore.FirebaseFirestore and WriteBatch (Cloud Firestore):
// documents live in the back end; every read, write and count is one request to it, and snapshot
// listeners are answered again after each write made through this client.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.BackendLink
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArraySet

class FirebaseFirestore private constructor() {

    @Volatile
    private var started = false
    private val listeners = CopyOnWriteArraySet<SnapshotListener<*>>()

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, checkPath(collectionPath, document = false))

    fun batch(): WriteBatch = WriteBatch(this)

    /**
     * Clears the client's local data. As with the real client this is only allowed before the
     * instance has been used.
     */
    fun clearPersistence(): Task<Void> = BackendLink.task {
        check(!started) { "FAILED_PRECONDITION: Persistence cannot be cleared while the firestore instance is running." }
        listeners.clear()
        null
    }

    internal fun call(endpoint: String, body: JsonObject): JsonObject {
        started = true
        try {
            return BackendLink.request("POST", "/firestore/$endpoint", body).asJsonObject
        } catch (e: Exception) {
            val message = if (BackendLink.isUnreachable(e)) {
                "UNAVAILABLE: Failed to reach the back end because the client is offline (${e.message})"
            } else {
                e.message ?: e.javaClass.simpleName
            }
            throw Exception(message, e)
        }
    }

    /** Sends [writes] as one atomic commit, then lets every listener look again. */
    internal fun commit(writes: JsonArray): Task<Void> = BackendLink.task {
        call("commit", JsonObject().apply { add("writes", writes) })
        listeners.forEach { it.refresh() }
        null
    }

    internal fun <T> listen(
        fetch: () -> T,
        whenOffline: () -> T,
        sameContent: (T, T) -> Boolean,
        deliver: (T) -> Unit
    ): SnapshotListener<T> {
        val listener = SnapshotListener(this, fetch, whenOffline, sameContent, deliver)
        listeners.add(listener)
        listener.refresh()
        return listener
    }

    internal fun unregister(listener: SnapshotListener<*>) {
        listeners.remove(listener)
    }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseFirestore =
            BackendLink.perApplication(FirebaseFirestore::class.java) { FirebaseFirestore() }

        /** Normalises a slash-separated path; documents have an even number of segments, collections an odd one. */
        internal fun checkPath(path: String, document: Boolean): String {
            val segments = path.trim('/').split('/')
            require(segments.none { it.isEmpty() }) { "Invalid path ($path): segments must not be empty." }
            val isDocument = segments.size % 2 == 0
            require(isDocument == document) {
                "Invalid ${if (document) "document" else "collection"} reference. " +
                    "The path $path has ${segments.size} segments."
            }
            return segments.joinToString("/")
        }
    }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {

    private val writes = JsonArray()
    private var committed = false

    fun delete(documentRef: DocumentReference): WriteBatch {
        check(!committed) { "A write batch can no longer be used after commit() has been called." }
        writes.add(documentRef.deleteWrite())
        return this
    }

    fun commit(): Task<Void> {
        check(!committed) { "A write batch can no longer be used after commit() has been called." }
        committed = true
        return firestore.commit(writes)
    }
}
