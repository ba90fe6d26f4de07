/*
 * Fixed set of screens for the player's settings menu.
 */
package com.cyvabex.ui.player.components

internal enum class SettingsMenu { MAIN, AUDIO, SUBTITLES, EPISODES }
