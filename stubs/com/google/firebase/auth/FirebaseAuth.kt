// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth, FirebaseUser,
// AuthResult): anonymous sign-in against the back end, which issues the user id.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.BackendLink
import com.google.gson.JsonObject

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth private constructor() {

    @Volatile
    private var signedIn: FirebaseUser? = null

    val currentUser: FirebaseUser?
        get() = signedIn

    /** Signs in as an anonymous user; an already signed-in user is kept and returned as is. */
    fun signInAnonymously(): Task<AuthResult> = BackendLink.task {
        signedIn?.let { return@task AuthResult(it) }
        val answer = BackendLink.request("POST", "/auth/anonymous", JsonObject()).asJsonObject
        val uid = answer.get("uid")?.asString
        require(!uid.isNullOrBlank()) { "Sign-in answer without a user id" }
        val user = synchronized(this) { signedIn ?: FirebaseUser(uid).also { signedIn = it } }
        AuthResult(user)
    }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseAuth = BackendLink.perApplication(FirebaseAuth::class.java) { FirebaseAuth() }
    }
}
