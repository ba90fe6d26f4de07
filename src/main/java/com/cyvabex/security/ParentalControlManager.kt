package com.cyvabex.security

import android.content.SharedPreferences
import com.cyvabex.data.model.Category
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Parental lock for adult categories: the master unlock and the PIN survive restarts.
 */
@Singleton
class ParentalControlManager @Inject constructor(
    private val prefs: SharedPreferences
) {
    companion object {
        private const val KEY_MASTER_UNLOCKED = "parental_master_unlocked"
        private const val KEY_PIN = "parental_pin"
        private const val DEFAULT_PIN = "0000"
        private val ADULT_WORDS = listOf("adult", "xxx", "+18", "18+")
    }

    fun isMasterUnlocked(): Boolean = prefs.getBoolean(KEY_MASTER_UNLOCKED, false)

    fun setMasterUnlocked(unlocked: Boolean) {
        prefs.edit().putBoolean(KEY_MASTER_UNLOCKED, unlocked).apply()
    }

    fun isAdultContent(category: Category): Boolean =
        ADULT_WORDS.any { category.categoryName.contains(it, ignoreCase = true) }

    fun changePin(newPin: String) {
        prefs.edit().putString(KEY_PIN, newPin).apply()
    }

    fun validatePin(pin: String): Boolean = pin == prefs.getString(KEY_PIN, DEFAULT_PIN)
}
