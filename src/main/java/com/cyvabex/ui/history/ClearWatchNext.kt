/*
 * A suspending wrapper that passes the context to WatchNextHelper.limpiarTodoWatchNext.
 */
package com.cyvabex.ui.history

import android.content.Context
import com.cyvabex.util.WatchNextHelper

internal suspend fun clearLocalHistory(context: Context) {
    WatchNextHelper.limpiarTodoWatchNext(context)
}
