// Stand-in for the object mapping of Cloud Firestore (DocumentReference.set(pojo),
// QuerySnapshot.toObjects): a class is written as the map of its own non-static fields, and read
// back by creating it through its no-argument constructor and filling the fields named like the
// document's fields.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Date

internal object ObjectMapper {

    private fun fieldsOf(type: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var current: Class<*>? = type
        while (current != null && current != Any::class.java) {
            for (field in current.declaredFields) {
                val modifiers = field.modifiers
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic) continue
                field.isAccessible = true
                fields.add(field)
            }
            current = current.superclass
        }
        return fields
    }

    fun toMap(pojo: Any): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        for (field in fieldsOf(pojo.javaClass)) map.putIfAbsent(field.name, field.get(pojo))
        return map
    }

    fun <T> toObject(fields: Map<String, Any?>, type: Class<T>): T {
        val constructor = try {
            type.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Could not deserialize object. Class ${type.name} does not define a no-argument constructor.")
        }
        constructor.isAccessible = true
        val instance = constructor.newInstance()
        for (field in fieldsOf(type)) {
            if (!fields.containsKey(field.name)) continue
            val value = fields[field.name]
            if (value == null) {
                if (!field.type.isPrimitive) field.set(instance, null)
                continue
            }
            field.set(instance, convert(value, field.type, "${type.simpleName}.${field.name}"))
        }
        return instance
    }

    private fun convert(value: Any, target: Class<*>, where: String): Any {
        fun mismatch(): Nothing =
            throw RuntimeException("Could not deserialize $where: a ${value.javaClass.simpleName} value cannot be stored in ${target.simpleName}")
        return when (target) {
            String::class.java, CharSequence::class.java -> value as? String ?: mismatch()
            java.lang.Boolean::class.java, java.lang.Boolean.TYPE -> value as? Boolean ?: mismatch()
            // This stub narrows a Long too large for Int with toInt(), where Firestore's mapper
            // throws for a value outside the 32-bit range.
            java.lang.Integer::class.java, Integer.TYPE -> (value as? Number)?.toInt() ?: mismatch()
            java.lang.Long::class.java, java.lang.Long.TYPE -> (value as? Number)?.toLong() ?: mismatch()
            java.lang.Double::class.java, java.lang.Double.TYPE -> (value as? Number)?.toDouble() ?: mismatch()
            java.lang.Float::class.java, java.lang.Float.TYPE -> (value as? Number)?.toFloat() ?: mismatch()
            Timestamp::class.java -> value as? Timestamp ?: mismatch()
            Date::class.java -> (value as? Timestamp)?.toDate() ?: mismatch()
            else -> when {
                target.isInstance(value) -> value
                target.isEnum && value is String ->
                    target.enumConstants.firstOrNull { (it as Enum<*>).name == value } ?: mismatch()
                value is Map<*, *> && !target.isInterface && !target.isPrimitive -> {
                    @Suppress("UNCHECKED_CAST")
                    toObject(value as Map<String, Any?>, target)!!
                }
                else -> mismatch()
            }
        }
    }
}
