package io.pelnoria.swiff.data.runtime

import android.net.Uri
import android.util.Log
import io.pelnoria.swiff.data.newgrounds.NewgroundsGateway
import io.pelnoria.swiff.data.newgrounds.NewgroundsRepository
import io.pelnoria.swiff.data.newgrounds.reportGatewayResponse
import io.pelnoria.swiff.domain.AdBlockRules
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayInputStream

/**
 * Forward proxy for in-page sub-requests.
 *
 * Requests are re-issued through [client] after the URL blocklist is applied.
 * Responses to Newgrounds gateway POSTs are reported to [newgroundsRepository].
 * A host that cannot be reached gets the synthetic unreachable response.
 */
class BrowseProxy(
    private val client: OkHttpClient,
    private val rules: AdBlockRules?,
    private val newgroundsRepository: NewgroundsRepository? = null,
    private val gameId: String = "",
) {
    // Hop-by-hop and framing headers, forwarded in neither direction.
    private val hopByHop = setOf(
        "connection", "proxy-connection", "keep-alive", "transfer-encoding", "te",
        "trailer", "upgrade", "host", "content-length", "accept-encoding",
    )

    /** Returns false when the rules block the given host (an optional port is ignored). */
    fun allows(host: String): Boolean {
        val blocked = rules != null && rules.blocks("https://${host.substringBefore(':')}/")
        if (blocked) Log.d("Runtime", "Browse proxy blocked host=$host")
        return !blocked
    }

    fun fetch(method: String, uri: Uri, requestBody: ByteArray, headers: Map<String, String>): RuntimeWebResponse {
        val url = uri.toString()
        if (rules != null && rules.blocks(url)) {
            Log.d("Runtime", "Browse proxy blocked ${uri.host}${uri.path}")
            return RuntimeWebResponse.blocked()
        }
        val request = Request.Builder().url(url).apply {
            headers.forEach { (name, value) ->
                if (name.lowercase() !in hopByHop) header(name, value)
            }
            // Ask for identity encoding so the body passes through unchanged.
            header("Accept-Encoding", "identity")
            // GET and HEAD get a null body because OkHttp rejects a request body for those
            // methods.
            method(method, (requestBody.takeIf { method != "GET" && method != "HEAD" })?.toRequestBody())
        }.build()
        // The medal id can only come from the request body, so it is parsed before the call; any
        // other request gets an empty id.
        val gatewayPost = method == "POST" && NewgroundsGateway.isGatewayPath(uri.path.orEmpty())
        val gatewayMedalId = if (gatewayPost) {
            NewgroundsGateway.requestedMedalId(requestBody)
        } else {
            ""
        }
        return runCatching {
            client.newCall(request).execute().use { response ->
                val contentType = response.header("Content-Type").orEmpty()
                val mime = contentType.substringBefore(';').trim().ifBlank { "application/octet-stream" }
                // For "text/html; charset=UTF-8" this gives mime "text/html" and encoding "UTF-8";
                // with no charset the encoding is null.
                val encoding = contentType.substringAfter("charset=", "").substringBefore(';').trim().ifBlank { null }
                // Repeated headers are joined with ", ". Content-Type is dropped because it
                // travels as mime and encoding.
                val headers = response.headers.toMultimap()
                    .filterKeys { it.lowercase() !in hopByHop && !it.equals("Content-Type", ignoreCase = true) }
                    .mapValues { (_, values) -> values.joinToString(", ") }
                // The body is read fully while the response is still open, so the returned stream
                // outlives the closed call.
                val bytes = response.body.bytes()
                // Gateway responses are reported only when a game id was supplied.
                if (gatewayPost && gameId.isNotBlank()) {
                    newgroundsRepository?.reportGatewayResponse(gameId, gatewayMedalId, bytes)
                }
                RuntimeWebResponse(
                    mimeType = mime,
                    encoding = encoding,
                    stream = ByteArrayInputStream(bytes),
                    statusCode = response.code,
                    reasonPhrase = response.message.ifBlank { "OK" },
                    headers = headers,
                )
            }
        }.getOrElse { error ->
            // Any failure to reach the host yields the unreachable response.
            Log.w("Runtime", "Browse proxy could not reach ${uri.host}: ${error.message}")
            RuntimeWebResponse.unreachable()
        }
    }

}
