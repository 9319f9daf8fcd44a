/*
 * Turns a stored game and its download record into a RuntimeLaunch that tells the player what to
 * load and how to proxy its requests. prepare first checks parseKahvibreakLaunch and sends J2ME
 * titles to prepareJ2me, which installs a converted MIDlet or reuses one and then writes its
 * screen, framerate and key settings. Other titles load a Newgrounds SWF override when an embed is
 * given, and otherwise the resolver's launch file, with a network override SWF as the fallback.
 * The proxy domain, scheme, path and page URL all come from the launch command. Newgrounds SWF and
 * HTML5 downloads share an overrides folder inside the game directory, with file names built from
 * the sanitized portal id.
 */
package io.pelnoria.swiff.data.runtime

import android.app.Application
import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.CustomGameEntity
import io.pelnoria.swiff.data.local.entity.DownloadStateEntity
import io.pelnoria.swiff.data.local.entity.GameDataEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.newgrounds.NewgroundsEmbed
import io.pelnoria.swiff.data.newgrounds.NewgroundsRepository
import io.pelnoria.swiff.data.remote.FlashpointApiClient
import io.pelnoria.swiff.data.remote.FlashpointContentUrls
import io.pelnoria.swiff.data.repository.GameStorageRepository
import io.pelnoria.swiff.domain.AdBlockRules
import io.pelnoria.swiff.domain.J2meScreenSize
import io.pelnoria.swiff.domain.explicitFramerate
import io.pelnoria.swiff.domain.j2meScreenSize
import io.pelnoria.swiff.domain.launchCommandTarget
import io.pelnoria.swiff.domain.parseKahvibreakLaunch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import ru.lorbetia.j2meloader.config.Config
import ru.lorbetia.j2meloader.config.MidletConfig
import ru.peldelin.j2me.installer.MidletInstaller
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * These are the lowercase extensions that launchFileName accepts for a launch target: SWF and
 * three Director formats.
 */
internal val reservedContentExtensions = setOf("swf", "dcr", "dir", "dxr")

/**
 * httpClient and apiClient are optional. Without them the SWF downloads return no file and the
 * HTML5 download throws.
 */
class RuntimeRepository(
    internal val context: Context,
    private val extractor: GamePackageExtractor = GamePackageExtractor(),
    private val resolver: LaunchCommandResolver = LaunchCommandResolver(),
    private val apiClient: FlashpointApiClient? = null,
    private val httpClient: OkHttpClient? = null,
    internal val newgroundsRepository: NewgroundsRepository? = null,
    internal val gameStorageRepository: GameStorageRepository,
) {
    // Each launch gets its own handler. This repository's shared httpClient and
    // newgroundsRepository are passed in, and the caller decides network access and filtering.
    fun proxyHandler(
        assets: AssetManager,
        launch: RuntimeLaunch,
        domain: String,
        allowNetwork: Boolean,
        onlyShowGameContent: Boolean = false,
        blockNavigation: Boolean = false,
        adBlockRules: AdBlockRules? = null,
    ): RuntimeProxyHandler = RuntimeProxyHandler(
        launch,
        assets,
        domain,
        httpClient,
        newgroundsRepository,
        onlyShowGameContent = onlyShowGameContent,
        blockNavigation = blockNavigation,
        allowNetwork = allowNetwork,
        adRules = adBlockRules,
    )

    // This runs on the IO dispatcher, and runCatching turns any exception into a failed Result.
    // When additional is present, its application path and launch command replace the base game's
    // values.
    suspend fun prepare(
        game: GameEntity,
        download: DownloadStateEntity,
        additional: AdditionalAppEntity? = null,
        gameData: GameDataEntity? = null,
        newgroundsEmbed: NewgroundsEmbed? = null,
        refreshNewgrounds: Boolean = false,
        j2meResolution: String = "auto",
        j2meFramerate: String = "auto",
        externalFileNames: List<String> = emptyList(),
    ): Result<RuntimeLaunch> = withContext(Dispatchers.IO) {
        runCatching {
            val applicationPath = additional?.applicationPath ?: game.applicationPath
            val launchCommand = additional?.launchCommand ?: game.launchCommand
            // Kahvibreak launch commands mark J2ME titles.
            if (parseKahvibreakLaunch(applicationPath, launchCommand) != null) {
                // The J2ME result is returned directly, which skips the SWF and proxy setup below.
                return@runCatching prepareJ2me(game, download, additional, j2meResolution, j2meFramerate)
            }
            val root = gameStorageRepository.contentRoot(game.id, download.localPath)
            // The download path counts as the game directory only when it is an existing
            // directory. Otherwise the directory is files/games/<gameId>; for example, a
            // non-directory path for game 42 gives filesDir/games/42.
            val gameDir = File(download.localPath).takeIf { it.isDirectory }
                ?: context.filesDir.resolve("games").resolve(download.gameId)
            // replacedHashes holds the hash of a Newgrounds SWF that this call replaced. It only
            // reaches resolveLaunchSwf as excludedHashes when no Newgrounds file came back.
            val (newgroundsSwf, replacedHashes) = if (newgroundsEmbed != null) {
                downloadNewgroundsSwf(gameDir, newgroundsEmbed.portalId, newgroundsEmbed.swfUrl, refreshNewgrounds)
            } else {
                null to emptySet()
            }
            val launchFile = newgroundsSwf
                ?: resolveLaunchSwf(game, gameDir, gameDir, refreshNewgrounds, replacedHashes)
            // The path is made relative to gameDir and uses forward slashes so it works as a URL
            // path. For example, gameDir/content/a.com/g.swf becomes "content/a.com/g.swf".
            val relativePath = launchFile.relativeTo(gameDir).path.replace('\\', '/')
            val domain = proxyDomainFor(launchCommand)

            // launchFile.sha256() reads the whole launch file every time prepare runs.
            RuntimeLaunch(
                game.id,
                game.title,
                gameDir.absolutePath,
                root,
                relativePath,
                launchFile.sha256(),
                game.id,
                externalFileNames,
                domain,
                proxySchemeFor(launchCommand),
                proxyPathFor(launchCommand, relativePath),
                pageUrlFor(launchCommand, domain),
                launchFileName(launchCommand).orEmpty(),
            )
        }
    }

    // A Newgrounds override counts as cached when there is a valid SWF, or any .html/.htm file in
    // the HTML5 folder. When contentRoot fails, root is null, which is not a SafContentRoot, so
    // the check falls back to plain files on disk.
    suspend fun hasCachedNewgroundsSwf(download: DownloadStateEntity?, portalId: String): Boolean {
        if (download == null) return false
        val root = runCatching {
            gameStorageRepository.contentRoot(download.gameId, download.localPath)
        }.getOrNull()
        // The id keeps only letters, digits, '-' and '_', so "12345" stays as it is. If nothing is
        // left, as with "!!!", the first 12 characters of the id's SHA-256 string are used
        // instead. The download methods derive the id the same way, so the file names match.
        val safeId = portalId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }
            .ifBlank { portalId.toByteArray().sha256().take(12) }
        if (root !is SafContentRoot) {
            val gameDir = File(download.localPath).takeIf { it.isDirectory }
                ?: context.filesDir.resolve("games").resolve(download.gameId)
            if (isValidSwf(gameDir.resolve("overrides").resolve("newgrounds-" + safeId + ".swf"))) return true
            return gameDir.resolve("overrides").resolve("newgrounds-$safeId-html5").walkTopDown().any { file ->
                file.isFile && (file.extension.equals("html", true) || file.extension.equals("htm", true))
            }
        }
        // From here on root is a SafContentRoot, so paths are resolved through it. The HTML5
        // folder is opened as a separate content root at <gameId>/overrides/newgrounds-<id>-html5.
        if (root.resolve("overrides/newgrounds-" + safeId + ".swf") != null) return true
        val html5Root = runCatching {
            gameStorageRepository.contentRoot(
                download.gameId,
                "${download.gameId}/overrides/newgrounds-$safeId-html5",
            )
        }.getOrNull()
        return html5Root?.files()?.any { it.extension == "html" || it.extension == "htm" } == true
    }

    // The package is downloaded into a staging folder and then swapped in. The old cache is kept
    // as ".previous" until the swap succeeds. The cache is reused only when overwrite is false,
    // the resolver finds an HTML entry and the package is current. The method returns the entry
    // file inside the target folder.
    internal fun downloadNewgroundsHtml(
        gameDir: File,
        portalId: String,
        embed: NewgroundsEmbed,
        overwrite: Boolean = false,
    ): File {
        val client = httpClient ?: error("HTML5 download is unavailable")
        val safeId = portalId.filter { it.isLetterOrDigit() || it == '-' || it == '_' }
            .ifBlank { portalId.toByteArray().sha256().take(12) }
        val overrides = gameDir.resolve("overrides")
        val target = overrides.resolve("newgrounds-$safeId-html5")
        val sourceFile = overrides.resolve("newgrounds-$safeId-html5.url")
        val cachedEntry = resolver.resolveHtml(target)
        if (!overwrite && cachedEntry != null && LocalContentRoot(target).hasCurrentHtml5Package()) {
            Log.d("Runtime", "Newgrounds HTML5 cache hit portal=$safeId")
            return cachedEntry
        }
        overrides.mkdirs()
        val staging = overrides.resolve("newgrounds-$safeId-html5.staging")
        // This removes any staging folder left by an interrupted earlier run before the new
        // download starts.
        staging.deleteRecursively()
        try {
            val entry = Html5PackageDownloader(client)
                .download(embed.launchUrl, staging, "https://www.newgrounds.com/portal/view/$portalId")
                .canonicalFile
            // The entry path is taken relative to the canonical staging folder. It is reapplied to
            // target once staging has been renamed.
            val entryPath = entry.relativeTo(staging.canonicalFile).path
            val previous = overrides.resolve("newgrounds-$safeId-html5.previous")
            previous.deleteRecursively()
            // The current cache is moved aside so the rename below can restore it if the install
            // fails.
            if (target.exists() && !target.renameTo(previous)) {
                throw IllegalStateException("Could not stage the previous HTML5 cache")
            }
            if (!staging.renameTo(target)) {
                // If the install fails, the previous cache is put back before the error is thrown.
                previous.renameTo(target)
                throw IllegalStateException("Could not install the HTML5 cache")
            }
            previous.deleteRecursively()
            // The embed's swfUrl is written beside the cache as the record of where this package
            // came from.
            sourceFile.writeText(embed.swfUrl)
            return target.resolve(entryPath)
        } finally {
            // This runs on both success and failure; after a successful rename, staging no longer
            // exists.
            staging.deleteRecursively()
        }
    }

    // The result pairs the SWF file (or null) with the hashes of the file it replaced. The direct
    // request is tried before the legacy one. If every attempt fails, the existing valid file is
    // returned.
    internal fun downloadNewgroundsSwf(
        gameDir: File,
        id: String,
        swfUrl: String,
        overwrite: Boolean = false,
    ): Pair<File?, Set<String>> {
        val client = httpClient ?: return null to emptySet()
        val api = apiClient ?: return null to emptySet()
        val overrides = File(gameDir, "overrides")
        val safeId = id.filter { it.isLetterOrDigit() || it == '-' || it == '_' }
            .ifBlank { id.toByteArray().sha256().take(12) }
        val out = File(overrides, "newgrounds-" + safeId + ".swf")
        val sourceFile = File(overrides, "newgrounds-$safeId.url")
        // A valid cached SWF is kept unless overwrite is set and the recorded URL differs. So a
        // manual update with the same swfUrl still uses the cache.
        if (isValidSwf(out) && (!overwrite || readTextOrBlank(sourceFile) == swfUrl)) {
            Log.d("Runtime", "Newgrounds SWF cache hit portal=$safeId bytes=${out.length()}")
            return out to emptySet()
        }
        // Hash of the SWF being replaced, so callers can tell whether an update changed it.
        val previousHashes = out.takeIf { isValidSwf(it) }?.let { setOf(it.sha256()) }.orEmpty()
        val candidates = listOfNotNull(api.directFileRequest(swfUrl), api.legacyContentRequest(swfUrl))
        // If no request can be built, the current valid cache (or null) is kept.
        if (candidates.isEmpty()) return out.takeIf { isValidSwf(it) } to previousHashes
        Log.d("Runtime", "Newgrounds SWF ${if (overwrite) "manual update" else "initial download"} portal=$safeId")
        overrides.mkdirs()
        // Data goes to a temporary file first. A failed response or a non-SWF body therefore never
        // overwrites a valid cached SWF.
        val temp = File(overrides, "newgrounds-$safeId.tmp")
        for (request in candidates) {
            val downloaded = runCatching {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@use null
                    response.body.byteStream().use { input -> FileOutputStream(temp).use { input.copyTo(it) } }
                    if (!isValidSwf(temp)) return@use null
                    // File.renameTo does not reliably replace an existing target, so the old SWF
                    // is deleted first.
                    out.delete()
                    check(temp.renameTo(out)) { "Could not replace cached Newgrounds SWF" }
                    sourceFile.writeText(swfUrl)
                    out
                }
            }.onFailure {
                Log.w("Runtime", "Could not update Newgrounds SWF, falling back to cached content: ${it.message}", it)
                temp.delete()
            }.getOrNull()
            if (downloaded != null) {
                Log.d("Runtime", "Newgrounds SWF cached portal=$safeId bytes=${downloaded.length()}")
                return downloaded to previousHashes
            }
            temp.delete()
        }
        return out.takeIf { isValidSwf(it) } to previousHashes
    }

    // This returns the lowercase host of the launch URL, or a blank string when
    // FlashpointContentUrls cannot parse it.
    internal fun proxyDomainFor(launchCommand: String): String =
        (FlashpointContentUrls.launchUrl(launchCommand)?.host ?: "").lowercase()

    // The scheme defaults to https when the launch command is not a parseable URL.
    internal fun proxySchemeFor(launchCommand: String): String =
        FlashpointContentUrls.launchUrl(launchCommand)?.scheme?.lowercase() ?: "https"

    internal fun proxyPathFor(launchCommand: String, fallbackPath: String): String {
        val path = (FlashpointContentUrls.launchUrl(launchCommand)?.encodedPath ?: "").trimStart('/')
        return (if (path.isBlank()) fallbackPath.removePrefix("content/") else path)
            .replace('\\', '/')
            .trimStart('/')
    }

    // A launch command with a parseable host is used as the page URL; otherwise the URL is the
    // domain's root.
    private fun pageUrlFor(launchCommand: String, domain: String): String {
        val url = launchCommand.trim()
        if (proxyDomainFor(url).isNotBlank()) return url
        return "https://$domain/"
    }

    // Downloads the launch command's file. The legacy archive request comes first unless direct is
    // set. The cache name is the SHA-256 of "archive:<path>" or "direct:<path>" plus the path's
    // extension. Only a valid .swf file is returned; any other download is deleted.
    private fun downloadOverrideSwf(gameDir: File, path: String, direct: Boolean = false): File? {
        val client = httpClient ?: return null
        val api = apiClient ?: return null
        val directRequest = api.directFileRequest(path)
        val legacyRequest = api.legacyContentRequest(path)
        val candidates = if (direct) {
            listOfNotNull(directRequest, legacyRequest)
        } else {
            listOfNotNull(legacyRequest, directRequest)
        }
        if (candidates.isEmpty()) return null
        // The extension ends at any query and must be 2 to 5 characters long. For example,
        // "x/game.swf?v=2" gives "swf", and an overlong extension gives "".
        val extension = path.substringAfterLast('.', "").substringBefore('?')
            .takeIf { it.length in 2..5 }.orEmpty()
        val cacheId = "${if (direct) "direct" else "archive"}:$path"
        val out = File(File(gameDir, "overrides"), "${cacheId.toByteArray().sha256()}.$extension")
        // A SWF already cached under the same key is reused without a network call.
        if (out.isFile && out.extension.equals("swf", true) && isValidSwf(out)) return out
        out.parentFile?.mkdirs()
        for (request in candidates) {
            val downloaded = runCatching {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@use null
                    out.parentFile?.mkdirs()
                    // The body is written straight into the cache file, so a failed check or an
                    // exception deletes that file.
                    response.body.byteStream().use { input -> FileOutputStream(out).use { input.copyTo(it) } }
                    if (out.extension.equals("swf", true) && isValidSwf(out)) out else null
                }
            }.onFailure {
                Log.w("Runtime", "Could not download override SWF, falling back to installed content: ${it.message}", it)
                out.delete()
            }.getOrNull()
            if (downloaded != null) return downloaded
            out.delete()
        }
        return null
    }

    private fun launchFileName(launchCommand: String): String? {
        val fileName = launchCommandTarget(launchCommand)
            .replace('\\', '/')
            .substringBefore('#')
            .substringBefore('?')
            .substringAfterLast('/')
            .lowercase()
        return fileName.takeIf { it.substringAfterLast('.', "") in reservedContentExtensions }
    }

    // The resolver is tried first. On any failure a network override SWF is tried, and if that
    // also gives null, the resolver's original error is rethrown.
    private fun resolveLaunchSwf(
        game: GameEntity,
        gameDir: File,
        contentDir: File,
        refresh: Boolean,
        excludedHashes: Set<String> = emptySet(),
    ): File = runCatching {
        resolver.resolve(game, gameDir, contentDir, refresh, excludedHashes)
    }.getOrElse { error ->
        downloadOverrideSwf(gameDir, game.launchCommand) ?: throw error
    }

    // A file passes when it is at least 8 bytes long and starts with FWS, CWS or ZWS, the
    // uncompressed, zlib and LZMA SWF signatures. Read errors count as invalid.
    internal fun isValidSwf(file: File): Boolean {
        if (!file.isFile || file.length() < 8L) return false
        return runCatching {
            FileInputStream(file).use { input ->
                val header = ByteArray(3)
                input.read(header) == 3 && (
                    header.contentEquals("FWS".toByteArray()) ||
                        header.contentEquals("CWS".toByteArray()) ||
                        header.contentEquals("ZWS".toByteArray())
                    )
            }
        }.getOrDefault(false)
    }

    // A missing or unreadable file gives "".
    internal fun readTextOrBlank(file: File): String =
        runCatching { if (file.isFile) file.readText() else "" }.getOrDefault("")

    // A marker file remembers the converted MIDlet directory, so the JAR is copied and installed
    // only when that directory is gone. The MIDlet config is rewritten on every launch so that
    // resolution and framerate changes take effect.
    private suspend fun prepareJ2me(
        game: GameEntity,
        download: DownloadStateEntity,
        additional: AdditionalAppEntity?,
        resolution: String,
        framerate: String,
    ): RuntimeLaunch {
        val applicationPath = additional?.applicationPath ?: game.applicationPath
        val launchCommand = additional?.launchCommand ?: game.launchCommand
        val launch = parseKahvibreakLaunch(applicationPath, launchCommand)
            ?: error("This J2ME game has no playable launch command")
        val root = gameStorageRepository.contentRoot(game.id, download.localPath)
        val entry = resolver.resolveApplicationFile(launch.fileName, root)
            ?: error("The J2ME application is missing")
        // Remembers which converted application directory belongs to this game.
        val marker = context.filesDir.resolve("").resolve("apps").resolve("${game.id}-${launch.fileName}")
        val installed = readTextOrBlank(marker).ifBlank { null }?.let { File(Config.getAppDir(), it) }
        // The JAR is installed again when the marker is missing or blank, or when its directory no
        // longer exists.
        val appDir = if (installed == null || !installed.isDirectory) {
            val staging = context.filesDir.resolve("").resolve("staging")
            staging.mkdirs()
            val jar = staging.resolve(launch.fileName)
            entry.open().use { input -> FileOutputStream(jar).use { input.copyTo(it) } }
            val application = context.applicationContext as Application
            // An existing installation of the same JAR is adopted before a new install is run.
            var dir = MidletInstaller.installedDir(application, jar)
            if (dir != null) {
                Log.d("Runtime", "Adopting existing J2ME installation ${dir.name}")
            } else {
                dir = MidletInstaller.install(application, jar)
            }
            // The staged JAR copy is only needed for installing, so it is removed afterwards.
            jar.delete()
            marker.parentFile?.mkdirs()
            marker.writeText(dir.name)
            dir
        } else {
            Log.d("Runtime", "Reusing converted J2ME application ${installed.name}")
            installed
        }
        val metrics = context.resources.displayMetrics
        // The size is worked out from the chosen resolution, the display's pixel size and the size
        // declared in the launch command.
        val size = j2meScreenSize(
            resolution,
            metrics.widthPixels,
            metrics.heightPixels,
            J2meScreenSize(launch.width, launch.height),
        )
        // fps is written as 0 when explicitFramerate returns null.
        val fps = explicitFramerate(framerate) ?: 0
        MidletConfig.write(appDir.name, size.width, size.height, fps, keyLayoutOf(launch.keyLayout))
        // The entry is opened a second time to hash the application file.
        val sha256 = entry.open().sha256()
        Log.d(
            "Runtime",
            "Prepared J2ME ${game.id} dir=${appDir.name} size=${size.width}" + "x" + "${size.height}" +
                " resolution=$resolution framerate=$framerate fps=$fps layout=${launch.keyLayout}",
        )
        // A J2ME launch points at the app directory and uses j2meSaveNamespace. It carries no
        // proxy or page URLs, only blank values.
        return RuntimeLaunch(
            game.id,
            game.title,
            appDir.absolutePath,
            root,
            entry.relativePath,
            sha256,
            j2meSaveNamespace(game.id),
            emptyList(),
            "",
            "",
            "",
            "",
            "",
            contentType = RuntimeContentType.J2ME,
        )
    }

    // Known layout names map to codes 1 to 3; for example, "siemenspad98" gives 2. A blank or
    // unknown name gives 0.
    private fun keyLayoutOf(layout: String): Int = when (layout) {
        "nokia" -> 1
        "siemenspad", "siemenspad98" -> 2
        "motopad", "motopad2" -> 3
        else -> 0
    }
}
