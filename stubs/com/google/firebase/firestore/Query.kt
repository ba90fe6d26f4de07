// Stand-in for com.google.firebase.firestore.Query, CollectionReference, AggregateQuery,
// AggregateQuerySnapshot and AggregateSource (Cloud Firestore): equality filters, ordering and a
// limit over the documents of one collection, evaluated by the back end.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.BackendLink
import com.google.gson.JsonArray
import com.google.gson.JsonObject

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, collectionPath, filters + (field to value), orders, limit)

    fun orderBy(field: String, direction: Direction): Query =
        Query(firestore, collectionPath, filters, orders + (field to direction), limit)

    fun limit(limit: Long): Query {
        require(limit > 0) { "Invalid Query. Query limit ($limit) is invalid. Limit must be positive." }
        return Query(firestore, collectionPath, filters, orders, limit)
    }

    /**
     * This stub always asks the back end and fails with UNAVAILABLE when it is unreachable,
     * whereas Firestore's get() falls back to its local cache when offline.
     */
    fun get(): Task<QuerySnapshot> = BackendLink.task { fetch() }

    fun count(): AggregateQuery = AggregateQuery(this)

    internal fun toJson(): JsonObject = JsonObject().apply {
        addProperty("collection", collectionPath)
        add("where", JsonArray().apply {
            for ((field, value) in filters) add(JsonObject().apply {
                addProperty("field", field)
                add("value", WireValues.encode(value))
            })
        })
        add("orderBy", JsonArray().apply {
            for ((field, direction) in orders) add(JsonObject().apply {
                addProperty("field", field)
                addProperty("direction", direction.name)
            })
        })
        limit?.let { addProperty("limit", it) }
    }

    internal fun fetch(): QuerySnapshot {
        val answer = firestore.call("query", toJson())
        val documents = answer.getAsJsonArray("documents").map { element ->
            val document = element.asJsonObject
            DocumentSnapshot(firestore, document.get("path").asString, WireValues.decodeFields(document.getAsJsonObject("fields")))
        }
        return QuerySnapshot(documents)
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path) {

    fun document(documentPath: String?): DocumentReference {
        requireNotNull(documentPath) { "Provided document path must not be null." }
        return DocumentReference(firestore, FirebaseFirestore.checkPath("$collectionPath/$documentPath", document = true))
    }
}

enum class AggregateSource { SERVER }

class AggregateQuerySnapshot internal constructor(val count: Long)

class AggregateQuery internal constructor(private val query: Query) {

    /** Counts the matching documents on the back end. */
    fun get(source: AggregateSource): Task<AggregateQuerySnapshot> = BackendLink.task {
        val answer = query.firestore.call("count", query.toJson())
        AggregateQuerySnapshot(answer.get("count").asLong)
    }
}
