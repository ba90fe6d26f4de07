// Stand-in for com.google.firebase.firestore.DocumentSnapshot and QuerySnapshot (Cloud Firestore):
// the fields of a document as read from the back end (numbers as Long or Double, times as
// Timestamp), and the documents a query matched.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

class DocumentSnapshot internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String,
    internal val fields: Map<String, Any?>?
) {
    val id: String
        get() = path.substringAfterLast('/')

    val reference: DocumentReference
        get() = DocumentReference(firestore, path)

    fun exists(): Boolean = fields != null

    fun getBoolean(field: String): Boolean? = typed(field, Boolean::class.javaObjectType)

    fun getLong(field: String): Long? = typed(field, Number::class.java)?.toLong()

    fun getString(field: String): String? = typed(field, String::class.java)

    fun getTimestamp(field: String): Timestamp? = typed(field, Timestamp::class.java)

    private fun <T> typed(field: String, type: Class<T>): T? {
        val value = fields?.get(field) ?: return null
        if (!type.isInstance(value)) throw RuntimeException("Field '$field' is not a ${type.name}")
        return type.cast(value)
    }

    internal fun sameContent(other: DocumentSnapshot): Boolean = path == other.path && fields == other.fields
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {

    val isEmpty: Boolean
        get() = documents.isEmpty()

    /** Each document read into a new [clazz] object, field by field. */
    fun <T> toObjects(clazz: Class<T>): List<T> = documents.map { ObjectMapper.toObject(it.fields.orEmpty(), clazz) }

    internal fun sameContent(other: QuerySnapshot): Boolean =
        documents.size == other.documents.size &&
            documents.indices.all { documents[it].sameContent(other.documents[it]) }
}
