/*
 * A PlayerView subclass with no added behavior, built from a Context alone.
 */
package com.cyvabex.ui.player

import android.content.Context
import androidx.media3.ui.PlayerView

class PlayerScreenPlayerView(context: Context) : PlayerView(context)
