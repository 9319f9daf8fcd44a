package io.pelnoria.swiff.data.remoteplay

import java.net.URI
import java.net.URLDecoder
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 32 symbols, so each of the 8 characters carries 5 bits (40 bits per code).
 */
private const val CrockfordAlphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
private const val CodeLength = 8

/** Path of the Discord join link on the relay host; the code rides in its `secret` query parameter. */
const val DiscordJoinPath = "/_discord/join"

/** The relay host (`wss://<host>/rtc/<code>` signaling, `https://<host>/rtc/<code>` status). */
const val RemotePlayHost = "play-relay.example"

/** Public invite-page origin used when generating links (`…${code}`). */
const val RemotePlayInviteBase = "https://$RemotePlayHost/j/"
private const val SignalingBase = "wss://$RemotePlayHost/rtc/"
private const val StatusBase = "https://$RemotePlayHost/rtc/"

/** Generates a fresh 8-character Crockford-base32 join code. */
fun newRoomCode(): String {
    val rng = SecureRandom()
    return buildString {
        repeat(CodeLength) { append(CrockfordAlphabet[rng.nextInt(CrockfordAlphabet.length)]) }
    }
}

/** The shareable invite link for a code. */
fun inviteLink(code: String): String = RemotePlayInviteBase + code

/**
 * Extracts the 8-char Crockford code from a pasted invite link or bare code, or null if it
 * isn't one. Accepts plain codes (normalized), public invite links
 * (`https://play-relay.example/j/<code>`), the Discord join link
 * (`https://play-relay.example/_discord/join?…&secret=<code>`), and the app deep link
 * (`swiff://join/<code>`).
 */
fun roomCodeFromLink(input: String): String? {
    val raw = input.trim()
    // Only input containing "://" is parsed as a URI; anything else is checked as a bare code.
    val candidate = if ("://" in raw) {
        val uri = runCatching { URI(raw) }.getOrNull() ?: return null
        when {
            uri.scheme.equals("swiff", ignoreCase = true) && uri.host.equals("join", ignoreCase = true) ->
                uri.path.removePrefix("/")
            uri.scheme.equals("https", ignoreCase = true) && uri.host.equals(RemotePlayHost, ignoreCase = true) ->
                when {
                    // Drops "/j/"; the rest must be exactly the 8 code characters, so a trailing
                    // slash fails the final check.
                    uri.path.startsWith("/j/", ignoreCase = true) -> uri.path.substring(3)
                    // Unlike "/j/", this path match is case-sensitive.
                    uri.path == DiscordJoinPath -> runCatching {
                        // The code rides in the `secret` query parameter.
                        val params = (uri.rawQuery ?: "").split('&').firstOrNull { it.substringBefore('=') == "secret" }
                        params?.substringAfter('=')?.let { URLDecoder.decode(it, "UTF-8") }
                    }.getOrNull() ?: return null
                    else -> return null
                }
            else -> return null
        }
    } else raw
    val norm = candidate.trim().uppercase()
    // Applies to every source: input is uppercased but characters outside the alphabet are
    // rejected, not mapped.
    if (norm.length != CodeLength || norm.any { it !in CrockfordAlphabet }) return null
    return norm
}

/** Normalizes user-entered text to a joinable code: link-aware, else keeps alphabet chars, uppercase, 8 max. */
fun normalizeRoomCode(input: String): String =
    roomCodeFromLink(input) ?: input.uppercase().filter { it in CrockfordAlphabet }.take(CodeLength)

/**
 * Best-effort room status read off the relay (`GET /rtc/<code>`). Returns null on any
 * failure or non-success response.
 */
suspend fun roomStatus(client: OkHttpClient, code: String): RoomStatus? = withContext(Dispatchers.IO) {
    runCatching {
        val req = Request.Builder().url("$StatusBase$code").build()
        // use() closes the response on every path, including the non-success early return.
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return@use null
            RemotePlayJson.decodeFromString<RoomStatus>(resp.body.string())
        }
    }.getOrNull()
}
