/*
 * Downloads an APK from a URL into the app cache while a Compose dialog shows the percentage, then
 * hands the file to the system installer. The dialog's effect collects downloadUpdate's flow,
 * which runs on the IO dispatcher and turns any failure into -1. At 100, installUpdate runs before
 * the value reaches the collector. The collector and the dismiss button share two state holders,
 * the visibility flag and the last progress, and a second effect calls onDismiss once the flag
 * turns false.
 */
package com.cyvabex.ui.settings

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.cyvabex.ui.theme.BrandAccent
import com.cyvabex.ui.theme.DeepBlueSurface
import com.cyvabex.ui.theme.TextGray
import com.cyvabex.ui.theme.TextWhite
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Descarga la actualización de [url] con su progreso y la entrega al instalador del sistema.
 * onDismiss se llama cuando el diálogo se cierra: al terminar, o con OK tras un error.
 */
@Composable
fun UpdateDownloadDialog(url: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val showProgressDialog = remember { mutableStateOf(true) }
    // Holds the flow's last value: 0 to 100 while downloading, or -1 after a failure, which
    // switches the dialog to its error text.
    val downloadProgress = remember { mutableStateOf(0) }

    // Keyed on url, so a new URL cancels the running collection and starts again, and leaving the
    // composition cancels it.
    LaunchedEffect(url) {
        val file = File(context.cacheDir, "update.apk")
        // The installer starts before 100 reaches the collector, which closes the dialog.
        downloadUpdate(url, file)
            .onEach { if (it == 100) installUpdate(context, file) }
            .collect(DownloadProgressCollector(showProgressDialog, downloadProgress))
    }
    // Reruns only when the flag changes, so onDismiss is called once, when it becomes false.
    LaunchedEffect(showProgressDialog.value) {
        if (!showProgressDialog.value) onDismiss()
    }

    if (showProgressDialog.value) {
        // The dismiss lambda captures this snapshot, so tapping outside closes the dialog only in
        // the error state.
        val progress = downloadProgress.value
        AlertDialog(
            onDismissRequest = { if (progress == -1) showProgressDialog.value = false },
            title = { Text("Actualización") },
            text = {
                Column {
                    if (progress == -1) {
                        Text("No se pudo descargar la actualización.")
                    } else {
                        Text("Descargando... $progress%")
                        Spacer(Modifier.height(12.dp))
                        LinearProgressIndicator(
                            progress = { progress / 100f },
                            modifier = Modifier.fillMaxWidth(),
                            color = BrandAccent
                        )
                    }
                }
            },
            confirmButton = { DownloadDialogDismissButton(downloadProgress, showProgressDialog)() },
            containerColor = DeepBlueSurface,
            titleContentColor = TextWhite,
            textContentColor = TextGray
        )
    }
}

/**
 * Descarga [url] en [target]: emite 0..100 según avanza y -1 si falla.
 */
internal fun downloadUpdate(url: String, target: File): Flow<Int> = flow {
    emit(0)
    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        val body = response.body ?: throw IOException("Respuesta vacía")
        // contentLength is -1 when the server sends no length, so the percent stays 0 until the
        // final 100.
        val total = body.contentLength()
        var read = 0L
        var lastEmitted = 0
        body.byteStream().use { input ->
            target.outputStream().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val count = input.read(buffer)
                    if (count < 0) break
                    output.write(buffer, 0, count)
                    read += count
                    // 100 is sent only once the whole file is written.
                    val percent = if (total > 0) (read * 100 / total).toInt().coerceAtMost(99) else 0
                    // Only rises are emitted. With total 2000, reads reaching 1000 and 1500 send
                    // 50 and 75, and reaching 2000 computes 100, which is capped to 99.
                    if (percent > lastEmitted) {
                        lastEmitted = percent
                        emit(percent)
                    }
                }
            }
        }
    }
    // Reached only after both streams have closed without an exception, so 100 means the file is
    // complete.
    emit(100)
}.flowOn(Dispatchers.IO).catch { e ->
    Log.e("UpdateDownload", "Download failed", e)
    // The catch sits after flowOn, so it sees failures of the IO part, such as a non-2xx status or
    // a missing body, and emits -1 after any progress already sent.
    emit(-1)
}

/**
 * Abre el instalador del sistema con el APK descargado, compartido por el FileProvider de la app.
 */
internal fun installUpdate(context: Context, file: File) {
    // getUriForFile needs a provider registered under this authority: the package name plus
    // .fileprovider.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the content URI, and NEW_TASK lets startActivity
        // work from a context that is not an activity.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}
