package com.cyvabex.ui.settings

/**
 * Collector for download progress flow
 */
class DownloadProgressCollector(
    private val showProgressDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val downloadProgress: androidx.compose.runtime.MutableState<Int>
) : kotlinx.coroutines.flow.FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Every emitted value reopens the dialog, so any value arriving after 100 or -1 shows it
        // again.
        showProgressDialog.value = true
        downloadProgress.value = value
        
        // Hide dialog when complete or error
        if (value == -1 || value == 100) {
            showProgressDialog.value = false
        }
    }
}
