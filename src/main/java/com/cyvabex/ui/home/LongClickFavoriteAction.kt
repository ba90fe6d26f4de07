/*
 * Long-click handler that arms pendingToggle for the following key-up and shows a short toast. The
 * message is chosen from isFavorite before the toggle happens.
 */
package com.cyvabex.ui.home

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

    class LongClickFavoriteAction(
        private val item: HomeContentItem,
        private val context: Context,
        private val pendingToggle: MutableState<Boolean>
    ) : () -> Unit {
        override fun invoke() {
            pendingToggle.value = true
            val msg = if (item.isFavorite) "Eliminado de Favoritos" else "Añadido a Favoritos"
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
