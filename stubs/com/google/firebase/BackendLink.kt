// Stand-in for the network layer of the Firebase client SDKs (FirebaseApp and its transports):
// finds the back end through the system property cyvabex.backend.url, read at every request, runs
// requests off the calling thread and completes Play services Tasks with their results.
package com.google.firebase

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** The back end answered with an HTTP error; [status] 503 means it is not serving. */
internal class BackendException(val status: Int, message: String) : IOException(message)

internal object BackendLink {
    const val URL_PROPERTY = "cyvabex.backend.url"
    private const val TIMEOUT_MILLIS = 10_000

    private val threadCount = AtomicInteger()
    val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "firebase-io-${threadCount.incrementAndGet()}").apply { isDaemon = true }
    }

    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private fun baseUrl(): String {
        val value = System.getProperty(URL_PROPERTY)?.trim()?.trimEnd('/')
        if (value.isNullOrEmpty()) throw IOException("Back end address not set (system property $URL_PROPERTY)")
        return value
    }

    /** Sends one request and returns the parsed JSON answer; any non-2xx status throws [BackendException]. */
    fun request(method: String, path: String, body: JsonObject? = null): JsonElement {
        val connection = URL(baseUrl() + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.useCaches = false
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.use { String(it.readBytes(), Charsets.UTF_8) }.orEmpty()
            if (status !in 200..299) {
                val detail = runCatching { JsonParser.parseString(text).asJsonObject.get("error")?.asString }.getOrNull()
                throw BackendException(status, detail ?: "HTTP $status from $path")
            }
            return if (text.isBlank()) JsonObject() else JsonParser.parseString(text)
        } finally {
            connection.disconnect()
        }
    }

    /** True when [error] means the back end could not be reached or is not serving. */
    fun isUnreachable(error: Throwable): Boolean =
        error is IOException && (error !is BackendException || error.status == 503)

    /** Runs [block] on the I/O threads and returns a Task completed with its result or failure. */
    fun <T> task(block: () -> T?): Task<T> {
        val source = TaskCompletionSource<T>()
        executor.execute {
            try {
                source.setResult(block())
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    /** A Task that is already complete. */
    fun <T> done(result: T?): Task<T> = TaskCompletionSource<T>().apply { setResult(result) }.task

    private val instances = WeakHashMap<Any, MutableMap<Class<*>, Any>>()
    private val noApplication = Any()

    /**
     * One client object of each kind per running application, as the SDKs keep one per app: a new
     * application process starts with fresh client state.
     */
    fun <T : Any> perApplication(type: Class<T>, create: () -> T): T {
        val key = currentApplication() ?: noApplication
        synchronized(instances) {
            val byType = instances.getOrPut(key) { HashMap() }
            return type.cast(byType.getOrPut(type) { create() })
        }
    }

    private fun currentApplication(): Any? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)
    } catch (e: ReflectiveOperationException) {
        null
    } catch (e: LinkageError) {
        null
    }
}
