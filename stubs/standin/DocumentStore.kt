// Stand-in for the Cloud Firestore service: keeps the documents in memory (optionally in a JSON
// state file), applies commits atomically (set, set with merge, update, delete, server
// timestamps, field deletion) and answers equality/order/limit queries and counts.
package standin

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.WireValues
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.TreeMap

/** A request the store refuses, with the HTTP status to answer. */
internal class StoreException(val status: Int, message: String) : Exception(message)

internal class DocumentStore(private val stateFile: File?) {

    private var documents = TreeMap<String, Map<String, Any?>>()

    init {
        if (stateFile != null && stateFile.isFile && stateFile.length() > 0) {
            val saved = JsonParser.parseString(stateFile.readText()).asJsonObject.getAsJsonObject("documents")
            saved?.entrySet()?.forEach { (path, fields) -> documents[path] = WireValues.decodeFields(fields.asJsonObject) }
        }
    }

    @Synchronized
    fun get(path: String): Map<String, Any?>? = documents[checkPath(path, document = true)]?.let(::copy)

    /** Stores [fields] as the whole document; values are normalised as a client write would be. */
    @Synchronized
    fun put(path: String, fields: Map<String, Any?>) {
        val checked = checkPath(path, document = true)
        val normalised = WireValues.decodeFields(WireValues.encodeFields(fields))
        documents[checked] = resolve(normalised, Timestamp.now())
        save()
    }

    /** Applies all [writes] or none of them. */
    @Synchronized
    fun commit(writes: JsonArray): Timestamp {
        val now = Timestamp.now()
        val working = TreeMap(documents)
        for (element in writes) {
            val write = element.asJsonObject
            val path = checkPath(write.get("path")?.asString, document = true)
            val fields = write.getAsJsonObject("fields")?.let { WireValues.decodeFields(it) }
            when (val op = write.get("op")?.asString) {
                "set" -> {
                    val values = requireFields(fields, op)
                    working[path] = if (write.get("merge")?.asBoolean == true) {
                        merge(working[path].orEmpty(), values, now)
                    } else {
                        if (containsDelete(values)) {
                            throw StoreException(400, "INVALID_ARGUMENT: FieldValue.delete() can only be used with update() and set() with SetOptions.merge()")
                        }
                        resolve(values, now)
                    }
                }
                "update" -> {
                    val values = requireFields(fields, op)
                    val existing = working[path] ?: throw StoreException(404, "NOT_FOUND: No document to update: $path")
                    val updated = LinkedHashMap(existing)
                    for ((key, value) in values) {
                        // A delete nested inside a map value is not rejected here and stays in the
                        // stored map, unlike Firestore, which allows FieldValue.delete() only at
                        // the top level of update data. Each key is also taken as one top-level
                        // field name, while Firestore reads dotted update keys as nested field
                        // paths.
                        if (value === FieldValue.Delete) updated.remove(key) else updated[key] = resolveValue(value, now)
                    }
                    working[path] = updated
                }
                "delete" -> working.remove(path)
                else -> throw StoreException(400, "INVALID_ARGUMENT: unknown write operation $op")
            }
        }
        documents = working
        save()
        return now
    }

    /** The documents of one collection matching [query] (where / orderBy / limit), as (path, fields). */
    @Synchronized
    fun query(query: JsonObject): List<Pair<String, Map<String, Any?>>> {
        val collection = checkPath(query.get("collection")?.asString, document = false)
        val filters = query.getAsJsonArray("where")?.map {
            val filter = it.asJsonObject
            filter.get("field").asString to WireValues.decode(filter.get("value"))
        }.orEmpty()
        val orders = query.getAsJsonArray("orderBy")?.map {
            val order = it.asJsonObject
            order.get("field").asString to (order.get("direction")?.asString != "DESCENDING")
        }.orEmpty()
        val limit = query.get("limit")?.takeUnless { it.isJsonNull }?.asLong

        val prefix = "$collection/"
        // No query here needs an index, so equality filters and ordering on any fields combine
        // freely, whereas Firestore rejects such combinations when no matching composite index
        // exists.
        var matches = documents.entries
            .filter { (path, _) -> path.startsWith(prefix) && path.indexOf('/', prefix.length) < 0 }
            .filter { (_, fields) -> filters.all { (field, value) -> fields.containsKey(field) && sameValue(fields[field], value) } }
            .filter { (_, fields) -> orders.all { (field, _) -> fields.containsKey(field) } }
        // Ties are broken by document id, in the direction of the last ordering.
        val idAscending = orders.lastOrNull()?.second ?: true
        matches = matches.sortedWith { a, b ->
            for ((field, ascending) in orders) {
                val result = compareValues(a.value[field], b.value[field])
                if (result != 0) return@sortedWith if (ascending) result else -result
            }
            val byId = a.key.compareTo(b.key)
            if (idAscending) byId else -byId
        }
        if (limit != null) matches = matches.take(limit.toInt())
        return matches.map { it.key to copy(it.value) }
    }

    private fun requireFields(fields: Map<String, Any?>?, op: String): Map<String, Any?> =
        fields ?: throw StoreException(400, "INVALID_ARGUMENT: $op without fields")

    private fun containsDelete(value: Any?): Boolean = when (value) {
        FieldValue.Delete -> true
        is Map<*, *> -> value.values.any(::containsDelete)
        is List<*> -> value.any(::containsDelete)
        else -> false
    }

    private fun merge(existing: Map<String, Any?>, fields: Map<String, Any?>, now: Timestamp): Map<String, Any?> {
        val merged = LinkedHashMap(existing)
        for ((key, value) in fields) {
            val current = merged[key]
            when {
                value === FieldValue.Delete -> merged.remove(key)
                value is Map<*, *> && current is Map<*, *> -> {
                    @Suppress("UNCHECKED_CAST")
                    merged[key] = merge(current as Map<String, Any?>, value as Map<String, Any?>, now)
                }
                else -> merged[key] = resolveValue(value, now)
            }
        }
        return merged
    }

    private fun resolve(fields: Map<String, Any?>, now: Timestamp): Map<String, Any?> =
        fields.mapValuesTo(LinkedHashMap()) { resolveValue(it.value, now) }

    private fun resolveValue(value: Any?, now: Timestamp): Any? = when (value) {
        FieldValue.ServerTimestamp -> now
        is Map<*, *> -> {
            @Suppress("UNCHECKED_CAST")
            resolve(value as Map<String, Any?>, now)
        }
        is List<*> -> value.map { resolveValue(it, now) }
        else -> value
    }

    private fun sameValue(a: Any?, b: Any?): Boolean =
        if (a is Number && b is Number) compareValues(a, b) == 0 else a == b

    /**
     * Maps and any type not listed share the last rank and are compared by their text form.
     * Firestore instead places bytes, references and geo points before arrays, and orders maps by
     * their keys and values.
     */
    private fun rank(value: Any?): Int = when (value) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Timestamp -> 3
        is String -> 4
        is List<*> -> 5
        else -> 6
    }

    private fun compareValues(a: Any?, b: Any?): Int {
        val byRank = rank(a).compareTo(rank(b))
        if (byRank != 0) return byRank
        return when (a) {
            null -> 0
            is Boolean -> a.compareTo(b as Boolean)
            is Long -> if (b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
            is Number -> a.toDouble().compareTo((b as Number).toDouble())
            is Timestamp -> a.compareTo(b as Timestamp)
            is String -> a.compareTo(b as String)
            is List<*> -> {
                val other = b as List<*>
                for (i in 0 until minOf(a.size, other.size)) {
                    val result = compareValues(a[i], other[i])
                    if (result != 0) return result
                }
                a.size.compareTo(other.size)
            }
            else -> a.toString().compareTo(b.toString())
        }
    }

    private fun copy(fields: Map<String, Any?>): Map<String, Any?> =
        WireValues.decodeFields(WireValues.encodeFields(fields))

    private fun save() {
        val file = stateFile ?: return
        val saved = JsonObject()
        for ((path, fields) in documents) saved.add(path, WireValues.encodeFields(fields))
        val text = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(JsonObject().apply { add("documents", saved) })
        file.absoluteFile.parentFile?.mkdirs()
        val temporary = File(file.absolutePath + ".tmp")
        temporary.writeText(text)
        Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }

    companion object {
        /** Documents have an even number of non-empty path segments, collections an odd one. */
        fun checkPath(path: String?, document: Boolean): String {
            val segments = path?.trim('/')?.split('/')
            if (segments == null || segments.any { it.isEmpty() } || (segments.size % 2 == 0) != document) {
                throw StoreException(400, "INVALID_ARGUMENT: not a ${if (document) "document" else "collection"} path: $path")
            }
            return segments.joinToString("/")
        }
    }
}
