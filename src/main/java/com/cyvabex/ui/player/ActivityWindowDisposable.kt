/*
 * Clears the keep-screen-on window flag when a Compose disposable effect is disposed; with a null
 * activity or window, disposal does nothing.
 */
package com.cyvabex.ui.player

import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult

class ActivityWindowDisposable(
    private val activity: ComponentActivity?,
) : DisposableEffectResult {
    override fun dispose() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
