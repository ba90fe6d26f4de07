package com.cyvabex.data.repository

/**
 * What AuthRepository.checkAndInitializeUser decides for this device.
 */
sealed class UserStatus {
    object Loading : UserStatus()
    data class Trial(val remainingMillis: Long) : UserStatus()
    object TrialExpired : UserStatus()
    object FullAccount : UserStatus()
    data class AuthError(val exception: Exception) : UserStatus()
}
