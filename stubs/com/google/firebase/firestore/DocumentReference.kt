// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore): reads and writes
// one document of the back end by its slash-separated path.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.BackendLink
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class DocumentReference internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String
) {
    val id: String
        get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(firestore, FirebaseFirestore.checkPath("$path/$collectionPath", document = false))

    fun get(): Task<DocumentSnapshot> = BackendLink.task { fetch() }

    /** Replaces the document with [data], a map of fields or an object whose fields become the document's. */
    fun set(data: Any): Task<Void> = write(setWrite(data, merge = false))

    /** With [SetOptions.merge], only the given fields are written and the others are kept. */
    fun set(data: Any, options: SetOptions): Task<Void> = write(setWrite(data, options.merge))

    /** Changes the given fields of an existing document; fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> = write(JsonObject().apply {
        addProperty("op", "update")
        addProperty("path", path)
        add("fields", WireValues.encodeFields(data))
    })

    fun delete(): Task<Void> = write(deleteWrite())

    internal fun deleteWrite(): JsonObject = JsonObject().apply {
        addProperty("op", "delete")
        addProperty("path", path)
    }

    internal fun fetch(): DocumentSnapshot {
        val answer = firestore.call("get", JsonObject().apply { addProperty("path", path) })
        val fields = answer.getAsJsonObject("fields")?.let { WireValues.decodeFields(it) }
        return DocumentSnapshot(firestore, path, if (answer.get("exists")?.asBoolean == true) fields.orEmpty() else null)
    }

    private fun setWrite(data: Any, merge: Boolean): JsonObject {
        @Suppress("UNCHECKED_CAST")
        val fields = if (data is Map<*, *>) {
            require(data.keys.all { it is String }) { "Document field names must be strings" }
            data as Map<String, Any?>
        } else {
            ObjectMapper.toMap(data)
        }
        return JsonObject().apply {
            addProperty("op", "set")
            addProperty("path", path)
            addProperty("merge", merge)
            add("fields", WireValues.encodeFields(fields))
        }
    }

    private fun write(write: JsonObject): Task<Void> = firestore.commit(JsonArray().apply { add(write) })
}
