/*
 * Streams this process's own logcat output into a timestamped text file in a user-chosen document
 * tree, and can record a WebView trace into the same folder. start succeeds at most once per
 * process: it launches logcat filtered by pid and level, then a daemon thread writes a device
 * header followed by each sanitized line. For non-basic levels on API 28 and later, start also
 * stores the folder as the trace target. startWebViewTrace and finishWebViewTrace must run in that
 * order after start, and they share the trace fields under a lock on this object.
 */
package io.pelnoria.swiff.data.logging

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.StatFs
import android.util.Log
import android.webkit.TracingConfig
import android.webkit.TracingController
import androidx.documentfile.provider.DocumentFile
import io.pelnoria.swiff.data.runtime.WebViewSupport
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import android.app.ActivityManager

object AppLogSession {
    /**
     * Never reset, so a second start call returns immediately even if the first one stopped early.
     */
    private val started = AtomicBoolean(false)
    private var webViewTraceTarget: Pair<Context, DocumentFile>? = null
    /**
     * Together with webViewTraceFinished, this allows at most one trace per session; once finished
     * is set, startWebViewTrace always returns early.
     */
    private var webViewTraceStarted = false
    private var webViewTraceFinished = false

    fun start(context: Context, folderUri: String, level: AppLogLevel) {
        // Blank uris are rejected before the flag is checked, so a blank call does not use up the
        // single start.
        if (folderUri.isBlank() || !started.compareAndSet(false, true)) return
        val resolver = context.contentResolver
        val folder = DocumentFile.fromTreeUri(context, Uri.parse(folderUri)) ?: return
        val timestamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        val file = folder.createFile("text/plain", "session-$timestamp.log") ?: return
        // "wa" opens the file in append mode.
        val output = resolver.openOutputStream(file.uri, "wa") ?: return
        val process = runCatching {
            // --pid keeps only this process's lines, and "*:X" sets the minimum priority for every
            // tag; for example, DETAILED gives "*:D".
            ProcessBuilder(
                "logcat",
                "--pid=${android.os.Process.myPid()}",
                "-v", "threadtime",
                "*:${level.logcatPriority}",
            )
                .redirectErrorStream(true)
                .start()
        }.getOrElse {
            // No writer thread will own the stream here, so it is closed now.
            output.close()
            return
        }
        // Higher levels also allow a WebView trace to be written into the same folder.
        if (level != AppLogLevel.BASIC && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Written under the same lock that the trace methods use when they read it.
            synchronized(this) { webViewTraceTarget = context.applicationContext to folder }
        }
        // The thread runs until logcat's stream ends, and `use` closes both streams. It is a
        // daemon, so it never keeps the process alive.
        Thread({
            output.use { file ->
                BufferedWriter(OutputStreamWriter(file), 8192).use { out ->
                    out.appendLine(deviceHeader(context, level))
                    // Flushing here puts the header in the file before the first logcat line.
                    out.flush()
                    BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8), 8192).use { input -> copy(input, out) }
                }
            }
        }, "app-log-session").apply { isDaemon = true }.start()
    }

    fun startWebViewTrace() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        synchronized(this) {
            // Returns when there is no target (BASIC level, old API, or start not called) or when
            // a trace was already attempted.
            if (webViewTraceTarget == null || webViewTraceStarted || webViewTraceFinished) return
            val controller = TracingController.getInstance()
            // Finished is set here so a busy controller is not retried later.
            if (controller.isTracing) {
                webViewTraceFinished = true
                Log.w("Chromium", "WebView trace unavailable because another trace is active")
                return
            }
            runCatching {
                val config = TracingConfig.Builder()
                    .addCategories(TracingConfig.CATEGORIES_INPUT_LATENCY, TracingConfig.CATEGORIES_RENDERING)
                    .setTracingMode(TracingConfig.RECORD_CONTINUOUSLY)
                    .build()
                // Continuous mode records into a ring buffer until stop is called.
                controller.start(config)
            }.onSuccess {
                webViewTraceStarted = true
                Log.i("Chromium", "WebView trace started")
            }.onFailure {
                webViewTraceFinished = true
                Log.w("Chromium", "WebView trace could not start: ${it.message.orEmpty()}")
            }
        }
    }

    fun finishWebViewTrace(reason: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        synchronized(this) {
            // Runs only after startWebViewTrace has succeeded.
            if (!webViewTraceStarted) return
            val (context, folder) = webViewTraceTarget ?: return
            val timestamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
            val fileName = "webview-trace-$timestamp.json"
            val file = folder.createFile("application/json", fileName) ?: return
            // The empty file is deleted when no stream can be opened for it.
            val output = context.contentResolver.openOutputStream(file.uri, "w") ?: run {
                file.delete()
                return
            }
            // The flags change before stop, so a repeat call returns early even if stop throws.
            webViewTraceStarted = false
            webViewTraceFinished = true
            // On success the controller writes and closes the stream itself.
            runCatching { TracingController.getInstance().stop(output, Runnable::run) }
                .onSuccess { saved ->
                    if (saved) {
                        Log.i("Chromium", "WebView trace saving file=$fileName reason=$reason")
                    } else {
                        // false means no trace was running, so the empty file is removed.
                        output.close()
                        file.delete()
                        Log.w("Chromium", "WebView trace was not active reason=$reason")
                    }
                }
                .onFailure {
                    // When stop throws, the stream is closed but the partly written file is kept.
                    output.close()
                    Log.w("Chromium", "WebView trace could not be saved reason=$reason error=${it.message.orEmpty()}")
                }
        }
    }

    private fun copy(input: BufferedReader, output: BufferedWriter) {
        while (true) {
            // readLine returns null once logcat's output ends, which ends the copy.
            val line = input.readLine() ?: break
            output.appendLine(sanitize(line))
            // Each line is flushed so the file holds everything up to the last line read.
            output.flush()
        }
    }

    // Masks URLs and credential-like key=value pairs before they reach the log file.
    private fun sanitize(line: String): String = line
        .replace(Regex("https?://\\S+"), "[url]")
        .replace(Regex("""(?i)(token|password|passwd|secret|cookie)=\S+"""), "$1=[redacted]")

    @Suppress("DEPRECATION")
    private fun deviceHeader(context: Context, level: AppLogLevel): String {
        val memory = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memory)
        // Storage figures describe the volume holding the app's internal files, not the log
        // folder.
        val stat = StatFs(context.filesDir.path)
        // SOC fields exist from API 31; blank ones are dropped, and older devices report
        // Build.HARDWARE instead.
        val processor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(Build.SOC_MANUFACTURER, Build.SOC_MODEL).filter(String::isNotBlank).joinToString(" ")
        } else {
            Build.HARDWARE
        }
        return buildString {
            appendLine("Session information")
            appendLine("App: 1.4.1F (24)")
            appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
            appendLine("Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            appendLine("Processor: $processor, ${Runtime.getRuntime().availableProcessors()} cores")
            appendLine("ABIs: ${Build.SUPPORTED_ABIS.joinToString()}")
            appendLine("Memory: ${memory.availMem.bytes()} available / ${memory.totalMem.bytes()} total")
            appendLine("Storage: ${stat.availableBytes.bytes()} available / ${stat.totalBytes.bytes()} total")
            val webView = WebViewSupport.packageVersion(context).ifBlank { "unavailable" }
            appendLine("WebView: $webView")
            appendLine("Log level: ${level.id}")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // pid 0 covers every process of the package, and at most three exit records are
                // listed.
                activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 3)
                    .forEach { exit ->
                        appendLine("Previous exit: time=${exit.timestamp} process=${exit.processName} reason=${exit.reason} status=${exit.status} importance=${exit.importance} pss=${exit.pss} rss=${exit.rss}")
                    }
            }
            // No newline follows the separator here because the caller's appendLine adds one.
            append("---")
        }
    }

    /**
     * Converts bytes to binary gigabytes with two decimals, for example 3221225472 becomes "3.00
     * GiB".
     */
    private fun Long.bytes(): String = String.format(Locale.US, "%.2f GiB", toDouble() / (1024.0 * 1024.0 * 1024.0))
}
