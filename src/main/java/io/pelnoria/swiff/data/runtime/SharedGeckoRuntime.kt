/*
 * Lazily builds one GeckoView runtime for the process under the object's lock, with a generated
 * config file that sends HTTP, SSL and FTP traffic through a proxy on 127.0.0.1. The proxy port
 * comes from the caller, or from the shared runtime server, which starts that server as a side
 * effect. Stored site security state under the mozilla files directory is deleted before the
 * runtime is created. clearHost reuses the same runtime and turns the storage controller's
 * callback result into a suspending call.
 */
package io.pelnoria.swiff.data.runtime

import android.content.Context
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.mozilla.geckoview.GeckoRuntime
import org.mozilla.geckoview.GeckoRuntimeSettings

object SharedGeckoRuntime {

    private var runtime: GeckoRuntime? = null

    /**
     * proxyPort only matters on the first call that creates the runtime; later calls return the
     * cached instance and ignore it, so get(ctx, 8080) followed by get(ctx, 9090) both use port
     * 8080.
     */
    fun get(context: Context, proxyPort: Int = 0): GeckoRuntime {
        synchronized(this) {
            var current = runtime
            if (current == null) {
                // Without an explicit port, route traffic through the shared runtime server.
                val port = if (proxyPort > 0) proxyPort
                    else SharedRuntimeServer.get(context).baseUrl.substringAfterLast(':').toInt()
                // When no positive port is given, the port is the text after the last colon of the
                // server's base URL, so a URL ending in ":8443" gives 8443; anything non-numeric
                // there makes toInt throw. The file is rewritten before each creation so that
                // configFilePath reads the current port.
                val geckoConfig = File(context.cacheDir, "gecko-runtime-proxy.yaml").apply {
                    writeText(
                        """
                    prefs:
                      network.proxy.type: 1
                      network.proxy.http: "127.0.0.1"
                      network.proxy.http_port: $port
                      network.proxy.ssl: "127.0.0.1"
                      network.proxy.ssl_port: $port
                      network.proxy.ftp: "127.0.0.1"
                      network.proxy.ftp_port: $port
                      network.proxy.share_proxy_settings: true
                      network.proxy.no_proxies_on: "detectportal.firefox.com, firefox.settings.services.mozilla.com, firefox-settings-attachments.cdn.mozilla.net, content-signature-2.cdn.mozilla.net, safebrowsing.googleapis.com"
                      network.proxy.allow_hijacking_localhost: true
                      network.proxy.failover_direct: false
                      network.proxy.proxy_over_tls: false
                      network.stricttransportsecurity.preloadlist: false
                      dom.security.https_first: false
                      dom.max_script_run_time: 0
                      media.autoplay.default: 0
                      media.autoplay.blocking_policy: 0
                    """.trimIndent(),
                    )
                }
                // Drop stored site security (HSTS) state from earlier sessions.
                context.filesDir
                    .resolve("mozilla")
                    .walkTopDown()
                    .filter { it.isFile && it.name == "SiteSecurityServiceState.bin" }
                    .forEach(File::delete)
                // The runtime is built from the application context, so the cached instance does
                // not keep the caller's context.
                current = GeckoRuntime.create(
                    context.applicationContext,
                    GeckoRuntimeSettings.Builder()
                        .javaScriptEnabled(true)
                        .consoleOutput(false)
                        .allowInsecureConnections(GeckoRuntimeSettings.ALLOW_ALL)
                        .configFilePath(geckoConfig.absolutePath)
                        .build(),
                )
                runtime = current
            }
            return current
        }
    }

    /**
     * Suspends until GeckoView reports the clear as done or failed. Each branch resumes only while
     * the continuation is still active. A null error becomes an IllegalStateException.
     */
    suspend fun clearHost(context: Context, host: String) {
        suspendCancellableCoroutine<Unit> { continuation ->
            get(context).storageController.clearDataFromHost(
                host,
                471L,
            ).accept(
                {
                    if (continuation.isActive) continuation.resume(Unit)
                },
                { error ->
                    if (continuation.isActive) {
                        continuation.resumeWithException(
                            error ?: IllegalStateException("GeckoView could not clear site data"),
                        )
                    }
                },
            )
        }
    }
}
