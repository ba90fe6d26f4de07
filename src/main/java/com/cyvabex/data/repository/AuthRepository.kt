package com.cyvabex.data.repository

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.cyvabex.data.model.UserInfo
import com.cyvabex.data.network.ApiService
import com.cyvabex.data.session.SessionManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.tasks.await

@Singleton
class AuthRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val firebaseAuth: FirebaseAuth,
    private val firestore: FirebaseFirestore,
    private val apiService: ApiService,
    private val sessionManager: SessionManager,
    private val configRepository: ConfigRepository,
    private val contentRepository: ContentRepository
) {
    companion object {
        private const val USERS_COLLECTION = "users_by_device"
    }

    private fun getDeviceId(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    suspend fun checkAndInitializeUser(): UserStatus {
        // 1. Verificación del Interruptor Global de Prueba
        val isTrialEnabled = configRepository.checkTrialEnabled()
        Log.d("AuthRepository", "Global Trial Status: $isTrialEnabled")

        // 2. Autenticación Anónima 
        if (firebaseAuth.currentUser == null) {
            try {
                firebaseAuth.signInAnonymously().await()
            } catch (e: Exception) {
                return UserStatus.AuthError(e)
            }
        }

        // Si no hay prueba y no hay credenciales, retornar expirado inmediatamente
        if (!isTrialEnabled && !sessionManager.hasCredentials()) {
            return UserStatus.TrialExpired
        }

        // 3. Gestión de Prueba Anónima y Carga de Documento
        val deviceId = getDeviceId()
        val docRef = firestore.collection(USERS_COLLECTION).document(deviceId)

        try {
            val document = docRef.get().await()
            val testDurationHours = configRepository.getTrialDurationHours()

            if (document.exists()) {
                // Verificar si es un usuario registrado (no anónimo)
                val isAnonymous = document.getBoolean("isAnonymous")
                if (isAnonymous == false) {
                    // Es una cuenta real. Si tiene credenciales activas, está Full. 
                    // Si no, se le niega la prueba local.
                    return if (sessionManager.hasCredentials()) {
                        UserStatus.FullAccount
                    } else {
                        UserStatus.TrialExpired
                    }
                }

                // Es un usuario anónimo existente. Verificar si la prueba global sigue activa.
                val isTrialEnabled = configRepository.checkTrialEnabled()
                Log.d("AuthRepository", "Existing user check. Trial enabled: $isTrialEnabled")

                if (!isTrialEnabled) {
                    return UserStatus.TrialExpired
                }

                // Intentar leer trialStartedAt. Si no existe, negar prueba.
                val startTimestamp = document.getTimestamp("trialStartedAt")

                if (startTimestamp == null) {
                    Log.w("AuthRepository", "Missing trialStartedAt in existing document. Denying trial access (likely previous manual login).")
                    return UserStatus.TrialExpired
                } else {
                    val expirationTime = startTimestamp.toDate().time
                    val currentTime = System.currentTimeMillis()
                    val elapsedTime = currentTime - expirationTime
                    val totalTrialDuration = TimeUnit.HOURS.toMillis(testDurationHours)

                    return if (elapsedTime < totalTrialDuration) {
                        val remainingTime = totalTrialDuration - elapsedTime
                        UserStatus.Trial(remainingTime)
                    } else {
                        UserStatus.TrialExpired
                    }
                }
            } else {
                // Nuevo usuario. Verificar si la prueba está habilitada.
                val isTrialEnabled = configRepository.checkTrialEnabled()
                Log.d("AuthRepository", "New user check. Trial enabled: $isTrialEnabled")
                
                if (!isTrialEnabled) {
                    return UserStatus.TrialExpired
                }

                // Registrar el inicio de la prueba en la misma colección users_by_device
                val newUser = mapOf(
                    "deviceId" to deviceId,
                    "isAnonymous" to true,
                    "trialStartedAt" to FieldValue.serverTimestamp()
                )
                docRef.set(newUser).await()

                val testDurationMillis = TimeUnit.HOURS.toMillis(testDurationHours)
                return UserStatus.Trial(testDurationMillis)
            }
        } catch (e: Exception) {
            // Si falla (ej. sin INTERNET), limpiamos la persistencia de Firestore
            // y retornamos error de autenticación.
            try {
                firestore.clearPersistence().await()
                Log.w("AuthRepository", "Cleared Firestore persistence due to error: ${e.message}")
            } catch (ex: Exception) {
                Log.e("AuthRepository", "Failed to clear Firestore persistence", ex)
            }
            val errorMessage = if (e.message?.contains("offline") == true) {
                "Sin conexión a Internet o base de datos local corrupta. Verifica tu conexión e intenta de nuevo."
            } else {
                "Error de inicio: ${e.message}"
            }
            return UserStatus.AuthError(Exception(errorMessage, e))
        }
    }

    suspend fun loginWithXtream(serverUrl: String, username: String, password: String): Result<Unit> {
        val url = "$serverUrl/player_api.php"

        val response = try {
            apiService.authenticate(url, username, password)
        } catch (e: Exception) {
            return Result.failure(Exception("Failed to connect to Xtream server: ${e.message}"))
        }
        return if (response.isSuccessful && response.body()?.userInfo?.auth == 1) {
            val userInfo = response.body()?.userInfo ?: return Result.failure(Exception("Invalid Xtream response"))
            val deviceId = getDeviceId()

            // --- LIMITER CHECK IN USERS_BY_DEVICE ---
            try {
                // 1. Obtener todos los dispositivos vinculados a este usuario Xtream
                val linkedDevicesSnapshot = firestore.collection(USERS_COLLECTION)
                    .whereEqualTo("xtreamUsername", username)
                    .get()
                    .await()
                
                val allAssociatedDeviceIds = linkedDevicesSnapshot.documents.mapNotNull { it.id }
                
                // 2. Comprobar contra el límite de conexiones
                val maxConnections = configRepository.getMaxConnections()
                
                if (allAssociatedDeviceIds.size >= maxConnections && !allAssociatedDeviceIds.contains(deviceId)) {
                    return Result.failure(
                        DeviceLimitExceededException(
                            "Device limit of $maxConnections reached for this account."
                        )
                    )
                }
                
                // 3. Autorizado. Este dispositivo se marca como no anónimo y vinculado al usuario Xtream.
                val userDeviceData = mapOf(
                    "isAnonymous" to false,
                    "xtreamUsername" to username
                )
                firestore.collection(USERS_COLLECTION).document(deviceId)
                    .set(userDeviceData, SetOptions.merge())
                    .await()
                // --- LIMITER GATE END ---

                // Save Session
                val isDemo = username == configRepository.getDemoUser()
                sessionManager.saveCredentials(serverUrl, username, password, userInfo, isDemo)
            } catch (e: Exception) {
                return Result.failure(e)
            }
            Result.success(Unit)
        } else {
            Result.failure(Exception("Invalid Xtream credentials"))
        }
    }

    /**
     * Attempts to refresh the user session info if it's missing.
     */
    suspend fun refreshUserSession() {
        val url = sessionManager.getServerUrl() ?: return
        val username = sessionManager.getUsername() ?: return
        val password = sessionManager.getPassword() ?: return

        // If we already have info, no need to check
        if (sessionManager.getUserInfo() != null) return

        val apiUrl = "$url/player_api.php"
        try {
            val response = apiService.authenticate(apiUrl, username, password)
            if (response.isSuccessful && response.body()?.userInfo?.auth == 1) {
                val userInfo = response.body()?.userInfo
                if (userInfo != null) {
                    val isDemo = username == configRepository.getDemoUser()
                    sessionManager.saveCredentials(url, username, password, userInfo, isDemo)
                }
            } else {
                android.util.Log.w("AuthRepository", "Failed to refresh user session. Credentials might be invalid or network is down.")
            }
        } catch (e: Exception) {
            android.util.Log.e("AuthRepository", "Error refreshing user session", e)
        }
    }

    /**
     * Forces a refresh of user info from the server, ignoring cached data.
     * Useful when the SessionManager has stale data but we need to verify current status.
     */
    private suspend fun forceRefreshUserSession() {
        val url = sessionManager.getServerUrl() ?: return
        val username = sessionManager.getUsername() ?: return
        val password = sessionManager.getPassword() ?: return

        val apiUrl = "$url/player_api.php"
        try {
            val response = apiService.authenticate(apiUrl, username, password)
            if (response.isSuccessful) {
                val userInfo = response.body()?.userInfo
                if (userInfo != null) {
                    val isDemo = username == configRepository.getDemoUser()
                    val refreshed = if (userInfo.auth == 0 || userInfo.status.equals("Expired", true) || userInfo.status.equals("Disabled", true) || userInfo.status.equals("Banned", true)) {
                        userInfo.copy(status = "Expired")
                    } else {
                        userInfo
                    }
                    sessionManager.saveCredentials(url, username, password, refreshed, isDemo)
                } else {
                    // No user info in the response: mark the stored info as expired
                    val oldInfo = sessionManager.getUserInfo()
                    if (oldInfo != null) {
                        val isDemo = username == configRepository.getDemoUser()
                        val expiredInfo = oldInfo.copy(status = "Expired")
                        sessionManager.saveCredentials(url, username, password, expiredInfo, isDemo)
                    }
                }
            } else {
                // Handle 401 or other errors by marking as expired
                android.util.Log.w("AuthRepository", "Failed to force refresh user session. HTTP Code: ${response.code()}")
                val oldInfo = sessionManager.getUserInfo()
                if (oldInfo != null) {
                    val isDemo = username == configRepository.getDemoUser()
                    val expiredInfo = oldInfo.copy(status = "Expired")
                    sessionManager.saveCredentials(url, username, password, expiredInfo, isDemo)
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("AuthRepository", "Error forcing refresh of user session", e)
            val oldInfo = sessionManager.getUserInfo()
            if (oldInfo != null) {
                val isDemo = username == configRepository.getDemoUser()
                val expiredInfo = oldInfo.copy(status = "Expired")
                sessionManager.saveCredentials(url, username, password, expiredInfo, isDemo)
            }
        }
    }

    suspend fun refreshAndGetUserInfo(): UserInfo? {
        forceRefreshUserSession()
        return sessionManager.getUserInfo()
    }

    /**
     * Validates the current session.
     * If the current URL fails, it attempts all fallback URLs provided by ConfigRepository.
     */
    suspend fun validateSession(): ValidationResult {
        // 1. Get current stored credentials
        val currentUrl = sessionManager.getServerUrl()
        val username = sessionManager.getUsername()
        val password = sessionManager.getPassword()

        if (currentUrl == null || username == null || password == null) {
            android.util.Log.w("AuthRepository", "Validation failed: No credentials found.")
            return ValidationResult.INVALID_CREDENTIALS
        }

        // 2. Attempt validation with the CURRENT URL first
        val currentResult = attemptAuthentication(currentUrl, username, password)
        if (currentResult == ValidationResult.VALID) {
            return ValidationResult.VALID
        }

        // 3. If the current URL failed, try ALL OTHER URLs from ConfigRepository
        android.util.Log.w("AuthRepository", "Primary URL failed validation. Attempting failover URLs...")

        var hasNetworkError = false
        // If primary failed due to Network, we start as true. If Auth failed, we start as false.
        if (currentResult == ValidationResult.NETWORK_ERROR) {
            hasNetworkError = true
        }

        // Get list of fallback URLs from ConfigRepository
        val allRemoteUrls = configRepository.getAvailableXtreamUrls()

        for (candidateUrl in allRemoteUrls) {
            // Skip the one we just tried
            if (candidateUrl == currentUrl) continue

            android.util.Log.d("AuthRepository", "Trying alternative URL: $candidateUrl")
            val result = attemptAuthentication(candidateUrl, username, password)

            if (result == ValidationResult.VALID) {
                android.util.Log.i("AuthRepository", "Failover successful! Updating session with new URL: $candidateUrl")
                return ValidationResult.VALID
            } else if (result == ValidationResult.NETWORK_ERROR) {
                hasNetworkError = true
            }
        }

        android.util.Log.e("AuthRepository", "All URLs failed validation.")

        return if (hasNetworkError) {
            ValidationResult.NETWORK_ERROR
        } else {
            // If we got at least one definitive "Invalid Credentials" response and no network errors,
            // we must treat the session as invalid.
            ValidationResult.INVALID_CREDENTIALS
        }
    }

    /**
     * Helper that attempts authentication and saves the session if valid.
     * Returns specific error reasons instead of a boolean.
     */
    private suspend fun attemptAuthentication(url: String, username: String, password: String): ValidationResult {
        return try {
            val apiUrl = "$url/player_api.php"
            val response = apiService.authenticate(apiUrl, username, password)

            if (response.isSuccessful && response.body()?.userInfo?.auth == 1) {
                // Success! Save the new session data (Updating URL if it was a fallback)
                val userInfo = response.body()?.userInfo
                if (userInfo != null) {
                    val isDemo = username == configRepository.getDemoUser()
                    sessionManager.saveCredentials(url, username, password, userInfo, isDemo)
                    return ValidationResult.VALID
                }
                return ValidationResult.INVALID_CREDENTIALS
            }

            // If the server responded but credentials are wrong, it's a definitive Auth failure.
            if (response.isSuccessful && response.body()?.userInfo?.auth == 0) {
                return ValidationResult.INVALID_CREDENTIALS
            }

            return ValidationResult.NETWORK_ERROR
        } catch (e: Exception) {
            // Timeout, DNS error, Connection Refused, etc.
            ValidationResult.NETWORK_ERROR
        }
    }

    fun getUserInfo() = sessionManager.getUserInfo()
    
    class DeviceLimitExceededException(message: String) : Exception(message)
    
    suspend fun logout(isExplicitLogout: Boolean = false) {
        val deviceId = getDeviceId()
        try {
            val docRef = firestore.collection(USERS_COLLECTION).document(deviceId)
            val updateData = mapOf("isAnonymous" to true, "xtreamUsername" to FieldValue.delete())
            docRef.update(updateData).await()
        } catch (e: Exception) {
            android.util.Log.e("AuthRepository", "Failed to update Firestore on logout", e)
        } finally {
            sessionManager.clearCredentials(isExplicitLogout)
            contentRepository.clearLocalCache()
        }
    }
}
