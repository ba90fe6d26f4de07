// Stand-in for the snapshot listeners of Cloud Firestore (addSnapshotListener and the Kotlin
// extension snapshots() of com.google.firebase.firestore): a listener gets the current result at
// once and again, on the main thread, whenever a write through this client changed it.
package com.google.firebase.firestore

import com.google.firebase.BackendLink
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal class SnapshotListener<T>(
    private val firestore: FirebaseFirestore,
    private val fetch: () -> T,
    private val whenOffline: () -> T,
    private val sameContent: (T, T) -> Boolean,
    private val deliver: (T) -> Unit
) {
    @Volatile
    private var active = true
    private val requested = AtomicLong()

    // Only touched on the main thread.
    private var deliveredGeneration = 0L
    private var hasDelivered = false
    private var last: T? = null

    /** Queries again off the main thread and hands a changed result to the listener on the main thread. */
    fun refresh() {
        if (!active) return
        val generation = requested.incrementAndGet()
        BackendLink.executor.execute {
            val result = runCatching(fetch)
            BackendLink.mainHandler.post { onResult(generation, result) }
        }
    }

    private fun onResult(generation: Long, result: Result<T>) {
        if (!active || generation < deliveredGeneration) return
        // Unreachable back end: like a client without cached data, report an empty result once and
        // keep the last good one afterwards.
        val value = result.getOrElse { if (hasDelivered) return else whenOffline() }
        deliveredGeneration = generation
        @Suppress("UNCHECKED_CAST")
        if (hasDelivered && sameContent(last as T, value)) return
        last = value
        hasDelivered = true
        deliver(value)
    }

    fun remove() {
        active = false
        firestore.unregister(this)
    }
}

/** The query's results now and after every change made through this client, until the flow is cancelled. */
fun Query.snapshots(): Flow<QuerySnapshot> = callbackFlow {
    val listener = firestore.listen(
        fetch = { fetch() },
        whenOffline = { QuerySnapshot(emptyList()) },
        sameContent = { a, b -> a.sameContent(b) },
        deliver = { trySend(it) }
    )
    awaitClose { listener.remove() }
}

/** The document now and after every change made through this client, until the flow is cancelled. */
fun DocumentReference.snapshots(): Flow<DocumentSnapshot> = callbackFlow {
    val listener = firestore.listen(
        fetch = { fetch() },
        whenOffline = { DocumentSnapshot(firestore, path, null) },
        sameContent = { a, b -> a.sameContent(b) },
        deliver = { trySend(it) }
    )
    awaitClose { listener.remove() }
}
