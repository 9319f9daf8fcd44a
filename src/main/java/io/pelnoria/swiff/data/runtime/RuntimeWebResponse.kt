/*
 * Describes a response for the embedded web view and converts it to Android's WebResourceResponse.
 * Callers either build one around their own stream or take a canned empty-body reply from the
 * companion. Every canned reply carries the same CORS header set from corsHeaders(). Each factory
 * call creates a new empty stream, because a stream can only be read once.
 */
package io.pelnoria.swiff.data.runtime

import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * Status defaults to 200 "OK", so a response built with only a type, encoding and stream is a
 * plain success.
 */
class RuntimeWebResponse(
    val mimeType: String,
    val encoding: String?,
    val stream: InputStream,
    val statusCode: Int = 200,
    val reasonPhrase: String = "OK",
    val headers: Map<String, String> = emptyMap(),
) {
    /**
     * Android's status-code constructor throws IllegalArgumentException for an empty reasonPhrase
     * or for a status outside 100–299 and 400–599, so 3xx redirects cannot be sent this way.
     */
    fun toWebResourceResponse(): WebResourceResponse =
        WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, headers, stream)

    companion object {
        // Returns 403 Forbidden for requests the runtime refuses to serve.
        fun blocked(): RuntimeWebResponse =
            RuntimeWebResponse(
                mimeType = "text/plain",
                encoding = "utf-8",
                stream = ByteArrayInputStream(ByteArray(0)),
                statusCode = 403,
                reasonPhrase = "Forbidden",
                headers = corsHeaders(),
            )

        fun notFound(): RuntimeWebResponse =
            RuntimeWebResponse(
                mimeType = "text/plain",
                encoding = "utf-8",
                stream = ByteArrayInputStream(ByteArray(0)),
                statusCode = 404,
                reasonPhrase = "Not Found",
                headers = corsHeaders(),
            )

        // Returns 204 No Content, so the navigation yields an empty reply rather than an error
        // page.
        fun cancelledNavigation(): RuntimeWebResponse =
            RuntimeWebResponse(
                mimeType = "text/plain",
                encoding = "utf-8",
                stream = ByteArrayInputStream(ByteArray(0)),
                statusCode = 204,
                reasonPhrase = "No Content",
                headers = corsHeaders(),
            )

        // Returns 502 Bad Gateway when an upstream source could not be reached.
        fun unreachable(): RuntimeWebResponse =
            RuntimeWebResponse(
                mimeType = "text/plain",
                encoding = "utf-8",
                stream = ByteArrayInputStream(ByteArray(0)),
                statusCode = 502,
                reasonPhrase = "Bad Gateway",
                headers = corsHeaders(),
            )

        // Answers CORS OPTIONS preflight requests: the default 200 OK plus the allow headers is
        // all the browser checks.
        fun preflight(): RuntimeWebResponse =
            RuntimeWebResponse(
                mimeType = "text/plain",
                encoding = "utf-8",
                stream = ByteArrayInputStream(ByteArray(0)),
                headers = corsHeaders(),
            )

        // Allows any origin, header and the GET/POST/OPTIONS methods, and marks responses as
        // embeddable cross-origin so pages running cross-origin-isolated can still load them.
        fun corsHeaders(): Map<String, String> =
            mapOf(
                "Access-Control-Allow-Origin" to "*",
                "Access-Control-Allow-Methods" to "GET, POST, OPTIONS",
                "Access-Control-Allow-Headers" to "*",
                "Cross-Origin-Resource-Policy" to "cross-origin",
                "Permissions-Policy" to "cross-origin-isolated=(self)",
            )
    }
}
