/*
 * Parses bodies of requests and responses exchanged with the Newgrounds NGIO gateway, keeping no
 * state between calls. Requests are read first as URL-encoded form fields, then as JSON taken from
 * an input or request field or from the raw body. Calls and results may appear as one object or an
 * array under either of two keys, and are normalised to lists of objects before filtering by
 * component. Medals are built either from the component's medal descriptors or from a flat legacy
 * shape with medal_-prefixed keys.
 */
package io.pelnoria.swiff.data.newgrounds

import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Pure parser/extractor for the Newgrounds NGIO gateway: classifies gateway requests and extracts
 * medal data from request and response bodies.
 */
object NewgroundsGateway {

    /** A request path that targets the gateway. */
    fun isGatewayPath(path: String): Boolean = path.contains("gateway", ignoreCase = true) ||
        path.contains("/ngio/", ignoreCase = true)

    /** The medal id requested by a gateway request, or "" when the body isn't an unlockMedal call. */
    fun requestedMedalId(body: ByteArray): String {
        // Form fields win: command_id unlockMedal with a non-blank medal_id returns that id
        // directly, while a blank medal_id falls through to JSON parsing.
        val fields = formFields(body)
        if (fields["command_id"].equals("unlockMedal", ignoreCase = true)) {
            fields["medal_id"]?.takeIf { it.isNotBlank() }?.let { return it }
        }
        // A form body without input or request fails parsing, because it doesn't start with "{",
        // and so yields "".
        val text = fields["input"] ?: fields["request"] ?: body.decodeToString()
        val root = parse(text) ?: return ""
        // Only the first Medal.unlock call counts, and a missing parameters object or id gives "".
        return calls(root).firstOrNull { text(it, "component").equals(UnlockComponent, true) }
            ?.let { obj(it, "parameters") }?.let { text(it, "id") } ?: ""
    }

    /** The medal a successful gateway unlock response reveals (id/name), or null when not an unlock success. */
    fun unlockedMedal(body: ByteArray): GatewayMedal? {
        val root = parse(body.decodeToString()) ?: return null
        // Direct command response shape, e.g. {"command_id":"unlockMedal","success":true,...}.
        if (text(root, "command_id").equals("unlockMedal", ignoreCase = true)) {
            if (!truthy(root["success"])) return null
            val id = text(root, "medal_id").orEmpty()
            val name = text(root, "medal_name").orEmpty()
            // A success carrying only a name still yields a medal with an empty id.
            return if (id.isBlank() && name.isBlank()) null else GatewayMedal(id, name)
        }
        // A top-level success flag that isn't truthy rejects the whole response.
        if (root.containsKey("success") && !truthy(root["success"])) return null
        // Each unlock result needs its own truthy data.success, and the first whose medal has a
        // non-blank id wins.
        return results(root).filter { text(it, "component").equals(UnlockComponent, true) }
            .mapNotNull { obj(it, "data") }
            .filter { truthy(it["success"]) }
            .firstNotNullOfOrNull { medal(obj(it, "medal")) }
    }

    /**
     * The unlocked medals in a response: entries of a top-level `medals` array, falling back to the
     * unlocked entries of a getList response.
     */
    fun unlockedMedals(body: ByteArray): List<GatewayMedal> {
        // A legacy medals array short-circuits only when it yields at least one valid unlocked
        // entry; otherwise the getList catalogue, filtered by its unlocked flag, is used.
        val root = parse(body.decodeToString()) ?: return emptyList()
        (root["medals"] as? JsonArray ?: JsonArray(emptyList())).filterIsInstance<JsonObject>()
            .filter { truthy(it["medal_unlocked"]) || truthy(it["unlocked"]) }
            .mapNotNull { legacyMedal(it) }
            .takeIf { it.isNotEmpty() }?.let { return it }

        return medalList(body).filter { it.unlocked }
    }

    /**
     * Prefixed keys take precedence over plain ones, and unlocked is forced true. For example,
     * {"id":"5","value":"x"} gives id 5 and value 0 because toIntOrNull fails.
     */
    private fun legacyMedal(source: JsonObject): GatewayMedal? {
        val id = text(source, "medal_id") ?: text(source, "id") ?: return null
        if (id.isBlank()) return null
        return GatewayMedal(
            id = id,
            name = text(source, "medal_name") ?: text(source, "name") ?: "",
            description = text(source, "medal_description") ?: text(source, "description") ?: "",
            iconUrl = text(source, "medal_icon") ?: text(source, "icon") ?: "",
            value = (text(source, "medal_value") ?: text(source, "value"))?.toIntOrNull() ?: 0,
            difficulty = (text(source, "medal_difficulty") ?: text(source, "difficulty"))?.toIntOrNull() ?: 0,
            secret = truthy(source["medal_secret"]) || truthy(source["secret"]),
            unlocked = true,
        )
    }

    /**
     * Every medal descriptor in a gateway getList response — the game's catalogue (artwork, value,
     * difficulty, secret, lock state). Handles the `result`/`response` field-name variants.
     */
    fun medalList(body: ByteArray): List<GatewayMedal> {
        val root = parse(body.decodeToString()) ?: return emptyList()
        // Medals from every Medal.getList result under both keys are concatenated in order, and
        // non-object entries are skipped.
        return results(root).filter { text(it, "component").equals(ListComponent, true) }
            .mapNotNull { obj(it, "data") }
            .flatMap { data ->
                (data["medals"] as? JsonArray ?: JsonArray(emptyList())).mapNotNull { el -> medal(el as? JsonObject) }
            }
    }

    /**
     * Takes a nullable source so obj lookups can be passed straight in, and a missing or blank id
     * yields null. Numbers are read from primitive content, so "10" and 10 both become 10.
     */
    private fun medal(source: JsonObject?): GatewayMedal? {
        val id = source?.let { text(it, "id") }.orEmpty()
        if (id.isBlank()) return null
        return GatewayMedal(
            id = id,
            name = source?.let { text(it, "name") }.orEmpty(),
            description = source?.let { text(it, "description") }.orEmpty(),
            iconUrl = source?.let { text(it, "icon") }.orEmpty(),
            value = source?.let { text(it, "value")?.toIntOrNull() } ?: 0,
            difficulty = source?.let { text(it, "difficulty")?.toIntOrNull() } ?: 0,
            secret = truthy(source?.get("secret")),
            unlocked = truthy(source?.get("unlocked")),
        )
    }

    private fun calls(root: JsonObject): List<JsonObject> = elements(root["call"]) + elements(root["execute"])
    private fun results(root: JsonObject): List<JsonObject> = elements(root["result"]) + elements(root["response"])
    /**
     * Null, primitives and non-object array members all contribute nothing.
     */
    private fun elements(e: JsonElement?): List<JsonObject> = when (e) {
        is JsonObject -> listOf(e)
        is JsonArray -> e.filterIsInstance<JsonObject>()
        else -> emptyList()
    }

    private fun parse(text: String): JsonObject? {
        val t = text.trim()
        // Non-object text is rejected before parsing, and a parse failure or a non-object top
        // level also gives null.
        if (!t.startsWith("{")) return null
        return runCatching { json.parseToJsonElement(t) as? JsonObject }.getOrNull()
    }

    /**
     * Nested objects and arrays give null, while JSON null gives the text "null".
     */
    private fun text(o: JsonObject, key: String): String? = (o[key] as? JsonPrimitive)?.content
    private fun obj(o: JsonObject, key: String): JsonObject? = o[key] as? JsonObject
    private fun truthy(e: JsonElement?): Boolean {
        val p = e as? JsonPrimitive ?: return false
        // Only "true" in any case or "1" count, so 2, "yes" and false are all false.
        return p.content.equals("true", true) || p.content == "1"
    }

    private fun formFields(body: ByteArray): Map<String, String> = body.decodeToString()
        .split('&')
        .mapNotNull { part ->
            val i = part.indexOf('=')
            // Only the first '=' splits, so a value may itself contain '='.
            if (i < 0) return@mapNotNull null
            runCatching {
                // A malformed percent escape drops just that pair, and duplicate keys keep their
                // last value through toMap.
                URLDecoder.decode(part.substring(0, i), "UTF-8") to URLDecoder.decode(part.substring(i + 1), "UTF-8")
            }.getOrNull()
        }
        .toMap()

    private const val ListComponent = "Medal.getList"
    private const val UnlockComponent = "Medal.unlock"

    /**
     * Lenient mode lets loosely formed JSON, such as unquoted strings, still parse.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
}
