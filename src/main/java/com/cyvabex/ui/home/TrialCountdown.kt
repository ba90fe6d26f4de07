/*
 * Ticks once per second until the trial end time, publishing the time left as HH:MM:SS, and on
 * expiry logs out and sets the logout trigger.
 */
package com.cyvabex.ui.home

import java.util.Locale
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Cuenta regresiva del periodo de prueba; al expirar cierra la sesión.
 */
internal suspend fun HomeViewModel.runTrialCountdown(endTimeSeconds: Long) {
    while (currentCoroutineContext().isActive) {
        val nowSeconds = System.currentTimeMillis() / 1000
        val remaining = endTimeSeconds - nowSeconds
        if (remaining <= 0) {
            _trialTimeRemaining.value = "00:00:00"
            _expirationDate.value = "Expirado"
            authRepository.logout(true)
            _logoutTrigger.value = true
            break
        } else {
            // Example: an end 7265 seconds after now gives 02:01:05; zero or less ends the loop
            // after logout.
            val hours = remaining / 3600
            val minutes = (remaining % 3600) / 60
            val seconds = remaining % 60
            _trialTimeRemaining.value = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        }
        delay(1000L)
    }
}
