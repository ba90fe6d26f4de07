/*
 * Shows an OK button for the download dialog only when the shared progress state holds -1.
 * Clicking it sets the shared visibility state to false, which closes the dialog that
 * DownloadProgressCollector opens.
 */
package com.cyvabex.ui.settings

/**
 * Dialog dismiss button composable for download error state
 */
class DownloadDialogDismissButton(
    private val downloadProgress: androidx.compose.runtime.MutableState<Int>,
    private val showProgressDialog: androidx.compose.runtime.MutableState<Boolean>
) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        // While the progress value is not -1, nothing is emitted, so the dialog has no dismiss
        // button.
        if (downloadProgress.value == -1) {
            androidx.compose.material3.TextButton(
                onClick = { showProgressDialog.value = false }
            ) {
                androidx.compose.material3.Text(text = "OK")
            }
        }
    }
}
