// Stand-in back end for the app's outside services, on 127.0.0.1 only: an Xtream-codes panel
// (player_api.php and play URLs), the Firebase Remote Config parameters, anonymous Firebase
// Authentication, the Cloud Firestore documents, and the files and images the app downloads.
package standin

import com.google.firebase.firestore.WireValues
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class StandInBackend(dataFile: File, stateFile: File? = null) {

    private val data: JsonObject = JsonParser.parseString(dataFile.readText(Charsets.UTF_8)).asJsonObject
    private val store = DocumentStore(stateFile)
    private val xtream = XtreamService(data, dataFile.absoluteFile.parentFile) { port }
    private val log = CopyOnWriteArrayList<String>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The Remote Config parameters as served; "{backend}" in a value stands for [baseUrl]. */
    val remoteConfig: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap<String, String>().apply {
        data.getAsJsonObject("remoteConfig")?.entrySet()?.forEach { (key, value) ->
            put(key, if (value.isJsonPrimitive) value.asString else value.toString())
        }
    })

    /** While false every request is answered 503. */
    @Volatile
    var available: Boolean = true

    /** One line per request: method, path and query, status. */
    val requestLog: List<String>
        get() = log.toList()

    private val port: Int
        get() = server?.address?.port ?: throw IllegalStateException("The back end is not started")

    val baseUrl: String
        get() = "http://127.0.0.1:$port"

    fun start(port: Int = 0): StandInBackend {
        check(server == null) { "Already started" }
        val pool = Executors.newFixedThreadPool(8) { runnable -> Thread(runnable, "standin-http").apply { isDaemon = true } }
        val created = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        created.createContext("/") { exchange -> handle(exchange) }
        created.executor = pool
        created.start()
        server = created
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    fun document(path: String): Map<String, Any?>? = store.get(path)

    fun putDocument(path: String, fields: Map<String, Any?>) = store.put(path, fields)

    // ---- HTTP ----

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod.uppercase()
        val rawQuery = exchange.requestURI.rawQuery
        val target = exchange.requestURI.rawPath + (rawQuery?.let { "?$it" } ?: "")
        val reply = try {
            if (!available) Reply.error(503, "Service unavailable") else route(method, exchange)
        } catch (e: StoreException) {
            Reply.error(e.status, e.message ?: "Error")
        } catch (e: Exception) {
            Reply.error(500, "${e.javaClass.simpleName}: ${e.message}")
        }
        val line = "$method $target ${reply.status}"
        log.add(line)
        println(line)
        try {
            reply.headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
            exchange.responseHeaders.set("Content-Type", reply.contentType)
            if (method == "HEAD") {
                exchange.responseHeaders.set("Content-Length", reply.length.toString())
                exchange.sendResponseHeaders(reply.status, -1)
            } else {
                exchange.sendResponseHeaders(reply.status, if (reply.length == 0) -1 else reply.length.toLong())
                if (reply.length > 0) exchange.responseBody.write(reply.body)
            }
        } finally {
            exchange.close()
        }
    }

    private fun route(method: String, exchange: HttpExchange): Reply {
        val segments = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        val readOnly = method == "GET" || method == "HEAD"
        return when {
            segments == listOf("player_api.php") && readOnly -> expand(xtream.playerApi(queryOf(exchange)))
            segments.size == 4 && segments[0] in setOf("live", "movie", "series") && readOnly ->
                xtream.play(segments[0], segments[1], segments[2], segments[3])
            segments == listOf("remote-config") && readOnly -> remoteConfigReply()
            // Each call answers only a new random 28-character uid, with no ID token, refresh
            // token or expiry, unlike Firebase Authentication's anonymous sign-up. No later
            // Firestore or Remote Config request here checks a token.
            segments == listOf("auth", "anonymous") && method == "POST" -> Reply.json(200, JsonObject().apply {
                addProperty("uid", UUID.randomUUID().toString().replace("-", "").take(28))
            })
            // No security rules apply, so any request may read or write any document, unlike Cloud
            // Firestore, which checks its rules on every client request.
            segments.size == 2 && segments[0] == "firestore" && method == "POST" -> firestore(segments[1], bodyOf(exchange))
            segments.size == 2 && segments[0] == "files" && readOnly -> file(segments[1])
            segments.size == 2 && segments[0] == "images" && segments[1].endsWith(".png") && readOnly ->
                Reply(200, "image/png", png(segments[1].removeSuffix(".png")))
            else -> Reply.error(404, "Not found")
        }
    }

    private fun queryOf(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            URLDecoder.decode(pair.substringBefore('='), "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }

    private fun bodyOf(exchange: HttpExchange): JsonObject {
        val text = exchange.requestBody.use { String(it.readBytes(), Charsets.UTF_8) }
        return if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
    }

    /** Replaces "{backend}" in a JSON answer by the address this back end serves on. */
    private fun expand(reply: Reply): Reply {
        if (!reply.contentType.startsWith("application/json")) return reply
        val text = String(reply.body, Charsets.UTF_8).replace("{backend}", baseUrl)
        return Reply(reply.status, reply.contentType, text.toByteArray(Charsets.UTF_8), reply.headers)
    }

    private fun remoteConfigReply(): Reply {
        val parameters = JsonObject()
        synchronized(remoteConfig) {
            for ((key, value) in remoteConfig) parameters.addProperty(key, value.replace("{backend}", baseUrl))
        }
        return Reply.json(200, JsonObject().apply { add("parameters", parameters) })
    }

    private fun firestore(operation: String, body: JsonObject): Reply = when (operation) {
        "get" -> {
            val fields = store.get(body.get("path")?.asString ?: "")
            Reply.json(200, JsonObject().apply {
                addProperty("exists", fields != null)
                if (fields != null) add("fields", WireValues.encodeFields(fields))
            })
        }
        "query" -> Reply.json(200, JsonObject().apply {
            add("documents", JsonArray().apply {
                for ((path, fields) in store.query(body)) add(JsonObject().apply {
                    addProperty("path", path)
                    add("fields", WireValues.encodeFields(fields))
                })
            })
        })
        "count" -> Reply.json(200, JsonObject().apply { addProperty("count", store.query(body).size) })
        "commit" -> {
            val writes = body.getAsJsonArray("writes") ?: throw StoreException(400, "INVALID_ARGUMENT: commit without writes")
            val commitTime = store.commit(writes)
            Reply.json(200, JsonObject().apply { add("commitTime", WireValues.encode(commitTime)) })
        }
        else -> Reply.error(404, "Unknown Firestore operation: $operation")
    }

    // ---- downloads ----

    private fun file(name: String): Reply {
        val entry = data.getAsJsonArray("files")?.map { it.asJsonObject }?.firstOrNull { it.get("name")?.asString == name }
            ?: return Reply.error(404, "Unknown file: $name")
        val size = entry.get("size").asInt
        // A ZIP local-file signature followed by a pattern derived from the name.
        val seed = name.hashCode()
        // Apart from the first four signature bytes the body is filler, so it is not a readable
        // ZIP archive. A file under four bytes gets only part of the signature.
        val bytes = ByteArray(size) { i -> ((i * 31 + seed) and 0xFF).toByte() }
        "PK\u0003\u0004".toByteArray().copyInto(bytes, 0, 0, minOf(4, size))
        return Reply(200, entry.get("content_type")?.asString ?: "application/octet-stream", bytes,
            mapOf("Content-Disposition" to "attachment; filename=\"$name\""))
    }

    /** A 16x16 PNG in one colour derived from [name]. */
    private fun png(name: String): ByteArray {
        val rgb = name.hashCode()
        val side = 16
        val raw = ByteArrayOutputStream()
        repeat(side) {
            raw.write(0)
            repeat(side) { raw.write(rgb shr 16 and 0xFF); raw.write(rgb shr 8 and 0xFF); raw.write(rgb and 0xFF) }
        }
        val compressed = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(raw.toByteArray()) } }
        val header = ByteArrayOutputStream().apply {
            writeInt(side); writeInt(side); write(8); write(2); write(0); write(0); write(0)
        }
        return ByteArrayOutputStream().apply {
            write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            chunk("IHDR", header.toByteArray())
            chunk("IDAT", compressed.toByteArray())
            chunk("IEND", ByteArray(0))
        }.toByteArray()
    }

    private fun ByteArrayOutputStream.writeInt(value: Int) {
        write(value ushr 24 and 0xFF); write(value ushr 16 and 0xFF); write(value ushr 8 and 0xFF); write(value and 0xFF)
    }

    private fun ByteArrayOutputStream.chunk(type: String, content: ByteArray) {
        writeInt(content.size)
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        write(typeBytes)
        write(content)
        val crc = CRC32().apply { update(typeBytes); update(content) }
        writeInt(crc.value.toInt())
    }
}

/** Runs the back end alone: `StandInBackendKt <data file> [port] [state file]`. */
fun main(args: Array<String>) {
    val dataFile = File(args.getOrElse(0) { "stubs/standin-data.json" })
    val port = args.getOrNull(1)?.toInt() ?: 0
    val stateFile = args.getOrNull(2)?.let(::File)
    val backend = StandInBackend(dataFile, stateFile).start(port)
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    println("Stand-in back end serving on ${backend.baseUrl}")
    Thread.currentThread().join()
}
