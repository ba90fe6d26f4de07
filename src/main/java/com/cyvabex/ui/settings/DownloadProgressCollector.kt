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
        
        // Hide dialog when complete; on error (-1) it stays open with its OK button
        if (value == 100) {
            showProgressDialog.value = false
        }
    }
}
