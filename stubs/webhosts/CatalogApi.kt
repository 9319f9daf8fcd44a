/*
 * Stands in for the catalog API that FlashpointApiClient calls: on fpfss.unstable.life the count
 * of updated games and the game batches of a sync, on db-api.unstable.life a game's details
 * (search) and its download (get). It answers from the games file DIR/games.json, written with
 * the field names the app's parser reads: an array of games, or an object with "games" and,
 * beside them, "gameData" and "addApps" entries naming their game by "gameId". Every game has an
 * "id" and a "dateModified". LocalWebHosts serves it.
 */
package webhosts

import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.Headers
import okhttp3.HttpUrl

internal class CatalogApi(private val dir: File) {
    class Reply(val code: Int, val body: String = "", val headers: Headers = Headers.headersOf("Content-Type", "application/json"))

    /** The API's answer to [url], or null when it is not an API call (then a static file answers). */
    fun answer(url: HttpUrl): Reply? = when (url.host to url.encodedPath) {
        ApiHost to "/api/games/updates" -> updates(url)
        ApiHost to "/api/games" -> batch(url)
        SearchHost to "/search" -> search(url)
        SearchHost to "/get" -> get(url)
        else -> null
    }

    /** `?after=`: how many games were modified after that time. */
    private fun updates(url: HttpUrl): Reply {
        val after = instant(url.queryParameter("after")) ?: return Reply(400, "after?")
        val catalog = Catalog(File(dir, GamesFile))
        return Reply(200, """{"total":${catalog.games.count { catalog.modified(it) > after }}}""")
    }

    /**
     * `?after=&before=&broad=true&afterId=`: one page of the games modified in (after, before]
     * whose id comes after afterId, in ascending id order.
     */
    private fun batch(url: HttpUrl): Reply {
        val after = instant(url.queryParameter("after")) ?: return Reply(400, "after?")
        val before = instant(url.queryParameter("before")) ?: return Reply(400, "before?")
        val afterId = url.queryParameter("afterId").orEmpty().lowercase()
        val catalog = Catalog(File(dir, GamesFile))
        val page = catalog.games
            .filter { game -> catalog.modified(game).let { it > after && it <= before } && game.text("id").lowercase() > afterId }
            .take(PageSize)
        return Reply(200, catalog.answer(page))
    }

    /** `?id=` (with limit and fields): the game with that id, if any. */
    private fun search(url: HttpUrl): Reply {
        val id = url.queryParameter("id") ?: return Reply(400, "id?")
        val catalog = Catalog(File(dir, GamesFile))
        return Reply(200, catalog.answer(catalog.games.filter { it.text("id") == id }))
    }

    /**
     * `?id=` (and `&dataId=`): the game's data pack (dataId's, else its active one, else its last),
     * by a redirect to the data-pack mirror in DIR that holds its file, named as the mirrors
     * name it: `<game id>-<dateAdded in epoch ms>.zip`.
     */
    private fun get(url: HttpUrl): Reply {
        val id = url.queryParameter("id") ?: return Reply(400, "id?")
        val catalog = Catalog(File(dir, GamesFile))
        val game = catalog.games.firstOrNull { it.text("id") == id } ?: return Reply(404)
        val packs = catalog.packs(game)
        val dataId = url.queryParameter("dataId")
        val pack = if (dataId != null) {
            packs.firstOrNull { it.text("id") == dataId }
        } else {
            packs.firstOrNull { it.text("id") == game.text("activeDataId") } ?: packs.lastOrNull()
        } ?: return Reply(404)
        val added = instant(pack.text("dateAdded")) ?: return Reply(404)
        val name = "$id-${added.toEpochMilli()}.zip"
        val mirror = MirrorHosts.firstOrNull { File(dir, "$it/$MirrorPath/$name").isFile } ?: return Reply(404)
        return Reply(302, headers = Headers.headersOf("Location", "https://$mirror/$MirrorPath/$name"))
    }

    /** The games file, read anew for each call, so a changed file is served as it now is. */
    private class Catalog(file: File) {
        private val root = Json.parseToJsonElement(file.readText())
        val games: List<JsonObject> = (if (root is JsonObject) root["games"] else root).objects()
            .sortedBy { it.text("id").lowercase() }
        private val gameData = (root as? JsonObject)?.get("gameData").objects()
        private val addApps = (root as? JsonObject)?.get("addApps").objects()

        fun modified(game: JsonObject): Instant =
            instant(game.text("dateModified")) ?: error("Game ${game.text("id")} has no dateModified")

        fun packs(game: JsonObject): List<JsonObject> =
            game["gameData"].objects() + gameData.filter { it.text("gameId") == game.text("id") }

        /** [page] in the file's own form: a bare array, or an object with the entries beside them. */
        fun answer(page: List<JsonObject>): String {
            if (root !is JsonObject) return JsonArray(page).toString()
            val ids = page.map { it.text("id") }.toSet()
            return JsonObject(
                mapOf(
                    "games" to JsonArray(page),
                    "gameData" to JsonArray(gameData.filter { it.text("gameId") in ids }),
                    "addApps" to JsonArray(addApps.filter { it.text("gameId") in ids }),
                )
            ).toString()
        }

        private fun JsonElement?.objects(): List<JsonObject> = (this as? JsonArray).orEmpty().filterIsInstance<JsonObject>()
    }

    private companion object {
        const val GamesFile = "games.json"
        const val ApiHost = "fpfss.unstable.life"
        const val SearchHost = "db-api.unstable.life"
        val MirrorHosts = listOf("download.flashpointarchive.org", "download.unstable.life")
        const val MirrorPath = "gib-roms/Games"

        /** Small, so a catalog of a few games still comes in several pages, as a large one does. */
        const val PageSize = 2

        fun JsonObject.text(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

        /** A date (`1970-01-01`) or a date and time with its offset (`2024-01-01T00:00:00.000Z`). */
        fun instant(text: String?): Instant? = text?.takeIf { it.isNotBlank() }?.let {
            runCatching {
                if (it.length == 10) LocalDate.parse(it).atStartOfDay(ZoneOffset.UTC).toInstant() else OffsetDateTime.parse(it).toInstant()
            }.getOrNull()
        }
    }
}
