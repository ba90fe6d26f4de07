/*
 * Wraps Firebase Remote Config to fetch and activate server values and to read app settings from
 * them. The single instance sets a minimum fetch interval when it is built. fetchAndActivate
 * respects that interval, while forceFetchAndActivate bypasses it. Getters read the currently
 * active values. Numeric limits fall back to fixed defaults when the stored value is zero or
 * negative, and checkTrialEnabled forces a network fetch when its key reads blank.
 */
package com.cyvabex.data.repository

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await
import org.json.JSONArray

@Singleton
class ConfigRepository @Inject constructor(
    private val remoteConfig: FirebaseRemoteConfig
) {

    init {
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 3600 // Permite fetch cada hora.
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
    }

    suspend fun fetchAndActivate(): Boolean {
        return try {
            remoteConfig.fetch().await()
            Log.d("ConfigRepository", "Remote Config fetch completed successfully.")
            val activated = remoteConfig.activate().await()
            if (activated) {
                Log.d("ConfigRepository", "Remote Config new values were activated.")
            } else {
                Log.d("ConfigRepository", "Remote Config no new values to activate.")
            }
            // Returns true even when activate finds nothing new; false only when fetch or activate
            // throws. A cancelled caller is cancelled, not told that the fetch failed.
            true
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Log.e("ConfigRepository", "Exception during fetch or activate", e)
            false
        }
    }

    /**
     * Keeps the key order xtream_url, xtream_url1, xtream_url2 and drops blank entries, so it
     * returns zero to three URLs; if only xtream_url1 is set, the list holds just that one.
     */
    fun getAvailableXtreamUrls(): List<String> {
        // Collect all available domains
        return listOfNotNull(
            remoteConfig.getString("xtream_url").takeIf { it.isNotBlank() },
            remoteConfig.getString("xtream_url1").takeIf { it.isNotBlank() },
            remoteConfig.getString("xtream_url2").takeIf { it.isNotBlank() }
        )
    }

    suspend fun checkTrialEnabled(): Boolean {
        var status = remoteConfig.getString("trial_status")
        Log.d("ConfigRepository", "trial_status initial raw value: '$status'")

        // Only one forced fetch is tried; if the key is still blank afterwards, the check below
        // yields false.
        if (status.isBlank()) {
            // Si el valor está vacío, el caché puede estar desactualizado.
            // Hacemos un fetch forzado y esperamos a que termine.
            Log.w("ConfigRepository", "trial_status está vacío. Forzando lectura de red...")
            forceFetchAndActivate()
            
            // Volver a leer el valor después del fetch forzado.
            status = remoteConfig.getString("trial_status")
            Log.d("ConfigRepository", "trial_status raw value after force fetch: '$status'")
        }
        
        // Only "1" or "true" in any letter case enable the trial; values such as "yes" or "0" give
        // false.
        return status == "1" || status.equals("true", ignoreCase = true)
    }

    fun getMaxConnections(): Int {
        // A value of zero or below, including an unset key read as 0, yields the default of 3
        // connections.
        val conn = remoteConfig.getLong("max_conex").toInt()
        return if (conn > 0) conn else 3
    }

    fun getHistoryLimit(): Long {
        val limit = remoteConfig.getLong("history_limit")
        // The same rule holds for the limits below: an unset or non-positive value gives 40 here,
        // 20 for continue watching and 50 for favorites.
        return if (limit > 0) limit else 40L
    }

    fun getContinueWatchingLimit(): Long {
        val limit = remoteConfig.getLong("continue_watching_limit")
        return if (limit > 0) limit else 20L
    }

    fun getFavoritesLimit(): Long {
        val limit = remoteConfig.getLong("favorites_limit")
        return if (limit > 0) limit else 50L
    }

    // --- Demo keys ---
    fun getDemoUser(): String = remoteConfig.getString("demo_user")
    fun getDemoPass(): String = remoteConfig.getString("demo_pass")

    // --- Logo, texto y fondos ---
    fun getAppLogoUrl(): String = remoteConfig.getString("app_logo")
    fun getLoginText(): String = remoteConfig.getString("login_text")
    fun getLoginBackgroundUrl(): String = remoteConfig.getString("login_fondo")
    fun getHomeBackgroundUrl(): String = remoteConfig.getString("home_fondo")
    
    /**
     * A trial_time of zero or less gives a four-hour trial.
     */
    fun getTrialDurationHours(): Long = remoteConfig.getLong("trial_time").let { if (it > 0) it else 4L }

    fun getEventCategoryKeywords(): List<String> {
        val raw = remoteConfig.getString("event_category_keywords")
        if (raw.isBlank()) return listOf("eventos")

        // Malformed JSON, or JSON that is not an array, throws inside JSONArray and is caught
        // below, returning the default keyword.
        return try {
            val array = JSONArray(raw)
            val items = mutableListOf<String>()
            for (i in 0 until array.length()) {
                // optString turns non-string elements into text, and blank ones are skipped; ["
                // Futbol ", "", 3] yields ["Futbol", "3"].
                val value = array.optString(i)
                if (value.isNotBlank()) {
                    items.add(value.trim())
                }
            }
            // An empty array, or one holding only blanks, also falls back to the default keyword.
            if (items.isEmpty()) listOf("eventos") else items
        } catch (e: Exception) {
            Log.e("ConfigRepository", "Error parsing event_category_keywords JSON", e)
            listOf("eventos")
        }
    }

    fun getAppName(): String = remoteConfig.getString("app_name")
    fun getExclusiveEventsJson(): String = remoteConfig.getString("exclusivo_url")
    fun getExclusiveEventsName(): String = remoteConfig.getString("eventos_name")
    fun getExclusiveEventsImg(): String = remoteConfig.getString("exclusivo_img")
    fun getUpdateApkUrl(): String = remoteConfig.getString("update_apk_url")
    /**
     * Unlike the limits above, this getter and the next apply no fallback and return the stored
     * value as is.
     */
    fun getLatestVersionCode(): Long = remoteConfig.getLong("latest_version_code")
    fun getExpirationAlertDays(): Long = remoteConfig.getLong("expiration_alert_days")
    fun getVodStallTime(): Long = remoteConfig.getLong("stall_time").let { if (it > 0) it else 20L }


    /**
     * Returns true once both calls finish without throwing, whether or not activate applied new
     * values.
     */
    suspend fun forceFetchAndActivate(): Boolean {
        return try {
            // Passing zero skips the hourly minimum interval set in init, so each call goes to the
            // network.
            remoteConfig.fetch(0).await() // Forzar fetch con cero segundos de caché.
            remoteConfig.activate().await()
            true
        } catch (e: Throwable) {
            Log.e("ConfigRepository", "Exception during force fetch", e)
            false
        }
    }
}
