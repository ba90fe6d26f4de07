// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig and
// FirebaseRemoteConfigSettings): fetches the parameters from the back end, keeps fetched and active
// values apart, and throttles fetches by the minimum fetch interval.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.firebase.BackendLink

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {

    class Builder {
        /** Fetches within this many seconds of the last successful one are answered from it. */
        var minimumFetchIntervalInSeconds: Long = DEFAULT_MINIMUM_FETCH_INTERVAL_SECONDS

        fun build(): FirebaseRemoteConfigSettings {
            require(minimumFetchIntervalInSeconds >= 0) { "Minimum fetch interval must not be negative" }
            return FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
        }
    }

    internal companion object {
        const val DEFAULT_MINIMUM_FETCH_INTERVAL_SECONDS = 12 * 60 * 60L
    }
}

class FirebaseRemoteConfig private constructor() {

    private val lock = Any()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var fetched: Map<String, String>? = null
    private var lastFetchMillis: Long? = null
    @Volatile
    private var active: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        synchronized(lock) { this.settings = settings }
        return BackendLink.done(null)
    }

    fun fetch(): Task<Void> = fetch(synchronized(lock) { settings.minimumFetchIntervalInSeconds })

    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> = BackendLink.task {
        fetchNow(minimumFetchIntervalInSeconds)
        null
    }

    /** Publishes the last fetched values; true when they differ from the active ones. */
    fun activate(): Task<Boolean> = BackendLink.done(activateNow())

    fun fetchAndActivate(): Task<Boolean> = BackendLink.task {
        fetchNow(synchronized(lock) { settings.minimumFetchIntervalInSeconds })
        activateNow()
    }

    /** The active value, or "" for a key without one. */
    fun getString(key: String): String = active[key] ?: ""

    /** The active value as a number, or 0 for a key without one or a value that is not a whole number. */
    fun getLong(key: String): Long = active[key]?.trim()?.toLongOrNull() ?: 0L

    private fun fetchNow(minimumFetchIntervalInSeconds: Long) {
        val last = synchronized(lock) { lastFetchMillis }
        if (last != null && System.currentTimeMillis() - last < minimumFetchIntervalInSeconds * 1000L) return
        val answer = BackendLink.request("GET", "/remote-config").asJsonObject
        val parameters = answer.getAsJsonObject("parameters")
            ?: throw IllegalStateException("Remote Config answer without parameters")
        val values = LinkedHashMap<String, String>()
        for ((key, value) in parameters.entrySet()) {
            if (!value.isJsonNull) values[key] = value.asString
        }
        synchronized(lock) {
            fetched = values
            lastFetchMillis = System.currentTimeMillis()
        }
    }

    private fun activateNow(): Boolean = synchronized(lock) {
        val candidate = fetched
        if (candidate == null || candidate == active) {
            false
        } else {
            active = candidate
            true
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig =
            BackendLink.perApplication(FirebaseRemoteConfig::class.java) { FirebaseRemoteConfig() }
    }
}
