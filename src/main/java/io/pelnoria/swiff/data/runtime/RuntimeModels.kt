package io.pelnoria.swiff.data.runtime

import io.pelnoria.swiff.domain.RuntimeVariant
import io.pelnoria.swiff.domain.flashPlayerVariants
import io.pelnoria.swiff.domain.runtimeOptionKey
import io.pelnoria.swiff.domain.shockwaveProjectorVariants
import io.pelnoria.swiff.domain.unityPlayerVariants

import java.net.URLEncoder

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Runtime identifiers that are not [FlashRuntime] values. */
const val ScratchRuntimeId = "scratch"
const val UnityRuntimeId = "unity-webplayer"
const val DesktopDebugGameId = "CALTANIA_DEBUG"

val wineFlashRuntimes = setOf(FlashRuntime.WEB_PLAYER, FlashRuntime.OG_PLAYER)
val wineRuntimeIds = wineFlashRuntimes.map { it.id }.toSet() +
    setOf(WebPlayer.FLASHPOINT_NAVIGATOR.id, ShockwaveRuntime.OG_PLAYER.id, UnityRuntimeId)

fun RuntimeContentType.isWebDocument(): Boolean = this == RuntimeContentType.HTML5 || this == RuntimeContentType.UNITY
/**
 * Matches the bare id or the id followed by ":" and a suffix, so "CALTANIA_DEBUG:x" counts but
 * "CALTANIA_DEBUGX" does not.
 */
fun String.isDesktopDebug(): Boolean = this == DesktopDebugGameId || startsWith("$DesktopDebugGameId:")

/** Joins a base label with its non-blank options, e.g. "Base · Option A, Option B". */
fun qualifiedRuntimeName(base: String, vararg options: String): String {
    val parts = options.filter { it.isNotBlank() }
    // Blank options are dropped, e.g. ("Ruffle", "", "Fast") gives "Ruffle · Fast" and ("Ruffle",
    // "") gives "Ruffle".
    return if (parts.isEmpty()) base else "$base · ${parts.joinToString(", ")}"
}

fun runtimeVariants(runtimeId: String): List<RuntimeVariant> = when (runtimeId) {
    FlashRuntime.OG_PLAYER.id -> flashPlayerVariants
    ShockwaveRuntime.OG_PLAYER.id -> shockwaveProjectorVariants
    UnityRuntimeId -> unityPlayerVariants
    else -> emptyList()
}

/**
 * An unknown variant, or a runtime with no variants, yields "", which qualifiedRuntimeName then
 * leaves out.
 */
private fun variantLabel(runtimeId: String, variantId: String): String =
    runtimeVariants(runtimeId).firstOrNull { it.id == variantId }?.label.orEmpty()

/** Display name made of the player name, the mode name and the selected variant's label. */
fun runtimeDisplayName(runtime: FlashRuntime, variantId: String): String =
    qualifiedRuntimeName(runtime.player.displayName, runtime.modeName, variantLabel(runtime.id, variantId))

fun runtimeDisplayName(runtime: ShockwaveRuntime, variantId: String): String =
    qualifiedRuntimeName(runtime.displayName, variantLabel(runtime.id, variantId))

/**
 * The web host stored in an engine's option map. Flashpoint Navigator and
 * unknown or missing values fall back to Android WebView.
 */
fun engineWebPlayer(engineId: String, options: Map<String, String>): WebPlayer =
    WebPlayer.fromIdOrNull(options.get(runtimeOptionKey(engineId, "webPlayer")))
        ?.let { if (it == WebPlayer.FLASHPOINT_NAVIGATOR) WebPlayer.ANDROID_WEBVIEW else it }
        ?: WebPlayer.ANDROID_WEBVIEW

/** A forced runtime wins over the stored id, which wins over [fallback]. */
fun effectiveFlashRuntime(storedId: String?, fallback: FlashRuntime): FlashRuntime =
    ForcedRuntime.flashRuntime ?: FlashRuntime.fromIdOrNull(storedId) ?: fallback

fun effectiveShockwaveRuntime(storedId: String?, fallback: ShockwaveRuntime): ShockwaveRuntime =
    ForcedRuntime.shockwaveRuntime ?: ShockwaveRuntime.fromIdOrNull(storedId) ?: fallback

fun effectiveWebPlayer(storedId: String?, fallback: WebPlayer): WebPlayer =
    ForcedRuntime.webPlayer ?: WebPlayer.fromIdOrNull(storedId) ?: fallback

/** Reads a JSON object of Flash parameters; only primitive values are kept, anything unparsable yields none. */
fun flashParameterPairs(parameters: String): List<Pair<String, String>> {
    val trimmed = parameters.trim()
    // Arrays, bare values and blank input return empty here without being parsed.
    if (!trimmed.startsWith("{")) return emptyList()
    // A parse failure or a JSON value that is not an object also yields no pairs.
    val json = runCatching { Json.parseToJsonElement(trimmed) as? JsonObject }.getOrNull() ?: return emptyList()
    // Nested objects and arrays are dropped. Primitives give their unquoted content, e.g.
    // {"a":1,"b":"x"} gives a to "1" and b to "x".
    return json.mapNotNull { (key, value) -> (value as? JsonPrimitive)?.content?.let { key to it } }
}

/** Adds the Flash parameters to the URL's query, skipping keys the query already has. */
fun appendFlashParameters(url: String, parameters: String): String {
    val pairs = flashParameterPairs(parameters)
    if (pairs.isEmpty()) return url
    val base = url.substringBefore('?')
    // With no '?' the query is "" and base is the whole URL.
    val query = url.substringAfter('?', "")
    val existingKeys = query.split('&')
        .mapNotNull { part -> part.substringBefore('=').takeIf { it.isNotBlank() } }
        .toSet()
    val added = pairs.filter { it.first !in existingKeys }
        .joinToString("&") { (key, value) ->
            "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
        }
    if (added.isBlank()) return url
    // New pairs go before the existing query, e.g. "m.swf?a=1" with {"a":"2","b":"3"} gives
    // "m.swf?b=3&a=1".
    return "$base?${listOf(added, query).filter { it.isNotBlank() }.joinToString("&")}"
}

/** Builds the launch route for [type]; a non-blank blocked reason means the route cannot run. */
fun resolveRuntimeRoute(
    type: RuntimeContentType,
    engine: FlashRuntime,
    webPlayer: WebPlayer,
    wineSupported: Boolean = true,
    ruffleNativeAvailable: Boolean = true,
    shockwaveRuntime: ShockwaveRuntime = ShockwaveRuntime.DIRPLAYER,
    engineOptions: Map<String, String> = emptyMap()
): RuntimeRoute {
    // J2ME keeps the selected engine and uses no web host.
    if (type == RuntimeContentType.J2ME) {
        return RuntimeRoute(engine, null, null, ruffleLibrary = false)
    }
    // Content-type branches return before any engine check, so a Wine or native-Ruffle engine
    // choice never blocks Shockwave, Scratch, Unity or web content.
    if (type == RuntimeContentType.SHOCKWAVE) {
        if (shockwaveRuntime == ShockwaveRuntime.OG_PLAYER) {
            // An empty reason means runnable. Any non-blank text marks the route as blocked.
            val blockedReason = "".takeIf { wineSupported }
                ?: "${shockwaveRuntime.displayName} is not available for this device."
            return RuntimeRoute(
                FlashRuntime.RUFFLE, null, webPlayer, blockedReason,
                ruffleLibrary = false, shockwaveRuntime = shockwaveRuntime, usesShockwaveWine = wineSupported
            )
        }
        // DirPlayer runs in the web host stored for its own engine options.
        val directPlayerWebPlayer = engineWebPlayer(ShockwaveRuntime.DIRPLAYER.id, engineOptions)
        return RuntimeRoute(
            FlashRuntime.RUFFLE, directPlayerWebPlayer, directPlayerWebPlayer,
            ruffleLibrary = false, shockwaveRuntime = shockwaveRuntime
        )
    }
    if (type == RuntimeContentType.SCRATCH) {
        // Scratch uses the web host stored for its own engine options.
        val scratchWebPlayer = engineWebPlayer("scratch", engineOptions)
        return RuntimeRoute(FlashRuntime.RUFFLE, scratchWebPlayer, scratchWebPlayer, ruffleLibrary = false)
    }
    if (type == RuntimeContentType.UNITY) {
        // Unity always uses Flashpoint Navigator and ignores the webPlayer argument, so it needs
        // Wine support.
        val unityWebPlayer = WebPlayer.FLASHPOINT_NAVIGATOR
        val blockedReason = "".takeIf { wineSupported }
            ?: "Unity Web Player is not available for this device."
        return RuntimeRoute(engine, unityWebPlayer, unityWebPlayer, blockedReason, wineSupported, false)
    }
    if (type == RuntimeContentType.HTML5 || type == RuntimeContentType.WEB) {
        // Only Flashpoint Navigator depends on Wine, so other hosts are never blocked here.
        val blockedReason = "".takeIf { wineSupported || webPlayer != WebPlayer.FLASHPOINT_NAVIGATOR }
            ?: "${webPlayer.displayName} is not available for this device."
        return RuntimeRoute(engine, webPlayer, webPlayer, blockedReason, ruffleLibrary = false)
    }
    // Wine-hosted Flash players need device support.
    if (engine in wineFlashRuntimes && !wineSupported) {
        return RuntimeRoute(
            engine,
            WebPlayer.FLASHPOINT_NAVIGATOR.takeIf { engine == FlashRuntime.WEB_PLAYER },
            webPlayer,
            "${engine.displayName} is not available for this device."
        )
    }
    if (engine == FlashRuntime.RUFFLE_NATIVE && !ruffleNativeAvailable) {
        return RuntimeRoute(
            engine,
            null,
            webPlayer,
            "${engine.displayName} is not available in this build."
        )
    }
    return if (engine == FlashRuntime.RUFFLE_NATIVE) {
        RuntimeRoute(engine, null, webPlayer)
    } else if (engine == FlashRuntime.OG_PLAYER) {
        RuntimeRoute(engine, null, webPlayer)
    } else if (engine == FlashRuntime.WEB_PLAYER) {
        RuntimeRoute(engine, WebPlayer.FLASHPOINT_NAVIGATOR, webPlayer)
    } else {
        // Remaining engines ignore the webPlayer argument and use the host from their own options,
        // which is never Flashpoint Navigator.
        val resolvedWebPlayer = engineWebPlayer(engine.id, engineOptions)
        RuntimeRoute(engine, resolvedWebPlayer, resolvedWebPlayer)
    }
}
