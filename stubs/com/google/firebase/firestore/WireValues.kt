// Stand-in for the value encoding of the Cloud Firestore client protocol: each field value travels
// as a JSON object with one type tag (stringValue, integerValue, doubleValue, booleanValue,
// nullValue, timestampValue, arrayValue, mapValue, and the write sentinels serverTimestamp and
// deleteField). The back end stores and answers in the same form.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Date

internal object WireValues {

    fun encodeFields(fields: Map<String, Any?>): JsonObject {
        val json = JsonObject()
        for ((key, value) in fields) json.add(key, encode(value))
        return json
    }

    fun decodeFields(json: JsonObject): LinkedHashMap<String, Any?> {
        val fields = LinkedHashMap<String, Any?>()
        for ((key, value) in json.entrySet()) fields[key] = decode(value)
        return fields
    }

    /**
     * Firestore's own JSON form differs: nullValue is NULL_VALUE, integerValue is a decimal string
     * and timestampValue is an RFC 3339 string, and server time and field removal are write
     * transforms and masks, not values.
     */
    fun encode(value: Any?): JsonObject {
        val json = JsonObject()
        // This stub accepts Byte, Short, Char and other Number types, for which Firestore's mapper
        // throws.
        when (value) {
            null -> json.addProperty("nullValue", true)
            is FieldValue.ServerTimestamp -> json.addProperty("serverTimestamp", true)
            is FieldValue.Delete -> json.addProperty("deleteField", true)
            is Boolean -> json.addProperty("booleanValue", value)
            is Byte, is Short, is Int, is Long -> json.addProperty("integerValue", (value as Number).toLong())
            is Float, is Double -> json.addProperty("doubleValue", (value as Number).toDouble())
            is Number -> json.addProperty("doubleValue", value.toDouble())
            is CharSequence, is Char -> json.addProperty("stringValue", value.toString())
            is Enum<*> -> json.addProperty("stringValue", value.name)
            is Timestamp -> json.add("timestampValue", JsonObject().apply {
                addProperty("seconds", value.seconds)
                addProperty("nanos", value.nanoseconds)
            })
            is Date -> return encode(Timestamp(value))
            is Map<*, *> -> json.add("mapValue", JsonObject().apply {
                for ((key, item) in value) add(key.toString(), encode(item))
            })
            is Iterable<*> -> json.add("arrayValue", JsonArray().apply { value.forEach { add(encode(it)) } })
            is Array<*> -> return encode(value.asList())
            else -> return encode(ObjectMapper.toMap(value))
        }
        return json
    }

    fun decode(element: JsonElement): Any? {
        val json = element.asJsonObject
        val (tag, value) = json.entrySet().singleOrNull()
            ?: throw IllegalArgumentException("A field value needs exactly one type tag: $json")
        return when (tag) {
            "nullValue" -> null
            "serverTimestamp" -> FieldValue.ServerTimestamp
            "deleteField" -> FieldValue.Delete
            "booleanValue" -> value.asBoolean
            "integerValue" -> value.asLong
            "doubleValue" -> value.asDouble
            "stringValue" -> value.asString
            "timestampValue" -> value.asJsonObject.let { Timestamp(it.get("seconds").asLong, it.get("nanos").asInt) }
            "mapValue" -> decodeFields(value.asJsonObject)
            "arrayValue" -> value.asJsonArray.map { decode(it) }
            else -> throw IllegalArgumentException("Unknown field value tag: $tag")
        }
    }
}
