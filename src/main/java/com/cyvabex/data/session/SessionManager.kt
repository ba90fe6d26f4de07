/*
 * Holds the login session in SharedPreferences: server URL, username, password and an optional
 * UserInfo stored as Gson JSON. A separate "last" username and password pair survives logouts so a
 * login form can be prefilled. Demo logins leave that pair untouched, and only
 * clearCredentials(clearHistory = true) removes it. Writes go through apply, which saves to disk
 * in the background, while reads in the same process see the new values at once.
 */
package com.cyvabex.data.session

import android.content.SharedPreferences
import com.cyvabex.data.model.UserInfo
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SessionManager @Inject constructor(
    private val prefs: SharedPreferences
) {
    private val gson = Gson()

    companion object {
        private const val KEY_SERVER_URL = "server_url"
        private const val KEY_USERNAME = "username"
        private const val KEY_PASSWORD = "password"
        private const val KEY_LAST_USERNAME = "last_username"
        private const val KEY_LAST_PASSWORD = "last_password"
        private const val KEY_USER_INFO = "user_info"
    }

    fun saveCredentials(
        serverUrl: String,
        username: String,
        password: String,
        userInfo: UserInfo? = null,
        isDemo: Boolean = false
    ) {
        // Every change goes through this one editor, so the single apply at the end commits all
        // session fields together.
        val editor = prefs.edit()
            .putString(KEY_SERVER_URL, serverUrl)
            .putString(KEY_USERNAME, username)
            .putString(KEY_PASSWORD, password)
        
        if (!isDemo) {
            editor.putString(KEY_LAST_USERNAME, username)
                .putString(KEY_LAST_PASSWORD, password)
        }
        
        // Passing null removes any stored profile, so an earlier user's UserInfo cannot stay
        // paired with new credentials.
        if (userInfo != null) {
            editor.putString(KEY_USER_INFO, gson.toJson(userInfo))
        } else {
            editor.remove(KEY_USER_INFO)
        }
        editor.apply()
    }

    fun clearCredentials(clearHistory: Boolean = false) {
        val editor = prefs.edit()
            .remove(KEY_SERVER_URL)
            .remove(KEY_USERNAME)
            .remove(KEY_PASSWORD)
            .remove(KEY_USER_INFO)
        
        if (clearHistory) {
            editor.remove(KEY_LAST_USERNAME)
                .remove(KEY_LAST_PASSWORD)
        }
        editor.apply()
    }

    fun getServerUrl(): String? = prefs.getString(KEY_SERVER_URL, null)
    fun getUsername(): String? = prefs.getString(KEY_USERNAME, null)
    fun getPassword(): String? = prefs.getString(KEY_PASSWORD, null)
    
    fun getUserInfo(): UserInfo? {
        val json = prefs.getString(KEY_USER_INFO, null) ?: return null
        // Gson throws if the stored string is not valid JSON for UserInfo; there is no catch here.
        return gson.fromJson(json, UserInfo::class.java)
    }

    fun hasCredentials(): Boolean {
        val serverUrl = getServerUrl()
        val username = getUsername()
        val password = getPassword()
        return !serverUrl.isNullOrEmpty() && !username.isNullOrEmpty() && !password.isNullOrEmpty()
    }

    /**
     * Unlike hasCredentials, this ignores the password. A session saved with an empty password
     * therefore counts as logged in, but hasCredentials returns false for it.
     */
    fun isLoggedIn(): Boolean = !getServerUrl().isNullOrEmpty() && !getUsername().isNullOrEmpty()

    /**
     * Returns an empty string, never null, when no last login was saved.
     */
    fun getLastUsername(): String = prefs.getString(KEY_LAST_USERNAME, "") ?: ""
    fun getLastPassword(): String = prefs.getString(KEY_LAST_PASSWORD, "") ?: ""
}
