/*
 * Stands in for the web hosts the app calls (none can be reached here): the catalog API and its
 * download, image and data-pack hosts, the legacy htdocs hosts, the J2ME archive host, the Scratch
 * hosts, Newgrounds, the runtime manifest host and the update feed. It serves them on this
 * machine over TLS, on 127.0.0.1:443, from the files of one folder (README, "Stand-ins"); the JVM's
 * hosts file (src/test/resources/catalog-hosts) sends their names here. The catalog API itself is
 * answered by CatalogApi.
 */
package webhosts

import io.pelnoria.swiff.data.repository.UPDATE_FEED_URL_PROPERTY
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.Socket
import java.net.URLConnection
import java.security.KeyStore
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentLinkedQueue
import javax.net.ssl.SSLSocketFactory
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockResponseBody
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import okio.BufferedSink
import okio.buffer
import okio.source

/**
 * Serves `https://HOST/PATH` from `dir/HOST/PATH` (a folder from its index.html; HEAD gives the
 * length and validators, Range gives 206, a missing file 404) and the catalog API from
 * `dir/games.json`. Made by [start]; [close] stops it.
 */
class LocalWebHosts private constructor(private val dir: File) : Closeable {
    /** Every request served, under the host the client asked for. */
    val requests = ConcurrentLinkedQueue<HttpUrl>()
    private val catalog = CatalogApi(dir)
    private val server = MockWebServer()

    private val dispatcher = object : Dispatcher() {
        // A fault (e.g. a broken games file) answers 500 rather than leaving the client waiting.
        override fun dispatch(request: RecordedRequest): MockResponse =
            runCatching { answer(request) }.getOrElse { MockResponse(code = 500, body = it.toString()) }
    }

    private fun answer(request: RecordedRequest): MockResponse {
        // The host the client asked for, as it named it (HTTP/2 :authority, else Host).
        val authority = request.headers[":authority"] ?: request.headers["Host"] ?: return MockResponse(code = 400)
        val url = request.url.newBuilder().host(authority.substringBefore(':')).build()
        requests += url
        val head = request.method == "HEAD"
        catalog.answer(url)?.let { reply ->
            val body = reply.body.toByteArray()
            val builder = MockResponse.Builder().code(reply.code).headers(reply.headers)
            return (if (head) builder.setHeader("Content-Length", body.size) else builder.body(Buffer().write(body))).build()
        }
        return staticFile(url, request.headers["Range"], head)
    }

    private fun staticFile(url: HttpUrl, range: String?, head: Boolean): MockResponse {
        val segments = url.pathSegments.filter { it.isNotEmpty() }
        if (segments.any { it == ".." || it == "." || '/' in it || '\\' in it }) return MockResponse(code = 404)
        var file = segments.fold(File(dir, url.host)) { folder, segment -> File(folder, segment) }
        if (file.isDirectory) file = File(file, "index.html")
        if (!file.isFile) return MockResponse(code = 404)

        val length = file.length()
        val validators = Headers.headersOf(
            "ETag", "\"${length.toString(16)}-${file.lastModified().toString(16)}\"",
            "Last-Modified", HttpDate.format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)),
            "Accept-Ranges", "bytes",
            "Content-Type", URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream",
        )
        var from = 0L
        var count = length
        var code = 200
        val builder = MockResponse.Builder().headers(validators)
        if (range != null) {
            // One range: bytes=FROM-TO, bytes=FROM- or bytes=-LAST.
            val match = Regex("bytes=(\\d*)-(\\d*)").matchEntire(range.trim())
            val start = match?.groupValues?.get(1).orEmpty()
            val end = match?.groupValues?.get(2).orEmpty()
            val first = when {
                start.isNotEmpty() -> start.toLong()
                end.isNotEmpty() -> maxOf(0L, length - end.toLong())
                else -> length
            }
            val last = if (start.isEmpty() || end.isEmpty()) length - 1 else minOf(end.toLong(), length - 1)
            if (match == null || first > last) {
                return MockResponse.Builder().code(416).setHeader("Content-Range", "bytes */$length").build()
            }
            from = first
            count = last - first + 1
            code = 206
            builder.setHeader("Content-Range", "bytes $first-$last/$length")
        }
        builder.code(code)
        if (head) return builder.setHeader("Content-Length", count).build()
        return builder.body(object : MockResponseBody {
            override val contentLength = count
            override fun writeTo(sink: BufferedSink) {
                file.source().buffer().use { source ->
                    source.skip(from)
                    sink.write(source, count)
                }
            }
        }).build()
    }

    override fun close() {
        server.close()
        listOf(
            "javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword",
            UPDATE_FEED_URL_PROPERTY,
        ).forEach(System::clearProperty)
    }

    companion object {
        /** The update feed, when the folder holds one: a release list on the project's host. */
        const val FeedPath = "code.example/swiff-dev/Swiff/releases/latest"

        private val HttpDate = DateTimeFormatter.RFC_1123_DATE_TIME

        /**
         * Serves [dir] until closed. A CA made now signs the hosts' certificate and is trusted
         * through javax.net.ssl.trustStore, so start this before the app builds its OkHttpClient.
         * When [dir] holds the update feed ([FeedPath]), swiff.updateFeedUrl points at it.
         */
        fun start(dir: File): LocalWebHosts {
            val hosts = LocalWebHosts(dir.absoluteFile)
            val ca = HeldCertificate.Builder().certificateAuthority(0).commonName("Swiff local web hosts CA").build()
            val trustStore = File.createTempFile("swiff-web-ca", ".p12").apply { deleteOnExit() }
            KeyStore.getInstance("PKCS12").apply {
                load(null, null)
                setCertificateEntry("swiff-web-ca", ca.certificate)
                trustStore.outputStream().use { store(it, "changeit".toCharArray()) }
            }
            System.setProperty("javax.net.ssl.trustStore", trustStore.absolutePath)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")

            val certificate = HeldCertificate.Builder()
                .commonName("Swiff local web hosts")
                .apply { hostNames(dir).forEach { addSubjectAlternativeName(it) } }
                .signedBy(ca)
                .build()
            hosts.server.useHttps(FirstUseSocketFactory { HandshakeCertificates.Builder().heldCertificate(certificate, ca.certificate).build().sslSocketFactory() })
            hosts.server.dispatcher = hosts.dispatcher
            hosts.server.start(InetAddress.getByName("127.0.0.1"), 443)

            if (File(dir, FeedPath).isFile) System.setProperty(UPDATE_FEED_URL_PROPERTY, "https://$FeedPath")
            return hosts
        }

        /** The names the JVM's hosts file sends to this machine, and the host folders of [dir]. */
        private fun hostNames(dir: File): Set<String> {
            val listed = System.getProperty("jdk.net.hosts.file")?.let(::File)?.takeIf { it.isFile }?.readLines().orEmpty()
                .map { it.substringBefore('#').trim().split(Regex("\\s+")) }
                .filter { it.size > 1 && InetAddress.getByName(it[0]).isLoopbackAddress }
                .flatMap { it.drop(1) }
            val folders = dir.listFiles { file -> file.isDirectory }.orEmpty().map { it.name }
            return (listed + folders).toSet()
        }
    }
}

/**
 * Makes the server's TLS sockets with a factory built at the first connection, so they come from
 * the TLS provider in use by then, the one the app's client uses (Robolectric puts Conscrypt first
 * when a test's environment is set up, which may come after [LocalWebHosts.start]).
 */
private class FirstUseSocketFactory(make: () -> SSLSocketFactory) : SSLSocketFactory() {
    private val factory by lazy(make)
    override fun getDefaultCipherSuites(): Array<String> = factory.defaultCipherSuites
    override fun getSupportedCipherSuites(): Array<String> = factory.supportedCipherSuites
    override fun createSocket(socket: Socket, host: String?, port: Int, autoClose: Boolean): Socket = factory.createSocket(socket, host, port, autoClose)
    override fun createSocket(host: String, port: Int): Socket = factory.createSocket(host, port)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket = factory.createSocket(host, port, localHost, localPort)
    override fun createSocket(host: InetAddress, port: Int): Socket = factory.createSocket(host, port)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket = factory.createSocket(address, port, localAddress, localPort)
}
