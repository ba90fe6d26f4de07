/*
 * Keeps user settings in one injected SharedPreferences: category visibility, sorting, update
 * intervals and timestamps, playback toggles and player engines. Plain getters, setters and
 * properties read or write a single key each, and writes go through apply(). Some settings also
 * have a cold Flow built with callbackFlow. It registers a change listener, emits the current
 * value, re-reads on each change to its key, and unregisters when the collector cancels.
 */
package com.cyvabex.data.repository

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

@Singleton
class CategoryPreferencesRepository @Inject constructor(
    private val sharedPreferences: SharedPreferences
) {

    companion object {
        /**
         * These strings are the stored key names, so renaming one makes existing installs fall
         * back to the default for that setting.
         */
        private const val KEY_HIDDEN_CATEGORY_IDS = "hidden_category_ids"
        private const val KEY_SORT_CONTENT_BY_RECENT = "sort_content_by_recent"
        private const val KEY_LIVE_PANEL_AUTO_FULLSCREEN = "live_panel_auto_fullscreen"
        private const val KEY_AUTO_UPDATE_INTERVAL_HOURS = "auto_update_interval_hours"
        private const val KEY_LAST_SCHEDULED_INTERVAL_HOURS =
            "last_scheduled_interval_hours"
        private const val KEY_LAST_SUCCESSFUL_UPDATE_TIMESTAMP =
            "last_successful_update_timestamp"
        private const val KEY_SOFTWARE_DECODING_ENABLED = "software_decoding_enabled"
        private const val KEY_KARAOKE_ENABLED = "karaoke_mode_enabled"
        private const val KEY_HOME_BACKGROUND_ENABLED = "home_background_enabled"
        /**
         * Only the VOD engine uses this constant; the live engine reads and writes the literal
         * "player_engine_live" further down.
         */
        private const val KEY_PLAYER_ENGINE = "player_engine"
        private const val KEY_EVENT_CATEGORY_IDS = "event_category_ids"
        private const val KEY_LAST_EVENTS_UPDATE_TIMESTAMP = "last_events_update_timestamp"
    }

    /**
     * Falls back to an empty set when the key is absent; the elvis also covers a null result from
     * getStringSet.
     */
    fun getHiddenCategoryIds(): Set<String> {
        return sharedPreferences.getStringSet(KEY_HIDDEN_CATEGORY_IDS, emptySet()) ?: emptySet()
    }

    fun addHiddenCategory(categoryId: String) {
        // Copies into a new mutable set rather than editing the set SharedPreferences returned, so
        // a fresh instance is written back. Adding an id already present, e.g. "b" to {"a","b"},
        // leaves the set unchanged.
        val currentIds = getHiddenCategoryIds().toMutableSet()
        currentIds.add(categoryId)
        sharedPreferences.edit().putStringSet(KEY_HIDDEN_CATEGORY_IDS, currentIds).apply()
    }

    fun removeHiddenCategory(categoryId: String) {
        // Removing an id that is not hidden leaves the set as it was, but it is still written
        // back.
        val currentIds = getHiddenCategoryIds().toMutableSet()
        currentIds.remove(categoryId)
        sharedPreferences.edit().putStringSet(KEY_HIDDEN_CATEGORY_IDS, currentIds).apply()
    }

    /**
     * Visible means absent from the hidden set, so true removes the id and false adds it.
     */
    fun setCategoryVisibility(categoryId: String, isVisible: Boolean) =
        if (isVisible) removeHiddenCategory(categoryId) else addHiddenCategory(categoryId)

    fun setSortContentByRecent(enabled: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_SORT_CONTENT_BY_RECENT, enabled).apply()
    }

    /**
     * Each collector gets its own listener, and the first value is emitted right after
     * registration.
     */
    fun isSortContentByRecentEnabled(): Flow<Boolean> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_SORT_CONTENT_BY_RECENT) {
                // trySend does not suspend, which lets it run inside the listener callback. The
                // value is re-read rather than taken from the callback.
                trySend(isSortContentByRecentEnabledInternal())
            }
        }
        // Registering before the initial read means a change that lands between the two still
        // produces an emission.
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
        trySend(isSortContentByRecentEnabledInternal())
        // awaitClose keeps the producer open until the collector cancels, then detaches the
        // listener.
        awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    private fun isSortContentByRecentEnabledInternal(): Boolean {
        // Yields true when the user has never set this option.
        return sharedPreferences.getBoolean(KEY_SORT_CONTENT_BY_RECENT, true) // true por defecto
    }

    fun saveLivePanelAutoFullscreen(enabled: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_LIVE_PANEL_AUTO_FULLSCREEN, enabled).apply()
    }

    /**
     * Behaves like isSortContentByRecentEnabled but reads inline. The default true appears in both
     * the listener and the initial emission, so they must stay in step.
     */
    fun isLivePanelAutoFullscreenEnabledFlow(): Flow<Boolean> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_LIVE_PANEL_AUTO_FULLSCREEN) {
                trySend(sharedPreferences.getBoolean(KEY_LIVE_PANEL_AUTO_FULLSCREEN, true)) // Default true
            }
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
        // Emitir el valor inicial
        trySend(sharedPreferences.getBoolean(KEY_LIVE_PANEL_AUTO_FULLSCREEN, true))

        awaitClose {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }

    fun saveAutoUpdateInterval(hours: Int) {
        sharedPreferences.edit().putInt(KEY_AUTO_UPDATE_INTERVAL_HOURS, hours).apply()
    }

    fun getAutoUpdateInterval(): Int {
        // Yields 12 when no interval has been saved.
        return sharedPreferences.getInt(KEY_AUTO_UPDATE_INTERVAL_HOURS, 12) // 12 horas por defecto
    }

    fun saveLastScheduledInterval(hours: Int) {
        sharedPreferences.edit().putInt(KEY_LAST_SCHEDULED_INTERVAL_HOURS, hours).apply()
    }

    fun getLastScheduledInterval(): Int {
        // Yields -1 when nothing has been saved, a value distinct from the 12-hour default of
        // getAutoUpdateInterval.
        return sharedPreferences.getInt(KEY_LAST_SCHEDULED_INTERVAL_HOURS, -1)
    }

    fun saveLastUpdateTime(timestamp: Long) {
        sharedPreferences.edit().putLong(KEY_LAST_SUCCESSFUL_UPDATE_TIMESTAMP, timestamp).apply()
    }

    fun getLastUpdateTime(): Long {
        // Yields 0L when no successful update has been recorded.
        return sharedPreferences.getLong(KEY_LAST_SUCCESSFUL_UPDATE_TIMESTAMP, 0L)
    }

    /**
     * Both the listener and the initial emission go through getLastUpdateTime, so they share its
     * 0L default.
     */
    fun getLastUpdateTimeFlow(): Flow<Long> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_LAST_SUCCESSFUL_UPDATE_TIMESTAMP) {
                trySend(getLastUpdateTime())
            }
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
        trySend(getLastUpdateTime()) // Emitir el valor actual al suscribirse
        awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    fun getEventCategoryIds(): Set<String> {
        return sharedPreferences.getStringSet(KEY_EVENT_CATEGORY_IDS, emptySet()) ?: emptySet()
    }

    /**
     * Replaces the whole stored set with the one given.
     */
    fun saveEventCategoryIds(categoryIds: Set<String>) {
        sharedPreferences.edit().putStringSet(KEY_EVENT_CATEGORY_IDS, categoryIds).apply()
    }

    fun saveLastEventsUpdate(timestamp: Long) {
        sharedPreferences.edit().putLong(KEY_LAST_EVENTS_UPDATE_TIMESTAMP, timestamp).apply()
    }

    fun getLastEventsUpdate(): Long {
        // Yields 0L until saveLastEventsUpdate has been called.
        return sharedPreferences.getLong(KEY_LAST_EVENTS_UPDATE_TIMESTAMP, 0L)
    }

    /**
     * No cached field backs this property; every read queries SharedPreferences with default
     * false, and every assignment queues an apply().
     */
    var isSoftwareDecodingEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_SOFTWARE_DECODING_ENABLED, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_SOFTWARE_DECODING_ENABLED, value).apply()

    fun getSoftwareDecodingEnabledFlow(): Flow<Boolean> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_SOFTWARE_DECODING_ENABLED) {
                // Reads through the property getter, so the emitted value uses the same false
                // default.
                trySend(isSoftwareDecodingEnabled)
            }
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
        trySend(isSoftwareDecodingEnabled) // Emitir el valor inicial
        awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    var isKaraokeEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_KARAOKE_ENABLED, false) // false por defecto
        set(value) = sharedPreferences.edit().putBoolean(KEY_KARAOKE_ENABLED, value).apply()

    fun getKaraokeEnabledFlow(): Flow<Boolean> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_KARAOKE_ENABLED) {
                trySend(isKaraokeEnabled)
            }
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
        // Emits the current state first, so collectors receive a value before any change.
        trySend(isKaraokeEnabled) // Emitir el valor inicial
        awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    var isHomeBackgroundEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_HOME_BACKGROUND_ENABLED, true) // true por defecto
        set(value) = sharedPreferences.edit().putBoolean(KEY_HOME_BACKGROUND_ENABLED, value).apply()

    /**
     * Unlike the other flows, registration happens in .also on the listener's initializer, but the
     * order of register then emit is the same.
     */
    fun getHomeBackgroundEnabledFlow(): Flow<Boolean> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_HOME_BACKGROUND_ENABLED) {
                trySend(isHomeBackgroundEnabled)
            }
        }
            .also { sharedPreferences.registerOnSharedPreferenceChangeListener(it) }
        trySend(isHomeBackgroundEnabled)
        awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    // Player Engine Preference (VOD)
    var vodPlayerEngine: String
        get() = sharedPreferences.getString(KEY_PLAYER_ENGINE, "VLC") ?: "VLC"
        set(value) = sharedPreferences.edit().putString(KEY_PLAYER_ENGINE, value).apply()

    /**
     * Emits "VLC" when the engine key is unset or holds null, matching the property's getter.
     */
    fun getVodPlayerEngineFlow(): Flow<String> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_PLAYER_ENGINE) {
                trySend(vodPlayerEngine)
            }
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
        trySend(vodPlayerEngine)
        awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    // Player Engine Preference (LIVE TV)
    var livePlayerEngine: String
        get() = sharedPreferences.getString("player_engine_live", "EXOPLAYER") ?: "EXOPLAYER"
        set(value) = sharedPreferences.edit().putString("player_engine_live", value).apply()

    /**
     * The key compared in the listener has to equal the literal used by the livePlayerEngine
     * getter and setter, or changes would never be emitted. The default is "EXOPLAYER".
     */
    fun getLivePlayerEngineFlow(): Flow<String> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "player_engine_live") {
                trySend(livePlayerEngine)
            }
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
        trySend(livePlayerEngine)
        awaitClose { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }
}
