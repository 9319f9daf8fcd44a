/*
 * Turns one request's script location, HTTP fields, body and headers into the CGI/1.1 environment
 * that PhpCgiEngine hands to the PHP binary: fixed server variables first, then headers, then
 * CONTENT_LENGTH.
 */
package io.pelnoria.swiff.data.runtime

class PhpRequest(
    val scriptPath: String,
    val scriptName: String,
    val documentRoot: String,
    val method: String,
    val queryString: String,
    val requestUri: String,
    val host: String,
    val body: ByteArray,
    val headers: Map<String, String>,
) {

    /** Monta o ambiente CGI/1.1; cabeçalhos viram HTTP_*, PROXY é descartado e CONTENT_LENGTH vem do corpo. */
    fun environment(): Map<String, String> = buildMap {
        put("GATEWAY_INTERFACE", "CGI/1.1")
        put("SERVER_PROTOCOL", "HTTP/1.1")
        put("SERVER_SOFTWARE", "Swiff")
        put("REDIRECT_STATUS", "1")
        put("SCRIPT_FILENAME", scriptPath)
        put("PATH_TRANSLATED", scriptPath)
        put("SCRIPT_NAME", scriptName)
        put("DOCUMENT_ROOT", documentRoot)
        put("REQUEST_METHOD", method.uppercase())
        put("QUERY_STRING", queryString)
        put("REQUEST_URI", requestUri)
        put("SERVER_NAME", host)
        put("HTTP_HOST", host)
        put("REMOTE_ADDR", "127.0.0.1")
        // Header names are trimmed, uppercased and dashed to underscores, so "X-Foo" becomes
        // HTTP_X_FOO; a client "Host" header overwrites the HTTP_HOST put above, and later
        // duplicates replace earlier ones.
        headers.forEach { (name, value) ->
            val key = name.trim().uppercase().replace('-', '_')
            when (key) {
                "CONTENT_TYPE" -> put("CONTENT_TYPE", value)
                "CONTENT_LENGTH" -> Unit
                "", "PROXY" -> Unit
                else -> put("HTTP_$key", value)
            }
        }
        // Set after the loop from the real byte count, so an empty body gives "0" regardless of
        // any client Content-Length.
        put("CONTENT_LENGTH", body.size.toString())
    }
}
