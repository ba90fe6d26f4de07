// Stand-in for com.google.firebase.firestore.FieldValue and SetOptions (Cloud Firestore): write
// sentinels resolved by the back end (server time, field removal) and the merge option of set().
package com.google.firebase.firestore

abstract class FieldValue internal constructor() {

    /** Replaced by the back end with the time it applies the write. */
    internal object ServerTimestamp : FieldValue()

    /** Removes the field it is written to. */
    internal object Delete : FieldValue()

    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp

        @JvmStatic
        fun delete(): FieldValue = Delete
    }
}

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        private val MERGE = SetOptions(true)

        @JvmStatic
        fun merge(): SetOptions = MERGE
    }
}
