// Stand-in for an Xtream-codes panel: the player_api.php JSON API (account check, categories,
// streams, VOD and series details) and the play URLs /live, /movie and /series, all built from the
// accounts and catalogue of the data file and the request. Movies and episodes play one small file
// per container kept beside the data file (standin-media.mp4 and .mkv: 40 seconds of a 16x16 solid
// picture, H.264 without audio, made once with ffmpeg).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** One HTTP answer. [length] is the body size announced to HEAD requests as well. */
internal class Reply(
    val status: Int,
    val contentType: String,
    val body: ByteArray,
    val headers: Map<String, String> = emptyMap()
) {
    val length: Int get() = body.size

    companion object {
        fun json(status: Int, json: JsonElement) =
            Reply(status, "application/json; charset=utf-8", json.toString().toByteArray(Charsets.UTF_8))

        fun error(status: Int, message: String) = json(status, JsonObject().apply { addProperty("error", message) })
    }
}

internal class XtreamService(private val data: JsonObject, private val mediaDir: File, private val port: () -> Int) {

    /** Account expiry and creation dates count from the moment the back end was created. */
    private val epochSeconds = System.currentTimeMillis() / 1000

    private val timezone: String = data.getAsJsonObject("server")?.get("timezone")?.asString ?: "UTC"

    private fun list(key: String): List<JsonObject> = data.getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()

    private fun JsonObject.text(key: String, fallback: String = ""): String =
        get(key)?.takeUnless { it.isJsonNull }?.asString ?: fallback

    private fun JsonObject.categoryIds(): List<String> =
        getAsJsonArray("category_ids")?.map { it.asString } ?: listOfNotNull(get("category_id")?.asString)

    private fun image(kind: String, id: Any, suffix: String = "") = "{backend}/images/$kind-$id$suffix.png"

    // ---- accounts ----

    private class Line(val account: JsonObject, val expiresAt: Long, val status: String) {
        val active get() = status == "Active"
    }

    private fun line(username: String?, password: String?): Line? {
        val account = list("accounts").firstOrNull {
            username != null && it.text("username") == username && it.text("password") == password
        } ?: return null
        val expiresAt = epochSeconds + account.get("expires_in_days").asLong * 86_400
        val status = if (expiresAt <= System.currentTimeMillis() / 1000) "Expired" else account.text("status", "Active")
        return Line(account, expiresAt, status)
    }

    private fun userInfo(line: Line): JsonObject = JsonObject().apply {
        val account = line.account
        addProperty("username", account.text("username"))
        addProperty("password", account.text("password"))
        addProperty("message", account.text("message"))
        addProperty("auth", 1)
        addProperty("status", line.status)
        addProperty("exp_date", line.expiresAt.toString())
        addProperty("is_trial", account.text("is_trial", "0"))
        // Active and maximum connections are copied from the data file. Nothing counts open
        // streams, and play never refuses a line for too many connections, as a panel enforcing
        // its connection limit would.
        addProperty("active_cons", account.text("active_cons", "0"))
        addProperty("created_at", (epochSeconds - (account.get("created_days_ago")?.asLong ?: 0) * 86_400).toString())
        addProperty("max_connections", account.text("max_connections", "1"))
        // Every account gets the same two output formats whatever the data file holds, unlike
        // panels, where they follow the line's settings.
        add("allowed_output_formats", JsonArray().apply { add("m3u8"); add("ts") })
    }

    private fun serverInfo(): JsonObject = JsonObject().apply {
        val now = Instant.now()
        addProperty("url", "127.0.0.1")
        addProperty("port", port().toString())
        addProperty("https_port", "")
        addProperty("server_protocol", "http")
        addProperty("rtmp_port", "")
        addProperty("timezone", timezone)
        addProperty("timestamp_now", now.epochSecond)
        addProperty("time_now", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of(timezone)).format(now))
    }

    // ---- player_api.php ----

    fun playerApi(query: Map<String, String>): Reply {
        val line = line(query["username"], query["password"])
        val action = query["action"]
        if (action.isNullOrEmpty()) {
            // Wrong credentials still answer 200, with auth 0.
            val answer = if (line == null) {
                JsonObject().apply { add("user_info", JsonObject().apply { addProperty("auth", 0) }) }
            } else {
                JsonObject().apply {
                    add("user_info", userInfo(line))
                    add("server_info", serverInfo())
                }
            }
            return Reply.json(200, answer)
        }
        if (line == null || !line.active) {
            // Unknown credentials, or a line that is expired, disabled or banned, get no content.
            return Reply.json(401, JsonObject().apply {
                add("user_info", JsonObject().apply {
                    addProperty("auth", if (line == null) 0 else 1)
                    line?.let { addProperty("status", it.status) }
                })
            })
        }
        val categoryFilter = query["category_id"]?.takeIf { it.isNotEmpty() }
        return when (action) {
            "get_live_categories" -> Reply.json(200, categories("live_categories"))
            "get_vod_categories" -> Reply.json(200, categories("vod_categories"))
            "get_series_categories" -> Reply.json(200, categories("series_categories"))
            "get_live_streams" -> Reply.json(200, listing("live_streams", categoryFilter, ::liveStream))
            "get_vod_streams" -> Reply.json(200, listing("vod_streams", categoryFilter, ::vodStream))
            "get_series" -> Reply.json(200, listing("series", categoryFilter, ::seriesEntry))
            "get_vod_info" -> vodInfo(query["vod_id"]?.toIntOrNull())
            "get_series_info" -> seriesInfo(query["series_id"]?.toIntOrNull())
            else -> Reply.error(400, "Unknown action: $action")
        }
    }

    private fun categories(key: String) = JsonArray().apply {
        for (category in list(key)) add(JsonObject().apply {
            addProperty("category_id", category.text("category_id"))
            addProperty("category_name", category.text("category_name"))
            addProperty("parent_id", category.get("parent_id")?.asInt ?: 0)
        })
    }

    /** One row per (item, category), as panels list an item once for every category it is in. */
    private fun listing(key: String, categoryFilter: String?, row: (JsonObject, String) -> JsonObject) = JsonArray().apply {
        var number = 0
        for (item in list(key)) {
            for (categoryId in item.categoryIds()) {
                if (categoryFilter != null && categoryId != categoryFilter) continue
                add(row(item, categoryId).apply { addProperty("num", ++number) })
            }
        }
    }

    private fun liveStream(item: JsonObject, categoryId: String) = JsonObject().apply {
        val id = item.get("stream_id").asInt
        addProperty("name", item.text("name"))
        addProperty("stream_type", "live")
        addProperty("stream_id", id)
        addProperty("stream_icon", item.text("stream_icon", image("live", id)))
        addProperty("epg_channel_id", item.text("epg_channel_id"))
        addProperty("added", item.text("added", epochSeconds.toString()))
        addProperty("category_id", categoryId)
        // Catch-up is always reported off, whatever the data file says, unlike panels that report
        // tv_archive per channel.
        addProperty("tv_archive", 0)
    }

    /** Text fields copied as they are in the data file, "" where missing. */
    private fun copyTexts(item: JsonObject, target: JsonObject, vararg keys: String) {
        for (key in keys) target.addProperty(key, item.text(key))
    }

    private fun backdrops(item: JsonObject, kind: String, id: Int): JsonArray =
        item.getAsJsonArray("backdrop_path")?.deepCopy() ?: JsonArray().apply { add(image(kind, id, "-backdrop")) }

    private fun vodDetails(item: JsonObject, target: JsonObject) {
        val id = item.get("stream_id").asInt
        val cover = item.text("cover", item.text("stream_icon", image("movie", id)))
        copyTexts(item, target, "name", "plot", "year", "rating", "director", "cast", "genre", "duration", "releasedate")
        target.addProperty("stream_icon", item.text("stream_icon", cover))
        target.addProperty("cover", cover)
        target.addProperty("movie_image", cover)
        target.add("backdrop_path", backdrops(item, "movie", id))
        target.addProperty("duration_secs", durationSeconds(item.text("duration")))
        target.addProperty("container_extension", item.text("container_extension", "mp4"))
    }

    private fun vodStream(item: JsonObject, categoryId: String) = JsonObject().apply {
        addProperty("stream_type", "movie")
        addProperty("stream_id", item.get("stream_id").asInt)
        vodDetails(item, this)
        addProperty("added", item.text("added"))
        addProperty("category_id", categoryId)
    }

    private fun seriesDetails(item: JsonObject, target: JsonObject) {
        val id = item.get("series_id").asInt
        copyTexts(item, target, "name", "plot", "cast", "director", "genre", "releaseDate", "rating")
        target.addProperty("cover", item.text("cover", image("series", id)))
        target.add("backdrop_path", backdrops(item, "series", id))
    }

    private fun seriesEntry(item: JsonObject, categoryId: String) = JsonObject().apply {
        addProperty("series_id", item.get("series_id").asInt)
        seriesDetails(item, this)
        addProperty("last_modified", item.text("last_modified"))
        addProperty("category_id", categoryId)
    }

    private fun vodInfo(vodId: Int?): Reply {
        val item = list("vod_streams").firstOrNull { it.get("stream_id").asInt == vodId }
            ?: return Reply.error(404, "Unknown vod_id: $vodId")
        return Reply.json(200, JsonObject().apply {
            add("info", JsonObject().also { vodDetails(item, it) })
            add("movie_data", JsonObject().apply {
                addProperty("stream_id", item.get("stream_id").asInt)
                addProperty("name", item.text("name"))
                addProperty("added", item.text("added"))
                addProperty("category_id", item.categoryIds().firstOrNull().orEmpty())
                addProperty("container_extension", item.text("container_extension", "mp4"))
            })
        })
    }

    private fun seriesInfo(seriesId: Int?): Reply {
        val item = list("series").firstOrNull { it.get("series_id").asInt == seriesId }
            ?: return Reply.error(404, "Unknown series_id: $seriesId")
        val episodes = JsonObject()
        val seasons = JsonArray()
        for (season in item.getAsJsonArray("seasons")?.map { it.asJsonObject }.orEmpty()) {
            val number = season.get("season_number").asInt
            val rows = JsonArray()
            season.getAsJsonArray("episodes")?.forEachIndexed { index, element ->
                val episode = element.asJsonObject
                rows.add(JsonObject().apply {
                    addProperty("id", episode.text("id"))
                    addProperty("episode_num", episode.text("episode_num", (index + 1).toString()))
                    addProperty("title", episode.text("title"))
                    addProperty("container_extension", episode.text("container_extension", "mp4"))
                    add("info", JsonObject().apply {
                        addProperty("duration", episode.text("duration"))
                        addProperty("duration_secs", durationSeconds(episode.text("duration")))
                        addProperty("plot", episode.text("plot"))
                        addProperty("movie_image", episode.text("movie_image", image("episode", episode.text("id"))))
                        addProperty("rating", episode.text("rating"))
                    })
                    addProperty("custom_sid", episode.text("custom_sid"))
                    addProperty("added", episode.text("added"))
                    addProperty("season", number)
                })
            }
            episodes.add(number.toString(), rows)
            seasons.add(JsonObject().apply {
                addProperty("season_number", number)
                addProperty("name", season.text("name", "Temporada $number"))
                addProperty("episode_count", rows.size())
                addProperty("cover", season.text("cover", item.text("cover", image("series", item.get("series_id").asInt))))
            })
        }
        return Reply.json(200, JsonObject().apply {
            add("seasons", seasons)
            add("info", JsonObject().also { seriesDetails(item, it) })
            add("episodes", episodes)
        })
    }

    private fun durationSeconds(duration: String): Int =
        duration.split(':').mapNotNull { it.trim().toIntOrNull() }.fold(0) { total, part -> total * 60 + part }

    // ---- play URLs ----

    /** /live|movie|series/<user>/<password>/<id>[.<ext>] */
    fun play(kind: String, username: String, password: String, file: String): Reply {
        val line = line(username, password)
        if (line == null || !line.active) return Reply.error(403, "Access denied")
        val id = file.substringBefore('.')
        val extension = if (file.contains('.')) file.substringAfter('.').lowercase() else ""
        return when (kind) {
            "live" -> {
                val channel = list("live_streams").firstOrNull { it.get("stream_id").asString == id }
                    ?: return Reply.error(404, "Unknown stream: $id")
                when {
                    extension == "ts" || (extension == "" && channel.text("output") == "ts") ->
                        Reply(200, "video/mp2t", transportPackets(id))
                    extension == "" || extension == "m3u8" ->
                        Reply(200, "application/vnd.apple.mpegurl", playlist(id).toByteArray(Charsets.UTF_8))
                    else -> Reply.error(404, "Unknown format: $extension")
                }
            }
            "movie" -> {
                list("vod_streams").firstOrNull { it.get("stream_id").asString == id }
                    ?: return Reply.error(404, "Unknown movie: $id")
                // The movie id is only checked for existence, so every movie with the same
                // container plays the same file, whatever its listed duration or details.
                mediaFile(extension)
            }
            "series" -> {
                val known = list("series").any { series ->
                    series.getAsJsonArray("seasons")?.any { season ->
                        season.asJsonObject.getAsJsonArray("episodes")?.any { it.asJsonObject.text("id") == id } == true
                    } == true
                }
                if (!known) return Reply.error(404, "Unknown episode: $id")
                mediaFile(extension)
            }
            else -> Reply.error(404, "Unknown path")
        }
    }

    /** A live HLS playlist whose media sequence follows the clock, pointing at the channel's .ts. */
    private fun playlist(id: String): String {
        val sequence = System.currentTimeMillis() / 4000
        return buildString {
            append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n")
            append("#EXT-X-MEDIA-SEQUENCE:$sequence\n")
            // Every segment URL names the same .ts path, and play ignores the seq parameter, so
            // each segment returns the same two packets.
            for (i in 0 until 3) append("#EXTINF:4.0,\n$id.ts?seq=${sequence + i}\n")
        }
    }

    /** Two MPEG-TS null packets (sync byte 0x47, PID 0x1FFF) carrying the stream id as payload. */
    private fun transportPackets(id: String): ByteArray {
        val packet = ByteArray(188) { 0xFF.toByte() }
        packet[0] = 0x47; packet[1] = 0x1F; packet[2] = 0xFF.toByte(); packet[3] = 0x10
        id.toByteArray().copyInto(packet, 4, 0, minOf(id.length, 184))
        return packet + packet
    }

    /** The playable file of the container, or 404 for an extension with none. */
    private fun mediaFile(extension: String): Reply {
        val type = mapOf("mp4" to "video/mp4", "mkv" to "video/x-matroska")[extension]
        val file = File(mediaDir, "standin-media.$extension")
        if (type == null || !file.isFile) return Reply.error(404, "Unknown format: $extension")
        // Range headers are not read, so the whole file comes back with 200 every time and never
        // as a 206 partial answer, unlike HTTP media servers that honour Range for seeking.
        return Reply(200, type, file.readBytes())
    }
}
