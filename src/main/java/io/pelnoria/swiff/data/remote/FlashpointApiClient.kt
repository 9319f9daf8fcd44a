/*
 * Builds OkHttp requests for the Flashpoint game services and turns their JSON into game, add-app,
 * game-data, game-of-the-day and playlist entities. Network calls go through executeWithRetry,
 * which blocks the calling thread and retries only when a connection is closed early. Large game
 * listings are parsed as a stream: readGamesRoot hands each game to readGame, which also reads
 * nested add-apps and game data. Small responses are parsed as kotlinx trees through gamesArray,
 * text, list and parseGames. Both paths drop games with no id, no title or an unsupported
 * platform, and both rewrite the library and image fields the same way. The class keeps no mutable
 * state; it holds only the injected client and fixed URLs.
 */
package io.pelnoria.swiff.data.remote

import android.util.JsonReader
import android.util.JsonToken
import android.util.Log
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.GotdEntity
import io.pelnoria.swiff.data.local.entity.PlaylistEntity
import io.pelnoria.swiff.domain.dataPackFileName
import io.pelnoria.swiff.domain.isSupportedPlatform
import io.pelnoria.swiff.domain.normalizedPlatform
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringReader
import javax.net.ssl.SSLHandshakeException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

private const val DownloadBufferBytes = 128 * 1024

class FlashpointApiClient(
    private val httpClient: OkHttpClient
) {
    /**
     * Used only through parseToJsonElement in this class, which builds untyped trees.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * baseUrl serves the three api/games requests, and searchBaseUrl serves the search and get
     * requests. Both are parsed with toHttpUrl, which throws if the string is not a valid http or
     * https URL.
     */
    private val baseUrl = "https://fpfss.unstable.life/"
    private val searchBaseUrl = "https://db-api.unstable.life/"
    private val gotdUrl = "https://download.unstable.life/gotd.json"
    private val imagesUrl = "https://infinity.unstable.life/images"
    /**
     * Tried in list order ahead of the get-by-dataId request, as dataPackRequests shows.
     */
    private val dataPackMirrors = listOf(
        "https://download.flashpointarchive.org/gib-roms/Games/",
        "https://download.unstable.life/gib-roms/Games/"
    )

    /**
     * Builds GET api/games/updates with an "after" query. addQueryParameter percent-encodes the
     * value, so callers pass it raw.
     */
    fun gamesUpdateCountRequest(after: String): Request {
        val url = baseUrl.toHttpUrl()
            .newBuilder()
            .addPathSegment("api")
            .addPathSegment("games")
            .addPathSegment("updates")
            .addQueryParameter("after", after)
            .build()

        return Request.Builder()
            .url(url)
            .build()
    }

    /**
     * Asks for one page of games between "after" and "before", resuming after the game id in
     * afterId. lastRawGameId and rawGameInfo yield the last id of a page, which suits that cursor.
     */
    fun gamesBatchRequest(after: String, before: String, afterId: String): Request {
        val url = baseUrl.toHttpUrl()
            .newBuilder()
            .addPathSegment("api")
            .addPathSegment("games")
            .addQueryParameter("after", after)
            .addQueryParameter("before", before)
            .addQueryParameter("broad", "true")
            .addQueryParameter("afterId", afterId)
            .build()

        return Request.Builder()
            .url(url)
            .build()
    }

    fun deletedGamesRequest(): Request {
        val url = baseUrl.toHttpUrl()
            .newBuilder()
            .addPathSegment("api")
            .addPathSegment("games")
            .addPathSegment("deleted")
            .build()

        return Request.Builder()
            .url(url)
            .build()
    }

    /**
     * Returns the whole body as a string and closes the response through use. A non-2xx code
     * raises IllegalStateException through error(), not IOException, so callers that catch only IO
     * errors will not catch it.
     */
    fun executeText(request: Request): String {
        Log.d("Database", "Requesting ${request.url}")
        return executeWithRetry(request).use { response ->
            Log.d("Database", "Response code=${response.code} url=${request.url}")
            if (!response.isSuccessful) {
                error("Flashpoint database request failed with HTTP ${response.code}")
            }

            response.body.string()
        }
    }

    fun gotdRequest(): Request {
        return Request.Builder()
            .url(gotdUrl)
            .build()
    }

    /**
     * Streams the body into file, replacing any earlier content, and returns the byte count on
     * disk.
     */
    fun downloadToFile(request: Request, file: File): Long {
        Log.d("Database", "Downloading ${request.url} to ${file.absolutePath}")
        return executeWithRetry(request).use { response ->
            Log.d("Database", "Download response code=${response.code} url=${request.url}")
            if (!response.isSuccessful) {
                error("Flashpoint database request failed with HTTP ${response.code}")
            }

            val body = response.body
            // The output stream is closed, and so flushed, before file.length() runs on the next
            // step. Reading the length inside this block would miss bytes still held in the
            // buffer.
            file.outputStream().buffered(RequestBufferSize).use { output ->
                body.byteStream().use { input ->
                    input.copyTo(output, RequestBufferSize)
                }
            }

            file.length().also {
                Log.d("Database", "Downloaded $it bytes to ${file.name}")
            }
        }
    }

    /**
     * Fetches at most one game by id through the search endpoint and reuses the streaming parser
     * on the text. Returns null when the result holds no supported game.
     */
    suspend fun fetchGameDetails(gameId: String): GameDetailsPayload? {
        val url = searchBaseUrl.toHttpUrl()
            .newBuilder()
            .addPathSegment("search")
            .addQueryParameter("id", gameId)
            .addQueryParameter("limit", "1")
            .addQueryParameter(
                "fields",
                "id,title,alternateTitles,series,developer,publisher,source,library," +
                    "tags,platform,playMode,status,version,releaseDate,language,notes," +
                    "originalDescription,dateAdded,dateModified,applicationPath,launchCommand," +
                    "zipped,activeDataId,gameData,addApps"
            )
            .build()

        val request = Request.Builder()
            .url(url)
            .build()

        Log.d("Database", "Requesting Flashpoint game details: $url")
        val text = executeWithRetry(request).use { response ->
            Log.d("Database", "Flashpoint game details response code=${response.code}")
            if (!response.isSuccessful) {
                error("Flashpoint game details request failed with HTTP ${response.code}")
            }

            response.body.string()
        }

        val parsed = parseGamesText(text)
        // Root-level add-apps are read with a blank parent id and keep only the gameId they carry
        // themselves. Those without one fail the filters below and are dropped.
        val game = parsed.games.firstOrNull() ?: return null
        return GameDetailsPayload(
            game = game,
            additionalApps = parsed.additionalApps.filter { it.gameId == game.id },
            gameData = parsed.gameData.filter { it.gameId == game.id }
        )
    }

    /**
     * Tree-based parse of a whole response. Only the game entities are returned; nested add-apps
     * and game data are ignored on this path.
     */
    fun parseGamesResponse(response: String): List<GameEntity> {
        return parseGames(json.parseToJsonElement(response))
    }

    /**
     * Reads the file as UTF-8 through a 128 KiB buffer, so a large listing is never held in memory
     * as one string.
     */
    fun parseGamesFile(file: File): ParsedGamesFile {
        return file.inputStream()
            .buffered(RequestBufferSize)
            .use { input ->
                JsonReader(InputStreamReader(input, Charsets.UTF_8)).use { reader ->
                    parseGamesReader(reader)
                }
            }
    }

    private fun parseGamesText(response: String): ParsedGamesFile {
        return JsonReader(StringReader(response)).use { reader ->
            parseGamesReader(reader)
        }
    }

    /**
     * The three callbacks fill the shared lists as readGamesRoot meets each part of the root. When
     * readGame rejects a game, its nested add-apps and game data are discarded with it.
     */
    private fun parseGamesReader(reader: JsonReader): ParsedGamesFile {
        val games = mutableListOf<GameEntity>()
        val additionalApps = mutableListOf<AdditionalAppEntity>()
        val gameData = mutableListOf<GameDataEntity>()
        reader.readGamesRoot(
            onGame = {
                reader.readGame()?.let { parsed ->
                    games += parsed.game
                    additionalApps += parsed.additionalApps
                    gameData += parsed.gameData
                }
            },
            onAdditionalApps = {
                additionalApps += reader.nextAdditionalApps(gameId = "")
            },
            onGameData = {
                gameData += reader.nextGameData()
            }
        )

        return ParsedGamesFile(games, additionalApps, gameData)
    }

    fun parseGotdFile(file: File): List<GotdEntity> {
        // Accepts either an object holding a "games" array or a bare array. jsonArray throws if
        // "games" holds anything else, and parseToJsonElement throws on malformed JSON.
        val root = json.parseToJsonElement(file.readText())
        val items = when (root) {
            is JsonObject -> root["games"]?.jsonArray ?: JsonArray(emptyList())
            is JsonArray -> root
            else -> JsonArray(emptyList())
        }

        return items.mapNotNull { item ->
            if (item !is JsonObject) return@mapNotNull null

            // Entries that are not objects, or that have no non-blank id, are skipped. A blank
            // author becomes "Anonymous".
            val gameId = item.text("id").ifBlank { return@mapNotNull null }
            GotdEntity(
                id = gameId,
                author = item.text("author").ifBlank { "Anonymous" },
                description = item.text("description"),
                date = item.text("date")
            )
        }
    }

    /**
     * Returns null when the root is not an object or has no title or name. The id falls back to
     * the file name without extension, for example "featured.json" gives "featured".
     */
    fun parsePlaylistFile(file: File, playlistGroup: String = "promoted"): PlaylistEntity? {
        val root = json.parseToJsonElement(file.readText()) as? JsonObject ?: return null
        val id = root.text("id").ifBlank { file.nameWithoutExtension }
        val title = root.text("title", "name").ifBlank { return null }
        val playlistLibrary = normalizeLibrary(root.text("library", "libraryName"))
        val gameIds = parsePlaylistGameIds(root["games"] as? JsonArray)

        return PlaylistEntity(
            id = id,
            title = title,
            description = root.text("description"),
            author = root.text("author"),
            library = playlistLibrary,
            icon = root.text("icon"),
            gameIds = gameIds,
            origin = playlistGroup
        )
    }

    /**
     * Turns the games array into ordered, de-duplicated ids. For [{"gameId":"b","order":2},
     * {"id":"a-1","order":1}, "c"] the pairs are (2,b), (1,a-1) and (2,c). The string "c" takes
     * its index 2 as its order. sortedBy is stable, so the result is a-1, b, c.
     */
    private fun parsePlaylistGameIds(games: JsonArray?): List<String> {
        return games
            ?.mapIndexed { index, element ->
                when (element) {
                    is JsonObject -> {
                        val mappedId = element.text("gameId", "game_id", "gameUuid", "gameUUID", "uuid")
                        val objectId = element.text("id")
                        // A plain "id" counts as a game id only when it contains a hyphen, and
                        // only when none of the mapped keys gave one.
                        val fallbackId = objectId.takeIf { value -> value.contains("-") }.orEmpty()
                        val gameId = mappedId.ifBlank { fallbackId }
                        val order = (element["order"] as? JsonPrimitive)?.intOrNull ?: index
                        // The literal text "null" is rejected as well as blanks, so such entries
                        // vanish and do not become ids.
                        gameId.takeIf { value -> value.isNotBlank() && value != "null" }?.let { safeId ->
                            order to safeId
                        }
                    }

                    is JsonPrimitive -> {
                        val id = element.contentOrNull.orEmpty()
                        id
                            .takeIf { value -> value.isNotBlank() && value != "null" }
                            ?.let { safeId -> index to safeId }
                    }

                    else -> null
                }
            }
            ?.filterNotNull()
            ?.sortedBy { (order, _) -> order }
            ?.map { (_, gameId) -> gameId }
            ?.distinct()
            .orEmpty()
    }

    /**
     * Reads "total" whether it is sent as a number or a string. A missing field, a non-object root
     * or a value such as "12.5" gives 0.
     */
    fun updateCount(response: String): Int {
        val root = json.parseToJsonElement(response) as? JsonObject ?: return 0
        val total = root["total"] as? JsonPrimitive ?: return 0
        return total.contentOrNull?.toIntOrNull() ?: 0
    }

    fun rawGameCount(response: String): Int {
        return gamesArray(json.parseToJsonElement(response)).size
    }

    /**
     * Returns the first non-blank id, uuid or gameId of the last array element. If that element is
     * not an object, or has none of these keys, the result is "".
     */
    fun lastRawGameId(response: String): String {
        return gamesArray(json.parseToJsonElement(response))
            .lastOrNull()
            ?.let { it as? JsonObject }
            ?.text("id", "uuid", "gameId")
            .orEmpty()
    }

    /**
     * Streams the file without building entities. Every game element counts, including ones that
     * are not objects. lastId keeps the most recent non-blank id, so a trailing entry without an
     * id leaves the previous one in place.
     */
    fun rawGameInfo(file: File): RawGameInfo {
        var count = 0
        var lastId = ""
        file.inputStream()
            .buffered(RequestBufferSize)
            .use { input ->
                JsonReader(InputStreamReader(input, Charsets.UTF_8)).use { reader ->
                    reader.readGamesRoot(
                        onGame = {
                            val id = reader.readRawGameId()
                            if (id.isNotBlank()) {
                                lastId = id
                            }
                            count++
                        },
                        onAdditionalApps = { reader.skipValue() },
                        onGameData = { reader.skipValue() }
                    )
                }
            }

        return RawGameInfo(count, lastId)
    }

    fun gameZipRequest(gameId: String): Request {
        val url = searchBaseUrl.toHttpUrl()
            .newBuilder()
            .addPathSegment("get")
            .addQueryParameter("id", gameId)
            .build()

        return Request.Builder()
            .url(url)
            .build()
    }

    /**
     * Sends a HEAD request for the game's get URL and returns the last path segment of the request
     * that produced the final response. Any exception, an unsuccessful code or a blank segment
     * gives null.
     */
    fun servedGameFileName(gameId: String): String? {
        return runCatching {
            val request = Request.Builder()
                .url(gameZipRequest(gameId).url)
                .head()
                .build()

            // The final URL after redirects names the file the server hands out.
            executeWithRetry(request).use { response ->
                response.request.url.pathSegments
                    .lastOrNull()
                    ?.takeIf { response.isSuccessful && it.isNotBlank() }
            }
        }.getOrNull()
    }

    /**
     * The mirror requests come first and the get request with dataId comes last. When
     * dataPackFileName gives null, the list holds only the get request.
     */
    fun dataPackRequests(gameId: String, dataId: Int, dataSha256: String): List<Request> {
        return dataPackMirrorRequests(gameId, dataSha256) + gameDataRequest(gameId, dataId)
    }

    fun dataPackMirrorRequests(gameId: String, dataSha256: String): List<Request> {
        val fileName = dataPackFileName(gameId, dataSha256) ?: return emptyList()
        return dataPackMirrors.map { mirror ->
            Request.Builder()
                .url("$mirror$fileName")
                .build()
        }
    }

    fun gameDataRequest(gameId: String, dataId: Int): Request {
        val url = searchBaseUrl.toHttpUrl()
            .newBuilder()
            .addPathSegment("get")
            .addQueryParameter("id", gameId)
            .addQueryParameter("dataId", dataId.toString())
            .build()

        return Request.Builder()
            .url(url)
            .build()
    }

    fun directFileRequest(launchUrl: String): Request? {
        val url = FlashpointContentUrls.launchUrl(launchUrl) ?: return null
        val host = url.host.lowercase()
        if (host == "localflash" || host == "localhost" || host == "127.0.0.1" || host == "0.0.0.0" || host.endsWith(".local")) {
            return null
        }

        return Request.Builder()
            .url(url)
            .build()
    }

    fun legacyContentRequest(httpsUrl: String): Request? {
        val url = FlashpointContentUrls.archiveUrl(httpsUrl) ?: return null
        return Request.Builder()
            .url(url)
            .build()
    }

    /**
     * Tree counterpart of readGame. For each field the first key in each list that holds non-blank
     * text wins, rather than the last key in document order as in the stream path.
     */
    private fun parseGames(root: JsonElement): List<GameEntity> {
        return gamesArray(root).mapNotNull { item ->
            if (item !is JsonObject) return@mapNotNull null

            val id = item.text("id", "uuid", "gameId")
            val title = item.text("title", "name")
            val platform = item.textOrNamed("platform", "platformName", "platform_name", "primaryPlatform", "primary_platform")
            val library = normalizeLibrary(item.textOrNamed("library", "libraryName"))

            // Library and platform are checked before anything else is built. An element that
            // fails is dropped whole.
            if (id.isBlank() || title.isBlank() || !isSupportedPlatform(platform)) {
                return@mapNotNull null
            }

            GameEntity(
                id = id,
                title = title,
                alternateTitles = item.list("alternateTitles", "alternate_titles"),
                description = item.text("description", "originalDescription", "original_description", "notes"),
                developer = item.text("developer"),
                publisher = item.text("publisher"),
                series = item.text("series"),
                library = library,
                platform = normalizedPlatform(platform),
                playMode = item.text("playMode", "play_mode"),
                releaseDate = item.text("releaseDate", "release_date"),
                tags = item.list("tags", "tagList", "tags_str"),
                source = item.text("source"),
                launchCommand = item.text("launchCommand", "launch_command"),
                applicationPath = item.text("applicationPath", "application_path"),
                logoUrl = normalizeImage(
                    raw = item.text("logo", "logoUrl", "logo_url", "logoPath", "logo_path"),
                    category = "Logos",
                    gameId = id
                ),
                screenshotUrl = normalizeImage(
                    raw = item.text("screenshot", "screenshotUrl", "screenshot_url", "screenshotPath", "screenshot_path"),
                    category = "Screenshots",
                    gameId = id
                ),
                dateAdded = item.text("dateAdded", "date_added"),
                dateModified = item.text("dateModified", "date_modified"),
                activeDataId = item["activeDataId"]?.intOrNull() ?: item["active_data_id"]?.intOrNull(),
                zipped = when (item["zipped"]?.textOf()?.lowercase()) {
                    "1", "true" -> true
                    "0", "false" -> false
                    else -> null
                }
            )
        }
    }

    /**
     * One game from the stream path, with the add-apps and game data nested under it.
     */
    data class ParsedGame(
        val game: GameEntity,
        val additionalApps: List<AdditionalAppEntity>,
        val gameData: List<GameDataEntity>
    )

    // Accepts either a bare array of games or an object wrapping games, add-apps and game data.
    private fun JsonReader.readGamesRoot(
        onGame: () -> Unit,
        onAdditionalApps: () -> Unit,
        onGameData: () -> Unit
    ) {
        /**
         * Each callback must consume exactly one JSON value from the reader, by reading or
         * skipping it. Otherwise the next hasNext or nextName call reads from the wrong place.
         */
        when (peek()) {
            JsonToken.BEGIN_ARRAY -> {
                beginArray()
                while (hasNext()) {
                    onGame()
                }
                endArray()
            }
            JsonToken.BEGIN_OBJECT -> {
                beginObject()
                while (hasNext()) {
                    val name = nextName()
                    // Root keys are matched in document order. An object holding both "games" and
                    // "results" arrays feeds every element of both to onGame.
                    if (name == "gameData" || name == "game_data") {
                        onGameData()
                    } else if (name == "add_apps" || name == "addApps" || name == "additionalApplications" || name == "additionalApps" || name == "additional_apps") {
                        onAdditionalApps()
                    } else if (name == "data" || name == "games" || name == "results") {
                        if (peek() == JsonToken.BEGIN_ARRAY) {
                            beginArray()
                            while (hasNext()) {
                                onGame()
                            }
                            endArray()
                        } else {
                            // A "games", "data" or "results" key whose value is not an array is
                            // skipped, so an object there is never read as a single game.
                            skipValue()
                        }
                    } else {
                        skipValue()
                    }
                }
                endObject()
            }
            else -> skipValue()
        }
    }

    /**
     * The last id, uuid or gameId key in document order wins, even when its value is blank or
     * null, which read as "".
     */
    private fun JsonReader.readRawGameId(): String {
        if (peek() != JsonToken.BEGIN_OBJECT) {
            skipValue()
            return ""
        }

        var id = ""
        beginObject()
        while (hasNext()) {
            when (nextName()) {
                "gameId", "id", "uuid" -> id = nextText()
                else -> skipValue()
            }
        }
        endObject()
        return id
    }

    private fun JsonReader.readGame(): ParsedGame? {
        // Non-object elements are skipped here so that the caller's array loop stays aligned.
        if (peek() != JsonToken.BEGIN_OBJECT) {
            skipValue()
            return null
        }

        var id = ""
        var title = ""
        var rawPlatform = ""
        var library = ""
        var logoUrl = ""
        var screenshotUrl = ""
        var description = ""
        var developer = ""
        var publisher = ""
        var series = ""
        var playMode = ""
        var releaseDate = ""
        var source = ""
        var launchCommand = ""
        var applicationPath = ""
        var dateAdded = ""
        var dateModified = ""
        var activeDataId: Int? = null
        var zipped: Boolean? = null
        var alternateTitles = emptyList<String>()
        var tags = emptyList<String>()
        val additionalApps = mutableListOf<AdditionalAppEntity>()
        val gameData = mutableListOf<GameDataEntity>()

        beginObject()
        while (hasNext()) {
            when (nextName()) {
                "gameId", "id", "uuid" -> id = nextText()
                "name", "title" -> title = nextText()
                "alternate_titles", "alternateTitles" -> alternateTitles = nextTextList()
                "developer" -> developer = nextText()
                "publisher" -> publisher = nextText()
                "series" -> series = nextText()
                "platformName", "platform_name", "platform", "primaryPlatform", "primary_platform" -> {
                    // A blank platform never replaces one already read, so
                    // {"platform":"Flash","platformName":""} keeps "Flash".
                    val value = nextNamedOrText()
                    if (value.isNotBlank()) {
                        rawPlatform = value
                    }
                }
                "library", "libraryName" -> library = nextNamedOrText()
                "release_date", "releaseDate" -> releaseDate = nextText()
                "play_mode", "playMode" -> playMode = nextText()
                "tags", "tagList", "tags_str" -> tags = nextTextList()
                "source" -> source = nextText()
                "launch_command", "launchCommand" -> launchCommand = nextText()
                "applicationPath", "application_path" -> applicationPath = nextText()
                "date_added", "dateAdded" -> dateAdded = nextText()
                "date_modified", "dateModified" -> dateModified = nextText()
                "activeDataId", "active_data_id" -> activeDataId = nextIntOrNull()
                "zipped" -> zipped = nextBooleanOrNull()
                "screenshotUrl", "screenshot_url", "screenshotPath", "screenshot_path" -> screenshotUrl = nextText()
                "screenshot" -> screenshotUrl = nextText()
                "logo", "logoUrl", "logo_url", "logoPath", "logo_path" -> logoUrl = nextText()
                // As with the platform, a blank description (often "notes") never clears one already read.
                "original_description", "originalDescription", "notes", "description" ->
                    nextText().takeIf(String::isNotBlank)?.let { description = it }
                "add_apps", "addApps", "additionalApplications", "additionalApps", "additional_apps" -> additionalApps += nextAdditionalApps(id)
                "game_data", "gameData" -> gameData += nextGameData()
                else -> skipValue()
            }
        }
        endObject()

        // Validation waits until endObject, because the whole object must be consumed even when
        // the game is rejected.
        library = normalizeLibrary(library)
        if (id.isBlank() || title.isBlank() || !isSupportedPlatform(rawPlatform)) {
            return null
        }

        return ParsedGame(
            game = GameEntity(
                id = id,
                title = title,
                alternateTitles = alternateTitles,
                description = description,
                developer = developer,
                publisher = publisher,
                series = series,
                library = library,
                platform = normalizedPlatform(rawPlatform),
                playMode = playMode,
                releaseDate = releaseDate,
                tags = tags,
                source = source,
                launchCommand = launchCommand,
                applicationPath = applicationPath,
                logoUrl = normalizeImage(logoUrl, "Logos", id),
                screenshotUrl = normalizeImage(screenshotUrl, "Screenshots", id),
                dateAdded = dateAdded,
                dateModified = dateModified,
                activeDataId = activeDataId,
                zipped = zipped
            ),
            additionalApps = additionalApps.map { app -> if (app.gameId.isBlank()) app.copy(gameId = id) else app },
            gameData = gameData.map { data -> if (data.gameId.isBlank()) data.copy(gameId = id) else data }
        )
    }

    /**
     * A value that is not an array yields an empty list. Elements that are not objects, and apps
     * without a launch command, are dropped.
     */
    private fun JsonReader.nextAdditionalApps(gameId: String): List<AdditionalAppEntity> {
        if (peek() != JsonToken.BEGIN_ARRAY) {
            skipValue()
            return emptyList()
        }

        val apps = mutableListOf<AdditionalAppEntity>()
        beginArray()
        while (hasNext()) {
            nextAdditionalApp(gameId)?.let(apps::add)
        }
        endArray()
        return apps
    }

    private fun JsonReader.nextAdditionalApp(parentGameId: String): AdditionalAppEntity? {
        if (peek() != JsonToken.BEGIN_OBJECT) {
            skipValue()
            return null
        }

        var id = ""
        var gameId = parentGameId
        var name = ""
        var applicationPath = ""
        var launchCommand = ""

        beginObject()
        while (hasNext()) {
            when (nextName()) {
                "id", "uuid" -> id = nextText()
                "gameId", "game_id", "parent_game_id", "parentGameId" -> gameId = nextText().ifBlank { gameId }
                "name", "title", "heading" -> name = nextText()
                "applicationPath", "application_path" -> applicationPath = nextText()
                "launchCommand", "launch_command" -> launchCommand = nextText()
                else -> skipValue()
            }
        }
        endObject()

        // An app needs a launch command. With gameId "g1", no id, no name and launchCommand
        // "run.exe", the result has id "g1:run.exe" and name "run.exe".
        if (launchCommand.isBlank()) return null
        return AdditionalAppEntity(
            id = id.ifBlank { "$gameId:${name.ifBlank { launchCommand }}" },
            gameId = gameId,
            name = name.ifBlank { launchCommand },
            applicationPath = applicationPath,
            launchCommand = launchCommand
        )
    }

    /**
     * Any non-array value yields an empty list. Items are parsed one by one by nextGameDataItem.
     */
    private fun JsonReader.nextGameData(): List<GameDataEntity> {
        if (peek() != JsonToken.BEGIN_ARRAY) {
            skipValue()
            return emptyList()
        }

        val data = mutableListOf<GameDataEntity>()
        beginArray()
        while (hasNext()) {
            nextGameDataItem()?.let(data::add)
        }
        endArray()
        return data
    }

    private fun JsonReader.nextGameDataItem(): GameDataEntity? {
        if (peek() != JsonToken.BEGIN_OBJECT) {
            skipValue()
            return null
        }

        var id = 0
        var gameId = ""
        var title = ""
        var sha256 = ""
        var crc32 = 0
        var size = 0L
        var parameters: String? = null
        var applicationPath = ""
        var launchCommand = ""
        var dateAdded = ""

        beginObject()
        while (hasNext()) {
            when (nextName()) {
                "id" -> id = nextIntOrNull() ?: 0
                "gameId", "game_id" -> gameId = nextText()
                "title", "name" -> title = nextText()
                "sha256", "sha_256" -> sha256 = nextText()
                // An unsigned CRC above Int.MAX_VALUE keeps its bits (stored negative, see GameDataDao_Impl).
                "crc32", "crc_32" -> crc32 = nextLongOrNull()?.toInt() ?: 0
                "size" -> size = nextLongOrNull() ?: 0L
                "parameters" -> parameters = nextText().ifBlank { null }
                "applicationPath", "application_path" -> applicationPath = nextText()
                "launchCommand", "launch_command" -> launchCommand = nextText()
                "dateAdded", "date_added" -> dateAdded = nextText()
                else -> skipValue()
            }
        }
        endObject()

        // Items with id 0 or no launch command are dropped. A blank title becomes "Data Pack".
        if (id == 0 || launchCommand.isBlank()) return null
        return GameDataEntity(
            id = id,
            gameId = gameId,
            title = title.ifBlank { "Data Pack" },
            dateAdded = dateAdded,
            sha256 = sha256,
            crc32 = crc32,
            size = size,
            parameters = parameters,
            applicationPath = applicationPath,
            launchCommand = launchCommand
        )
    }

    /**
     * Goes through nextText, so numbers and numeric strings both parse. Null, objects and values
     * like "1.5" give null.
     */
    private fun JsonReader.nextIntOrNull(): Int? {
        return nextText().toIntOrNull()
    }

    private fun JsonReader.nextLongOrNull(): Long? {
        return nextText().toLongOrNull()
    }

    /**
     * A JSON 1 arrives as NUMBER and reads as "1", so it gives true. Strings such as "yes" give
     * null.
     */
    private fun JsonReader.nextBooleanOrNull(): Boolean? {
        return when (peek()) {
            JsonToken.BOOLEAN -> nextBoolean()
            JsonToken.STRING, JsonToken.NUMBER -> when (nextString().lowercase()) {
                "1", "true" -> true
                "0", "false" -> false
                else -> null
            }
            JsonToken.NULL -> {
                nextNull()
                null
            }
            else -> {
                skipValue()
                null
            }
        }
    }

    /**
     * Null gives "". An object or array is skipped whole and also gives "", which keeps the reader
     * on the next key.
     */
    private fun JsonReader.nextText(): String {
        return when (peek()) {
            JsonToken.STRING, JsonToken.NUMBER, JsonToken.BOOLEAN -> nextString()
            JsonToken.NULL -> {
                nextNull()
                ""
            }
            else -> {
                skipValue()
                ""
            }
        }
    }

    // Reads either a JSON array (of strings or named objects) or a ";"-separated string.
    private fun JsonReader.nextTextList(): List<String> {
        // Array items are trimmed and blanks dropped. A string is split on ";", so "Puzzle;
        // Action;;" gives [Puzzle, Action].
        return when (peek()) {
            JsonToken.BEGIN_ARRAY -> {
                val items = mutableListOf<String>()
                beginArray()
                while (hasNext()) {
                    when (peek()) {
                        JsonToken.STRING, JsonToken.NUMBER, JsonToken.BOOLEAN -> items += nextString()
                        // Object items keep only a name-like field. An item with no such text is
                        // left out, not added as "".
                        JsonToken.BEGIN_OBJECT -> nextNamedText(withId = false).takeIf(String::isNotBlank)?.let(items::add)
                        JsonToken.NULL -> nextNull()
                        else -> skipValue()
                    }
                }
                endArray()
                items.map { it.trim() }.filter { it.isNotBlank() }
            }
            JsonToken.STRING, JsonToken.NUMBER, JsonToken.BOOLEAN -> {
                nextString().split(";").map { it.trim() }.filter { it.isNotBlank() }
            }
            JsonToken.NULL -> {
                nextNull()
                emptyList()
            }
            else -> {
                skipValue()
                emptyList()
            }
        }
    }

    /**
     * Reduces an object such as a tag or platform entry to one string. Returns "" when none of the
     * name keys holds text. Without [withId] an "id" key is passed over, as list items are read in
     * memory.
     */
    private fun JsonReader.nextNamedText(withId: Boolean = true): String {
        var value = ""
        beginObject()
        while (hasNext()) {
            when (val key = nextName()) {
                "name", "title", "platformName", "platform", "alias", "primaryAlias", "route", "id" -> {
                    // Only the first non-blank match in document order is kept.
                    // {"id":"7","name":"Flash"} gives "7" when withId is true and "Flash" when it
                    // is false.
                    if (value.isBlank() && (withId || key != "id")) value = nextText() else skipValue()
                }
                else -> skipValue()
            }
        }
        endObject()
        return value
    }

    private fun JsonReader.nextNamedOrText(): String {
        // Platform and library may arrive as a plain value or as an object. Objects go through
        // nextNamedText with ids allowed.
        return if (peek() == JsonToken.BEGIN_OBJECT) nextNamedText() else nextText()
    }

    /**
     * Tries "games", then "results", then "data", and returns only the first one present.
     * jsonArray throws if that key holds something other than an array.
     */
    private fun gamesArray(root: JsonElement): JsonArray {
        return when (root) {
            is JsonArray -> root
            is JsonObject -> root["games"]?.jsonArray
                ?: root["results"]?.jsonArray
                ?: root["data"]?.jsonArray
                ?: JsonArray(emptyList())
            else -> JsonArray(emptyList())
        }
    }

    /**
     * Returns the first key whose value is a non-blank primitive. Objects, arrays and JSON null
     * are passed over, so {"title":null,"name":"X"} gives "X" for text("title","name").
     */
    private fun JsonObject.text(vararg keys: String): String {
        return keys.firstNotNullOfOrNull { key -> this[key]?.textOf()?.takeIf(String::isNotBlank) }.orEmpty()
    }

    /**
     * A primitive wins at once when non-blank. For an object, the nested id, route, name or title
     * is used, in that order. If neither form gives text, the next key is tried.
     */
    private fun JsonObject.textOrNamed(vararg keys: String): String {
        keys.forEach { key ->
            val element = this[key]
            if (element is JsonPrimitive) {
                val value = element.contentOrNull.orEmpty()
                if (value.isNotBlank()) return value
            }
            if (element is JsonObject) {
                val nested = element.text("id", "route", "name", "title").ifBlank { null }
                if (nested != null) return nested
            }
        }
        return ""
    }

    /**
     * Matches on lowercase substrings. "Theatre" and "Animation Archive" give "theatre", while "",
     * "Arcade" and any other value give "arcade".
     */
    private fun normalizeLibrary(value: String): String {
        val normalized = value.trim().lowercase()
        return when {
            normalized.contains("theatre") || normalized.contains("animation") -> "theatre"
            normalized.contains("arcade") || normalized.contains("game") -> "arcade"
            else -> "arcade"
        }
    }

    /**
     * The first key holding an array or a primitive decides the result, even when that result is
     * empty. "tags":null or "tags":[] returns an empty list without trying tagList.
     */
    private fun JsonObject.list(vararg keys: String): List<String> {
        keys.forEach { key ->
            val element = this[key]
            if (element is JsonArray) {
                return element.mapNotNull { arrayItem ->
                    when (arrayItem) {
                        is JsonPrimitive -> arrayItem.contentOrNull
                        is JsonObject -> arrayItem.text("name", "title", "primaryAlias", "alias", "platform", "platformName")
                        else -> null
                    }
                }.map { it.trim() }.filter { it.isNotBlank() }
            }

            if (element is JsonPrimitive) {
                // A single string is split on ";" and each part trimmed, as in nextTextList.
                return element.contentOrNull
                    .orEmpty()
                    .split(";")
                    .map { it.trim() }
                    .filter { it.isNotBlank() }
            }
        }

        return emptyList()
    }

    private fun JsonElement.textOf(): String? {
        return (this as? JsonPrimitive)?.contentOrNull
    }

    private fun JsonElement.intOrNull(): Int? {
        return (this as? JsonPrimitive)?.intOrNull
    }

    /**
     * Shards by the first four characters of the id. For id "abcdef12" and category "Logos", the
     * result is imagesUrl/Logos/ab/cd/abcdef12.png?type=jpg. Ids shorter than four characters give
     * "".
     */
    private fun imageUrl(category: String, gameId: String): String {
        if (gameId.length < 4) return ""
        val first = gameId.substring(0, 2)
        val second = gameId.substring(2, 4)
        return "$imagesUrl/$category/$first/$second/$gameId.png?type=jpg"
    }

    /**
     * Absolute http and https values are kept as they are. A path under Logos/ or Screenshots/ is
     * joined to imagesUrl. A blank value, or any other value, is replaced by the URL derived from
     * the game id.
     */
    private fun normalizeImage(raw: String, category: String, gameId: String): String {
        val value = raw.trim()
        return when {
            value.startsWith("http://", ignoreCase = true) || value.startsWith("https://", ignoreCase = true) -> value
            value.startsWith("Logos/") || value.startsWith("Screenshots/") -> "$imagesUrl/$value?type=jpg"
            else -> imageUrl(category, gameId)
        }
    }

    /**
     * Makes at most three attempts. After a retryable close it sleeps 350 ms after the first
     * failure and 700 ms after the second, then rethrows the third. Any other IOException is
     * thrown at once. The returned Response must be closed by the caller.
     */
    private fun executeWithRetry(request: Request): Response {
        var lastError: IOException? = null
        repeat(3) { attempt ->
            try {
                return httpClient.newCall(request).execute()
            } catch (error: IOException) {
                lastError = error
                if (!error.isRetryableConnectionClose() || attempt == 2) {
                    throw error
                }
                Thread.sleep(350L * (attempt + 1))
            }
        }
        // Every path inside the loop returns or throws, so this line only satisfies the compiler.
        throw lastError ?: IOException("Request failed")
    }

    private fun IOException.isRetryableConnectionClose(): Boolean {
        // && binds tighter than ||, so this reads as: an EOFException, or a handshake failure
        // caused by EOF, or any message containing "connection closed".
        return this is EOFException ||
            this is SSLHandshakeException && cause is EOFException ||
            message?.contains("connection closed", ignoreCase = true) == true
    }

    private companion object {
        /**
         * Size of the stream buffers and of the copy chunk for file downloads and file parsing:
         * 128 KiB.
         */
        const val RequestBufferSize = 128 * 1024
    }
}
