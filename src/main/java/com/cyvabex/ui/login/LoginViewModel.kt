/*
 * Drives the login screen. Stored credentials are read once at construction, and branding (logo,
 * text and background) is loaded from configuration. An automatic login is tried when both stored
 * values are non-empty. A login walks the configured server URLs in order until one accepts the
 * credentials or reports a device limit, then publishes Success or Error through uiState. The
 * stored credentials and the state flows are declared before the init block, so they are already
 * set when the auto-login check runs.
 */
package com.cyvabex.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvabex.data.repository.AuthRepository
import com.cyvabex.data.repository.ConfigRepository
import com.cyvabex.data.session.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel de Login.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val configRepository: ConfigRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    // Cargamos las credenciales guardadas una sola vez al crear el VM
    val initialUsername: String = sessionManager.getLastUsername()
    val initialPassword: String = sessionManager.getLastPassword()

    private val _uiState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    private val _appLogoUrl = MutableStateFlow<String?>(null)
    val appLogoUrl: StateFlow<String?> = _appLogoUrl.asStateFlow()

    private val _loginText = MutableStateFlow("")
    val loginText: StateFlow<String> = _loginText.asStateFlow()

    private val _loginBackgroundUrl = MutableStateFlow<String?>(null)
    val loginBackgroundUrl: StateFlow<String?> = _loginBackgroundUrl.asStateFlow()

    init {
        // Cargar logo, texto y fondo desde la configuración
        viewModelScope.launch {
            // The three values are fetched one after another in a single coroutine, and each is
            // published as soon as it arrives.
            _appLogoUrl.value = configRepository.getAppLogoUrl()
            _loginText.value = configRepository.getLoginText()
            _loginBackgroundUrl.value = configRepository.getLoginBackgroundUrl()
        }

        // Intento de auto-login si hay credenciales guardadas
        if (initialUsername.isNotEmpty() && initialPassword.isNotEmpty()) {
            // login launches its own coroutine, so init does not wait for the result; uiState only
            // reflects the outcome later.
            login(initialUsername, initialPassword)
        }
    }

    /**
     * Only an Error state returns to Idle; Loading and Success are left untouched.
     */
    fun resetErrorState() {
        if (_uiState.value is LoginUiState.Error) {
            _uiState.value = LoginUiState.Idle
        }
    }

    fun login(username: String, password: String) {
        viewModelScope.launch {
            _uiState.value = LoginUiState.Loading

            val urls = configRepository.getAvailableXtreamUrls()
            if (urls.isEmpty()) {
                _uiState.value = LoginUiState.Error("No se han configurado servidores. Por favor, contacte a soporte.")
                return@launch
            }

            // lastError is set only by the device-limit case, so any other failure on every server
            // ends with the generic message.
            var lastError: String? = null
            var success = false

            // Se prueba cada servidor; el límite de dispositivos corta la búsqueda
            for (url in urls) {
                // With URLs A and B: an ordinary failure on A moves on to B, and a success on B
                // gives Success. A device-limit failure on A stops the loop, so B is never tried.
                val result = authRepository.loginWithXtream(url, username, password)
                if (result.isSuccess) {
                    success = true
                    break
                } else if (result.exceptionOrNull() is AuthRepository.DeviceLimitExceededException) {
                    // The allowed connection count is read from configuration only when this
                    // message is built.
                    lastError = "Ha superado el límite de ${configRepository.getMaxConnections()} dispositivos permitidos para esta cuenta."
                    break
                }
            }

            _uiState.value = if (success) {
                LoginUiState.Success
            } else {
                LoginUiState.Error(lastError ?: "Credenciales Incorrectas o Expiradas.")
            }
        }
    }
}
