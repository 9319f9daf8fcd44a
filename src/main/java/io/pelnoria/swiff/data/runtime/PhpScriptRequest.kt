package io.pelnoria.swiff.data.runtime

/** Method, target, host, body and headers of one request to a PHP script. */
class PhpScriptRequest(
    val method: String,
    val queryString: String,
    val requestUri: String,
    val host: String,
    val body: ByteArray,
    val headers: Map<String, String>,
)
