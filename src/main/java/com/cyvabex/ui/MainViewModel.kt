/*
 * Runs the app's startup sequence and publishes its outcome: it fetches remote config, checks the
 * user's status, and then sets uiState to a route name ("home" or "login") or to an error message.
 * For trial users it tries each configured server with the demo credentials, and it starts a timer
 * that logs out and emits on navigateToLogin when the trial time runs out. homeBackgroundUrl
 * follows the home-background preference, and the periodic content sync is queued each time the
 * user is sent home. retry runs the same startup again.
 */
package com.cyvabex.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.cyvabex.data.repository.AuthRepository
import com.cyvabex.data.repository.ConfigRepository
import com.cyvabex.data.repository.UserStatus
import com.cyvabex.data.session.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MainViewModel @Inject constructor(
    private val application: Application,
    private val authRepository: AuthRepository,
    private val configRepository: ConfigRepository,
    private val sessionManager: SessionManager,
    private val categoryPreferencesRepository: com.cyvabex.data.repository.CategoryPreferencesRepository
) : ViewModel() {

    /**
     * Each startup run, including one from retry, first resets this to Loading, so the screen
     * shows progress again before any result.
     */
    private val _uiState = MutableStateFlow<MainUiState>(MainUiState.Loading)
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an emit while nothing is collecting is dropped rather than
     * delivered later.
     */
    private val _navigateToLogin = MutableSharedFlow<Unit>()
    val navigateToLogin: SharedFlow<Unit> = _navigateToLogin.asSharedFlow()

    /**
     * Empty whenever the home-background preference is off; otherwise holds the URL read from
     * config.
     */
    private val _homeBackgroundUrl = MutableStateFlow("")
    val homeBackgroundUrl: StateFlow<String> = _homeBackgroundUrl.asStateFlow()

    /**
     * Both calls launch coroutines on viewModelScope, so startup and the preference observer run
     * side by side and both write homeBackgroundUrl.
     */
    init {
        initializeApp()
        observeBackgroundPreference()
    }

    /**
     * Repeats the whole sequence, including the config fetch and the trial server checks.
     */
    fun retry() {
        initializeApp()
    }

    private fun observeBackgroundPreference() {
        viewModelScope.launch {
            // Collects until viewModelScope is cancelled; each emission reads the URL again, so
            // toggling the preference later picks up the activated config.
            categoryPreferencesRepository.getHomeBackgroundEnabledFlow().collect { enabled ->
                if (enabled) {
                    _homeBackgroundUrl.value = configRepository.getHomeBackgroundUrl()
                } else {
                    _homeBackgroundUrl.value = ""
                }
            }
        }
    }

    private fun initializeApp() {
        viewModelScope.launch {
            _uiState.value = MainUiState.Loading
            try {
                // Initialize home background URL from preferences
                _homeBackgroundUrl.value = if (categoryPreferencesRepository.isHomeBackgroundEnabled) {
                    configRepository.getHomeBackgroundUrl()
                } else {
                    ""
                }

                // The app cannot proceed without the remote config
                val activated = configRepository.fetchAndActivate()
                // A failed activation ends this run at Error: the user status is not checked and
                // no sync is queued.
                if (!activated) {
                    _uiState.value = MainUiState.Error("Could not fetch remote configuration. Please check your internet connection and restart the app.")
                    return@launch
                }

                // Update home background URL after config fetch
                _homeBackgroundUrl.value = if (categoryPreferencesRepository.isHomeBackgroundEnabled) {
                    configRepository.getHomeBackgroundUrl()
                } else {
                    ""
                }

                // Check user status
                val status = authRepository.checkAndInitializeUser()

                // A Loading status leaves uiState at Loading, and this run makes no further change
                // to it.
                when (status) {
                    is UserStatus.Loading -> {
                        // Keep loading
                    }
                    is UserStatus.Trial -> {
                        val tempUser = configRepository.getDemoUser()
                        val tempPass = configRepository.getDemoPass()
                        val xtreamUrls = configRepository.getAvailableXtreamUrls()
                        if (xtreamUrls.isEmpty()) {
                            _uiState.value = MainUiState.Error("No server URL configured for trial.")
                            return@launch
                        }
                        // Use the first server that accepts the demo credentials
                        var validatedUrl: String? = null
                        // Credentials are saved before each check because validateSession checks
                        // the stored session. Example: with URLs [A, B], if A fails and B passes,
                        // B's credentials stay saved and validatedUrl becomes B.
                        for (url in xtreamUrls) {
                            sessionManager.saveCredentials(
                                url,
                                tempUser,
                                tempPass,
                                isDemo = true
                            )
                            if (authRepository.validateSession() == com.cyvabex.data.repository.ValidationResult.VALID) {
                                validatedUrl = url
                                break
                            }
                        }
                        // If no server accepts the demo credentials, the last ones tried are
                        // cleared and the user is routed to login, not to an error.
                        if (validatedUrl == null) {
                            sessionManager.clearCredentials()
                            _uiState.value = MainUiState.Success("login")
                            return@launch
                        }

                        // Initialize trial expiration
                        val remainingTime = status.remainingMillis
                        // The timer starts only after a server has passed validation.
                        monitorTrialExpiration(remainingTime)

                        _uiState.value = MainUiState.Success("home")
                        scheduleContentSyncWorker()
                        return@launch
                    }
                    is UserStatus.TrialExpired -> {
                        // An expired trial leaves no stored credentials, so the login screen
                        // starts empty.
                        sessionManager.clearCredentials()
                        _uiState.value = MainUiState.Success("login")
                    }
                    is UserStatus.FullAccount -> {
                        // With stored credentials the user goes home whatever the validation
                        // result. Only a user with no stored credentials is sent to login.
                        if (sessionManager.hasCredentials()) {
                            when (val result = authRepository.validateSession()) {
                                com.cyvabex.data.repository.ValidationResult.INVALID_CREDENTIALS -> {
                                    // Do NOT clear credentials permanently. Do NOT navigate to login.
                                    // Keep the user in the app to view offline cached content.
                                    Log.w("MainViewModel", "Session invalid (account deleted or expired). Retaining user in offline/expired mode.")
                                }
                                com.cyvabex.data.repository.ValidationResult.NETWORK_ERROR -> {
                                    Log.w("MainViewModel", "Network error validating session. Retaining user in offline mode.")
                                }
                                com.cyvabex.data.repository.ValidationResult.VALID -> {
                                    Log.i("MainViewModel", "Session validated successfully.")
                                }
                            }
                            _uiState.value = MainUiState.Success("home")
                            scheduleContentSyncWorker()
                        } else {
                            _uiState.value = MainUiState.Success("login")
                        }
                    }
                    is UserStatus.AuthError -> {
                        // Falls back to a generic message when the exception carries none.
                        _uiState.value = MainUiState.Error(status.exception.message ?: "Authentication failed.")
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown by a repository call in this run ends up here as an Error
                // state.
                _uiState.value =
                    MainUiState.Error("An unexpected error occurred: ${e.message}")
            }
        }
    }

    /**
     * delay returns at once for zero or negative values, so an already used-up trial logs out
     * right away. The timer is cancelled together with viewModelScope.
     */
    private fun monitorTrialExpiration(remainingTime: Long) {
        viewModelScope.launch {
            kotlinx.coroutines.delay(remainingTime)
            // Trial expired
            authRepository.logout()
            _navigateToLogin.emit(Unit)
        }
    }

    private fun scheduleContentSyncWorker() {
        try {
            // The stored last interval tells whether the existing periodic job needs replacing.
            val intervalHours = categoryPreferencesRepository.getAutoUpdateInterval()
            val lastInterval = categoryPreferencesRepository.getLastScheduledInterval()
            
            val workManager = WorkManager.getInstance(application)
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            
            // The period comes from the preference in hours and runs only when a network
            // connection is available.
            val request = PeriodicWorkRequestBuilder<com.cyvabex.workers.ContentSyncWorker>(
                intervalHours.toLong(), TimeUnit.HOURS
            ).setConstraints(constraints).build()
            
            // If the interval changed, use UPDATE to replace. Otherwise, use KEEP to avoid resetting the timer.
            val policy = if (intervalHours != lastInterval) {
                android.util.Log.d("MainViewModel", "Scheduling ContentSyncWorker (UPDATE) for $intervalHours hours")
                androidx.work.ExistingPeriodicWorkPolicy.UPDATE
            } else {
                android.util.Log.d("MainViewModel", "Checking ContentSyncWorker (KEEP) for $intervalHours hours")
                androidx.work.ExistingPeriodicWorkPolicy.KEEP
            }
            
            // The fixed unique name makes every call target the same single periodic job.
            workManager.enqueueUniquePeriodicWork(
                "ContentSyncWorker",
                policy,
                request
            )
            
            // Saved only after the enqueue succeeds, so if enqueue throws, the next call still
            // sees a difference and asks for UPDATE again.
            if (intervalHours != lastInterval) {
                categoryPreferencesRepository.saveLastScheduledInterval(intervalHours)
            }
        } catch (e: Exception) {
            // Scheduling failures are only logged; the home route already set in uiState stays as
            // it is.
            android.util.Log.e("MainViewModel", "Failed to schedule ContentSyncWorker", e)
        }
    }
}
