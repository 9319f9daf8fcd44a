/*
 * Runs a PHP request on the installed engine and turns its CGI-style output into a response
 * object. run checks that the engine is ready and calls execute. parse then splits headers from
 * body with separatorIndex, treats Status, Content-Type and Location specially, and fills in
 * missing reason phrases through reasonFor.
 */
package io.pelnoria.swiff.data.runtime

import java.io.ByteArrayInputStream

/**
 * Hands script requests to the PHP engine held in [engine] and turns the engine's CGI-style
 * output (headers, blank line, body) into a [RuntimeWebResponse].
 */
object PhpRuntime {
    /**
     * Volatile so an engine installed or cleared on one thread is seen by run and available on
     * other threads.
     */
    @Volatile
    var engine: PhpEngine? = null

    private val scriptExtensions = setOf("php", "php3", "php4", "php5", "php7", "phtml")

    fun isScript(path: String): Boolean = path.lowercase() in scriptExtensions

    fun available(): Boolean = engine?.isReady == true

    /** Runs [request] on the engine; `null` when no engine is ready or execution fails. */
    fun run(request: PhpRequest): RuntimeWebResponse? {
        // The field is read once into a local, so the engine that passed the readiness check is
        // the one that executes the request.
        val activeEngine = engine?.takeIf { it.isReady } ?: return null
        // Any Throwable from the engine, errors included, gives null instead of a partial
        // response.
        val output = try {
            activeEngine.execute(request)
        } catch (error: Throwable) {
            return null
        }
        return parse(output)
    }

    fun parse(raw: ByteArray): RuntimeWebResponse {
        val separator = separatorIndex(raw)
        if (separator == null) {
            return RuntimeWebResponse(
                mimeType = "text/html",
                encoding = "utf-8",
                stream = ByteArrayInputStream(raw),
                headers = bodyHeaders(raw.size),
            )
        }
        // For "Status: 404\r\n\r\nhi" the separator is (11, 15), so the headers are bytes 0 to 10
        // and the body is "hi".
        val headerBytes = raw.copyOfRange(0, separator.first)
        val body = raw.copyOfRange(separator.second, raw.size)

        var statusCode = 200
        // WebResourceResponse refuses an empty reason phrase, and php-cgi sends no Status line for a 200.
        var statusText = "OK"
        var mimeType = "text/html"
        var encoding: String? = null
        val headers = linkedMapOf<String, String>()
        val headerText = String(headerBytes, Charsets.ISO_8859_1)
        for (line in headerText.split("\r\n", "\n")) {
            val colon = line.indexOf(':')
            if (colon <= 0) continue
            val name = line.substring(0, colon).trim()
            val value = line.substring(colon + 1).trim()
            when {
                name.equals("Status", ignoreCase = true) -> {
                    // "404 Not Found" gives 404 with that phrase, and a bare "404" falls back to
                    // reasonFor. A non-numeric code becomes 200.
                    statusCode = value.substringBefore(' ').toIntOrNull() ?: 200
                    statusText = value.substringAfter(' ', "").ifBlank { reasonFor(statusCode) }
                }
                name.equals("Content-Type", ignoreCase = true) -> {
                    mimeType = value.substringBefore(';').trim().ifBlank { "text/html" }
                    // "text/html; charset=UTF-8" gives mime text/html and encoding UTF-8. Without
                    // charset= the encoding stays null.
                    encoding = value.substringAfter("charset=", "").trim().ifEmpty { null }
                    headers[name] = value
                }
                else -> headers[name] = value
            }
        }
        // A Location header becomes a 302 Found redirect unless a non-200 status was sent.
        if (statusCode == 200 && headers.keys.any { it.equals("Location", ignoreCase = true) }) {
            statusCode = 302
            statusText = reasonFor(302)
        }
        return RuntimeWebResponse(
            mimeType = mimeType,
            encoding = encoding,
            stream = ByteArrayInputStream(body),
            statusCode = statusCode,
            reasonPhrase = statusText,
            headers = RuntimeWebResponse.corsHeaders() + headers + bodyHeaders(body.size),
        )
    }

    private fun bodyHeaders(bodySize: Int): Map<String, String> =
        mapOf("Content-Length" to bodySize.toString())

    private fun separatorIndex(data: ByteArray): Pair<Int, Int>? {
        // The first \n\n or \r\n\r\n gives (header end, body start). The bound on i keeps i+3
        // inside the array, and input shorter than two bytes yields null.
        for (i in 0 until data.size - 1) {
            if (data[i] == '\n'.code.toByte() && data[i + 1] == '\n'.code.toByte()) {
                return i to i + 2
            }
            if (i < data.size - 3 &&
                data[i] == '\r'.code.toByte() &&
                data[i + 1] == '\n'.code.toByte() &&
                data[i + 2] == '\r'.code.toByte() &&
                data[i + 3] == '\n'.code.toByte()
            ) {
                return i to i + 4
            }
        }
        return null
    }

    private fun reasonFor(code: Int): String = when (code) {
        200 -> "OK"
        302 -> "Found"
        304 -> "Not Modified"
        400 -> "Bad Request"
        403 -> "Forbidden"
        404 -> "Not Found"
        500 -> "Internal Server Error"
        else -> "Status $code"
    }
}
