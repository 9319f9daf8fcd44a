package io.pelnoria.swiff.data.runtime

import android.content.Context
import android.util.Log
import io.pelnoria.swiff.data.NativeLibraries
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit

/**
 * Executa o binário CGI do PHP para cada requisição.
 *
 * A saída completa (cabeçalhos + corpo) sai pelo stdout e o stderr é drenado em
 * uma thread própria para nunca bloquear o processo.
 */
class PhpCgiEngine(context: Context) : PhpEngine {

    private val appContext = context.applicationContext
    private val configDir = File(appContext.filesDir, "php").apply { mkdirs() }

    private val binary: File
        get() = NativeLibraries.file(appContext, BINARY)

    override val isReady: Boolean
        get() = binary.isFile && binary.canExecute()

    @Throws(IOException::class, InterruptedException::class)
    override fun execute(request: PhpRequest): ByteArray {
        // The script runs from its own folder, so its relative includes resolve there. A bare name
        // with no parent falls back to the config folder.
        val process = ProcessBuilder(binary.path)
            .directory(File(request.scriptPath).parentFile ?: configDir)
            .redirectErrorStream(false)
            .apply {
                // Nothing from the app's environment reaches the script. It sees only the CGI
                // variables plus the three set here.
                environment().clear()
                environment().putAll(request.environment())
                // PHPRC names the folder that holds php.ini, not the file itself.
                environment()["PHPRC"] = ensureConfig().path
                environment()["TMPDIR"] = appContext.cacheDir.path
                environment()["HOME"] = configDir.path
            }
            .start()

        try {
            // Envia o corpo e fecha a entrada para o script saber que acabou.
            Thread {
                runCatching {
                    process.outputStream.use { output ->
                        if (request.body.isNotEmpty()) output.write(request.body)
                    }
                }
            }.apply { isDaemon = true; start() }

            val stderrDrainer = Thread {
                runCatching {
                    process.errorStream.bufferedReader().forEachLine { line ->
                        if (line.isNotBlank()) Log.w("Runtime", "PHP: ${line.take(400)}")
                    }
                }
            }.apply { isDaemon = true; start() }

            // Um script PHP não pode travar o servidor para sempre: passado o
            // limite, o processo é derrubado e o leitor bloqueado é liberado.
            val watchdog = Thread {
                runCatching {
                    // The interrupt after stdout is read ends this wait early, and runCatching
                    // absorbs it.
                    if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                        Log.w("Runtime", "PHP: script timed out, terminating")
                        process.destroyForcibly()
                    }
                }
            }.apply { isDaemon = true; start() }

            // This blocks until the script closes stdout or the watchdog kills it.
            val stdout = process.inputStream.use(InputStream::readBytes)
            watchdog.interrupt() // script concluiu a tempo
            // The wait is bounded, so a stderr that never closes cannot hold up the response.
            stderrDrainer.join(500)
            return stdout
        } finally {
            // Runs on every path, so an exception while writing or reading leaves no process
            // behind.
            process.destroy()
        }
    }

    private fun ensureConfig(): File {
        val ini = File(configDir, "php.ini")
        // The file is written only when absent. Changes to this list reach existing installs only
        // after php.ini is deleted.
        if (!ini.isFile) {
            val sessions = File(configDir, "sessions").apply { mkdirs() }
            ini.writeText(
                listOf(
                    "display_errors = Off",
                    "log_errors = On",
                    "error_reporting = E_ALL & ~E_NOTICE & ~E_DEPRECATED & ~E_STRICT",
                    "cgi.force_redirect = 0",
                    "cgi.fix_pathinfo = 1",
                    "max_execution_time = 15",
                    "memory_limit = 64M",
                    "default_charset = \"\"",
                    "session.save_path = \"${sessions.path}\"",
                    "sys_temp_dir = \"${appContext.cacheDir.path}\"",
                    "upload_tmp_dir = \"${appContext.cacheDir.path}\"",
                    "date.timezone = UTC",
                    // Desliga os stream wrappers de URL; arquivos locais continuam acessíveis.
                    "allow_url_fopen = Off",
                ).joinToString("\n", postfix = "\n"),
            )
        }
        return configDir
    }

    companion object {
        private const val BINARY = "libphpcgi.so"
        /**
         * This is an outer bound above the ini's max_execution_time of 15.
         */
        private const val TIMEOUT_SECONDS = 20L
    }
}
