/*
 * Installs, checks and removes a runtime rootfs, the legacy-web components and a standalone
 * projector, using paths supplied by WinePaths and the projector helpers. Component archives,
 * downloaded or imported, go through installComponentArchive. It extracts a filtered subset into a
 * .installing sibling, verifies the key executables, swaps the result in through a .previous
 * backup and writes a .sha256 marker that runtimeInfo later compares with the manifest.
 * installLatest swaps the rootfs the same way and restores the old tree and version files if a
 * later step fails. restoreInterruptedInstall undoes a swap cut short between its two renames.
 */
package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.domain.shockwaveProjectorIds
import io.pelnoria.swiff.linux.FlashpointNavigator
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import com.caltania.core.FileUtils
import io.pelnoria.swiff.domain.DeviceArchitecture
import io.pelnoria.swiff.domain.flashPlayerPackFiles
import io.pelnoria.swiff.linux.FlashPlayerSource
import io.pelnoria.swiff.linux.FlashProjector
import io.pelnoria.swiff.linux.LegacyWebComponent
import io.pelnoria.swiff.linux.LegacyWebSource
import io.pelnoria.swiff.linux.LinuxRuntimeSource
import io.pelnoria.swiff.linux.RuntimeManifest
import io.pelnoria.swiff.linux.ShockwaveProjector
import io.pelnoria.swiff.linux.wine.WinePaths
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.nio.file.Files
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorInputStream

private const val TAG = "Linux"
const val COMPONENT_FILE_EXTENSION = "zip"
const val PROJECTOR_FILE_EXTENSION = "exe"

/**
 * Accepts only entries under BrowserPlugins/UnityWebPlayer/Unity3d<version>/ for a version listed
 * in FlashpointNavigator.UNITY_VERSIONS, and excludes UnityBugReporter.exe at the top of that
 * directory. With a listed version v, BrowserPlugins/UnityWebPlayer/Unity3dv/x.dll gives true and
 * BrowserPlugins/UnityWebPlayer/Unity3dv/UnityBugReporter.exe gives false. A name outside the
 * prefix gives false because removePrefix leaves it unchanged and takeIf yields null.
 */
fun unityPluginEntry(name: String): Boolean {
    val path = name.removePrefix("BrowserPlugins/UnityWebPlayer/").takeIf { it != name } ?: return false
    // The trailing slash keeps a version from matching a longer directory name that merely begins
    // with it.
    val version = FlashpointNavigator.UNITY_VERSIONS.firstOrNull { path.startsWith("Unity3d$it/") } ?: return false
    return path.removePrefix("Unity3d$version/") != "UnityBugReporter.exe"
}

/**
 * True for a name starting with the BrowserPlugins/Shockwave/Adobe/Director prefix, which has no
 * trailing slash, or for a name under Shockwave/<id>/ where id is in shockwaveProjectorIds.
 * Comparing with true turns the null from any other name into false.
 */
fun shockwavePlayerEntry(name: String): Boolean =
    name.startsWith("BrowserPlugins/Shockwave/Adobe/Director") ||
        name.removePrefix("Shockwave/").takeIf { it != name }
            ?.let { shockwaveProjectorIds.any { id -> it.startsWith("$id/") } } == true

/**
 * Installs or removes the Wine runtime, Flash Player and the Flashpoint support packs.
 */
class LinuxRuntimeRepository(
    private val context: Context,
    internal val httpClient: OkHttpClient,
) {
    /**
     * These paths are getters, so each access asks WinePaths again rather than reusing a cached
     * File.
     */
    private val home get() = WinePaths.home(context)
    private val rootfs get() = WinePaths.rootfs(context)

    /**
     * Holds the release version written by installLatest. runtimeInfo reads it trimmed, and it is
     * deleted whenever the rootfs is discarded or deleted.
     */
    private val versionFile get() = File(home, "rootfs.version")

    /**
     * Holds the sha256 of the installed rootfs release, and is kept, deleted and restored together
     * with versionFile.
     */
    private val sha256File get() = File(home, "rootfs.sha256")

    /**
     * Backup of the live rootfs during the installLatest swap. If it exists while rootfs does not,
     * restoreInterruptedInstall moves it back.
     */
    private val previousRootfs get() = File(home, "rootfs.previous")

    val isSupportedDevice: Boolean get() = DeviceArchitecture.supportsWine

    /** Deploy Flash Player into the runtime and log when it was deployed. */
    private fun deployPlayer() {
        // FlashProjector.deploy reports through its Boolean result, so the message appears only
        // when it returns true.
        if (FlashProjector.deploy(context, "flashplayer_32_sa.exe")) Log.i("Linux", "Flash Player deployed into the runtime")
    }

    /**
     * Remove the retired standalone projector found in app storage.
     */
    suspend fun pruneLegacyProjector() =
        withContext(Dispatchers.IO) {
            val projector = FlashProjector
            // File.delete returns false when the legacy file is absent, so the deployed copy is
            // removed and the message logged only when a legacy projector was present.
            if (projector.legacyStore(context).delete()) {
                projector.deployed(context).delete()
                Log.i("Linux", "Removed the standalone Flash Player projector")
            }
        }

    suspend fun hasPlayer(): Boolean = withContext(Dispatchers.IO) { FlashProjector.isAvailable(context) }

    /** Whether the FPNavigator browser bundle is present. */
    suspend fun hasNavigator(): Boolean = withContext(Dispatchers.IO) { FlashpointNavigator.hasBrowser(context) }

    /** Whether the Flash NPAPI plugin is present. */
    suspend fun hasFlashPlugin(): Boolean = withContext(Dispatchers.IO) { FlashpointNavigator.hasPlugin(context) }

    /** Whether the Unity Web Player NPAPI plugin is present. */
    suspend fun hasUnityPlugin(): Boolean = withContext(Dispatchers.IO) { FlashpointNavigator.hasUnityPlugin(context) }

    /** Whether the Shockwave support files and projector pack are present. */
    suspend fun hasShockwaveProjector(): Boolean = withContext(Dispatchers.IO) { ShockwaveProjector.isAvailable(context) }

    /**
     * Answers whether the rootfs is installed and its prefix prepared, and has side effects. It
     * first recovers an interrupted swap and tries one preparePrefix repair whose failure is only
     * logged. If either check still fails, it discards the rootfs so the next install starts
     * clean.
     */
    private fun isRuntimeReady(): Boolean {
        restoreInterruptedInstall()
        if (!WinePaths.isInstalled(context)) {
            discardInvalidRootfs()
            return false
        }
        if (!WinePaths.isPrepared(context)) {
            runCatching { WinePaths.preparePrefix(context) }
                .exceptionOrNull()
                ?.let { Log.e("Linux", "Runtime repair failed: ${it.message}", it) }
        }
        if (WinePaths.isPrepared(context)) return true
        discardInvalidRootfs()
        return false
    }

    /**
     * Remove an incompatible runtime so that an explicit install can replace it.
     */
    private fun discardInvalidRootfs() {
        // The symbolic-link test also catches a dangling link, for which exists() returns false
        // because it follows the link.
        if (!rootfs.exists() && !Files.isSymbolicLink(rootfs.toPath())) return
        // Failures are logged and swallowed, so isRuntimeReady still returns false rather than
        // throwing.
        runCatching {
            removeTree(rootfs)
            versionFile.delete()
            sha256File.delete()
            Log.w("Linux", "Discarded an invalid Windows runtime; it will be downloaded again")
        }.onFailure { Log.e("Linux", "Could not remove the invalid runtime: ${it.message}", it) }
    }

    /**
     * Report missing dependencies.
     */
    suspend fun missingRequirements(
        navigator: Boolean,
        flashPlugin: Boolean,
        projector: Boolean,
        unityPlugin: Boolean = false,
        shockwaveProjector: Boolean = false,
    ): Set<String> =
        withContext(Dispatchers.IO) {
            // A key is added only for a requested item that is absent, so an empty set means
            // everything asked for is usable. The rootfs check runs on every call and may repair
            // or discard the runtime through isRuntimeReady.
            buildSet {
                if (!isSupportedDevice) add("arm64")
                if (!isRuntimeReady()) add("rootfs")
                if (navigator && !FlashpointNavigator.hasBrowser(context)) add("navigator")
                if (flashPlugin && !FlashpointNavigator.hasPlugin(context)) add("flash-plugin")
                if (unityPlugin && !FlashpointNavigator.hasUnityPlugin(context)) add("unity-plugin")
                if (projector && !FlashProjector.isAvailable(context)) add("flash-player")
                if (shockwaveProjector && !ShockwaveProjector.isAvailable(context)) add("shockwave-player")
            }
        }

    suspend fun downloadComponent(
        component: LegacyWebComponent,
        onProgress: (Long, Long) -> Unit,
    ): Result<Unit> = downloadComponents(listOf(component), onProgress)

    /**
     * Download several components into staging archives before installing each one.
     */
    suspend fun downloadComponents(
        components: List<LegacyWebComponent>,
        onProgress: (Long, Long) -> Unit,
    ): Result<Unit> =
        withContext(Dispatchers.IO) {
            // map finishes every release lookup and download before forEach installs anything. A
            // network failure on any component therefore ends the call before a single component
            // is replaced. Each archive is then deleted by installComponentArchive, because
            // keepArchive keeps its default of false.
            runCatching {
                components
                    .map { component ->
                        val release = LegacyWebSource.release(httpClient, component)
                        val target = componentTarget(component)
                        // Each component downloads into its own .download sibling of its target,
                        // unlike DownloadComponents, which reuses one file for components that
                        // share a source.
                        val archive = File(target.parentFile, "${target.name}.download")
                        archive.parentFile?.mkdirs()
                        LegacyWebSource.download(httpClient, release, archive, onProgress)
                        Triple(component, archive, release.sha256)
                    }.forEach { (component, archive, sha256) -> installComponentArchive(component, archive, sha256) }
            }
        }

    suspend fun importComponent(
        component: LegacyWebComponent,
        uri: Uri,
    ): Result<Unit> =
        withContext(Dispatchers.IO) {
            val target = componentTarget(component)
            // The copy sits beside the component target with an .import suffix. It is deleted on
            // failure and consumed by installComponentArchive on success.
            val archive = File(target.parentFile, "${target.name}.import")
            runCatching {
                checkExtension(uri, "zip")
                archive.parentFile?.mkdirs()
                archive.delete()
                context.contentResolver.openInputStream(uri)?.use { input ->
                    archive.outputStream().buffered().use(input::copyTo)
                } ?: error("The selected file could not be opened")
                val size = archive.length()
                // An empty copy fails here as well as one above MAX_ARCHIVE_BYTES.
                check(size in 1..MAX_ARCHIVE_BYTES) { "The selected archive is too large" }
                val digest = MessageDigest.getInstance("SHA-256")
                archive.inputStream().use { stream ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = stream.read(buffer)
                        if (read == -1) break
                        digest.update(buffer, 0, read)
                    }
                }
                // Each digest byte becomes two lowercase hex digits, so 0x0a gives 0a and -1 gives
                // ff, which yields a 64-character string comparable with the release sha256.
                val sha256 = digest.digest().joinToString("") { "%02x".format(it) }
                // The import is accepted only when its hash equals that of the current release, so
                // this step needs the network to fetch the release.
                check(sha256 == LegacyWebSource.release(httpClient, component).sha256) {
                    "This support pack version is not supported"
                }
                installComponentArchive(component, archive, sha256)
            }.onFailure {
                archive.delete()
                Log.e("Linux", "Component import failed: ${it.message}", it)
            }
        }

    suspend fun importPlayer(uri: Uri): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                checkExtension(uri, "exe")
                // The content is copied into the cache first because adopt validates and installs
                // from a File.
                val import = File(context.cacheDir, "projector-import")
                import.delete()
                context.contentResolver
                    .openInputStream(uri)
                    ?.use { input -> import.outputStream().buffered().use(input::copyTo) }
                    ?: error("The selected file could not be opened")
                val size = import.length()
                // The bound is MAX_PLAYER_BYTES, and an empty copy fails as well.
                check(size in 1..MAX_PLAYER_BYTES) { "The selected executable is too large" }
                adopt(import, "imported")
            }.onFailure { Log.e("Linux", "Projector import failed: ${it.message}", it) }
        }

    private fun checkExtension(
        uri: Uri,
        extension: String,
    ) {
        // Prefers the provider's display name. It falls back to the last path segment when the
        // query gives no cursor, or the name lookup yields nothing because there is no row, no
        // such column or a null value.
        val name =
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { index -> index >= 0 }?.let(it::getString) else null
            } ?: uri.lastPathSegment?.substringAfterLast('/')
        // An unknown or blank name passes. Otherwise the suffix match ignores case, so Pack.ZIP
        // passes a zip check while pack.rar fails.
        check(name == null || name.isBlank() || name.endsWith(".$extension", ignoreCase = true)) { "Select a .$extension file, $name cannot be imported" }
    }

    /** The install target of a component. */
    internal fun componentTarget(component: LegacyWebComponent): File =
        when (component) {
            LegacyWebComponent.NAVIGATOR -> FlashpointNavigator.browserStore(context)
            LegacyWebComponent.FLASH_PLUGIN -> FlashpointNavigator.pluginStore(context)
            LegacyWebComponent.FLASH_PLAYERS -> FlashProjector.store(context)
            LegacyWebComponent.UNITY_PLUGIN -> FlashpointNavigator.unityStore(context)
            LegacyWebComponent.SHOCKWAVE_PLAYERS -> ShockwaveProjector.store(context)
        }

    private fun componentMarker(component: LegacyWebComponent): File {
        val target = componentTarget(component)
        // For a target named plugin, the marker is plugin.sha256 beside it.
        return File(target.parentFile, "${target.name}.sha256")
    }

    /**
     * runtimeInfo uses this presence check, so only components actually on disk can be flagged
     * outdated.
     */
    private fun componentInstalled(component: LegacyWebComponent): Boolean =
        when (component) {
            LegacyWebComponent.NAVIGATOR -> FlashpointNavigator.hasBrowser(context)
            LegacyWebComponent.FLASH_PLUGIN -> FlashpointNavigator.hasPlugin(context)
            LegacyWebComponent.FLASH_PLAYERS -> FlashProjector.isAvailable(context)
            LegacyWebComponent.UNITY_PLUGIN -> FlashpointNavigator.hasUnityPlugin(context)
            LegacyWebComponent.SHOCKWAVE_PLAYERS -> ShockwaveProjector.isAvailable(context)
        }

    internal fun installComponentArchive(
        component: LegacyWebComponent,
        archive: File,
        sha256: String,
        keepArchive: Boolean = false,
    ) {
        val target = componentTarget(component)
        val staging = File(target.parentFile, "${target.name}.installing")
        val previous = File(target.parentFile, "${target.name}.previous")
        // Leftovers from an earlier interrupted install are cleared first so stale files cannot
        // satisfy the completeness checks below.
        removeTree(staging)
        removeTree(previous)
        staging.mkdirs()
        var entries = 0
        var extractedBytes = 0L
        ZipArchiveInputStream(archive.inputStream().buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                // The count includes entries that the filter later skips, so an archive with
                // 50,001 entries fails even if most would be dropped.
                check(++entries <= MAX_ARCHIVE_ENTRIES) { "The component contains too many files" }
                // Symbolic links are refused before filtering, so one anywhere in the archive
                // aborts the install.
                check(!entry.isUnixSymlink) { "The component contains an unsupported symbolic link" }
                // Only the subtree a component needs is extracted, which lets several components
                // be installed from one shared archive.
                val keep =
                    when (component) {
                        LegacyWebComponent.NAVIGATOR -> entry.name.startsWith("fpnavigator-portable/")
                        LegacyWebComponent.FLASH_PLUGIN -> entry.name.startsWith("BrowserPlugins/Flash/")
                        LegacyWebComponent.FLASH_PLAYERS -> entry.name.startsWith("Flash/") && entry.name.substringAfterLast('/') in flashPlayerPackFiles
                        LegacyWebComponent.UNITY_PLUGIN -> unityPluginEntry(entry.name)
                        LegacyWebComponent.SHOCKWAVE_PLAYERS -> shockwavePlayerEntry(entry.name)
                    }
                if (!keep) continue
                val dest = File(staging, entry.name)
                // Canonical paths collapse .. segments, so BrowserPlugins/Flash/../../../x
                // resolves outside staging and fails. The appended separator also rejects staging
                // itself and any sibling directory whose name merely begins with the staging name.
                check(dest.canonicalPath.startsWith(staging.canonicalPath + File.separator)) { "The component contains an unsafe path" }
                if (entry.isDirectory) {
                    dest.mkdirs()
                    continue
                }
                dest.parentFile?.mkdirs()
                var entryBytes = 0L
                dest.outputStream().buffered().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        // read returns -1 at the end of the current entry rather than the whole
                        // archive, so this loop copies exactly one entry.
                        val read = zip.read(buffer).takeIf { it >= 0 } ?: break
                        entryBytes += read
                        extractedBytes += read
                        // The limits count bytes actually decompressed and are checked before the
                        // write, so the chunk that crosses MAX_ENTRY_BYTES or MAX_EXTRACTED_BYTES
                        // is never written.
                        check(entryBytes <= MAX_ENTRY_BYTES && extractedBytes <= MAX_EXTRACTED_BYTES) { "The component expands beyond the allowed size" }
                        output.write(buffer, 0, read)
                    }
                }
            }
        }
        // DownloadComponents passes true for every component except the last, so the shared
        // archive survives until its final install.
        if (!keepArchive) archive.delete()
        fun exe(file: File) = file.isPortableExecutable()
        // Each branch requires its key files, and files checked with exe must also pass
        // isPortableExecutable. A short or placeholder file therefore fails the install before the
        // live target is touched.
        val complete =
            when (component) {
                LegacyWebComponent.NAVIGATOR -> {
                    val bin = File(staging, "fpnavigator-portable/Bin/flashpointnavigator")
                    exe(File(bin, "flashpointnavigator.exe")) && File(bin, "xul.dll").isFile
                }

                LegacyWebComponent.FLASH_PLUGIN -> {
                    val flash = File(staging, "BrowserPlugins/Flash")
                    exe(File(flash, "NPSWF32_32_0_0_363.dll")) && File(flash, "flashplayer.xpt").isFile
                }

                LegacyWebComponent.FLASH_PLAYERS -> flashPlayerPackFiles.all { exe(File(staging, "Flash/$it")) }
                LegacyWebComponent.UNITY_PLUGIN -> {
                    val root = File(staging, "BrowserPlugins/UnityWebPlayer/")
                    val legacy = File(root, "Unity3d5.x")
                    // Every listed version directory needs a loader that passes exe, an update
                    // executable and non-empty player and mono directories. Unity3d5.x must also
                    // contain the two named files.
                    FlashpointNavigator.UNITY_VERSIONS.all { version ->
                        val instance = File(root, "Unity3d$version")
                        FlashpointNavigator.unityLoader(instance)?.let(::exe) == true &&
                            File(instance, "UnityWebPlayerUpdate.exe").isFile &&
                            instance.hasEntries("player") &&
                            instance.hasEntries("mono")
                    } &&
                        File(legacy, "player/Stable5.x.x/webplayer_win.dll").isFile &&
                        File(legacy, "mono/Stable5.x.x/mono-1-vc.dll").isFile
                }
                LegacyWebComponent.SHOCKWAVE_PLAYERS ->
                    File(staging, "BrowserPlugins/Shockwave/Adobe/Director/np32dsw.dll").isPortableExecutable() &&
                        shockwaveProjectorIds.all { id ->
                            val dir = File(staging, "Shockwave/$id")
                            exe(File(dir, "Projector.exe")) &&
                                exe(File(dir, "SPR.exe")) &&
                                File(dir, "Dirapi.dll").isFile &&
                                File(dir, "Iml32.dll").isFile &&
                                File(dir, "Proj.dll").isFile &&
                                File(dir, "proxy.txt").isFile &&
                                File(dir, "port.txt").isFile
                        }
            }
        check(complete) { "The selected component is incomplete" }

        // The live target is moved aside first. A missing target skips the rename, and a failed
        // rename stops here with the old copy untouched.
        check(!target.exists() || target.renameTo(previous)) { "The previous component could not be preserved" }
        if (!staging.renameTo(target)) {
            // If the staging rename fails, the preserved copy is moved back so the component is
            // not left missing.
            if (previous.exists()) previous.renameTo(target)
            error("The component could not be installed")
        }
        removeTree(previous)
        // The marker is written only after the swap succeeds, so runtimeInfo compares against the
        // hash of what is really installed.
        componentMarker(component).writeText(sha256)
        if (WinePaths.isInstalled(context)) FlashpointNavigator.deploy(context)
    }

    /**
     * listFiles returns null for a missing path or a non-directory, which counts as having no
     * entries.
     */
    private fun File.hasEntries(name: String): Boolean = File(this, name).listFiles()?.isNotEmpty() == true

    /** Accept a 32-bit x86 PE while rejecting placeholder files after ZIP extraction. */
    private fun File.isPortableExecutable(): Boolean {
        // Files under 1024 bytes are rejected outright.
        if (!isFile || length() < 1024) return false
        return runCatching {
            val header = ByteArray(64)
            inputStream().use { it.read(header) }
            // A PE file starts with the MZ DOS header.
            if (header[0] != 'M'.code.toByte() || header[1] != 'Z'.code.toByte()) return@runCatching false
            // The four bytes at 0x3c form the little-endian offset of the PE header. Bytes 80 00
            // 00 00 give 128, and 00 01 00 00 give 256.
            val peOffset = header.copyOfRange(0x3c, 0x40).foldIndexed(0) { index, value, byte -> value + ((byte.toInt() and 0xff) shl (index * 8)) }
            // The six bytes read at that offset are the signature P E 0 0 followed by the machine
            // field, whose little-endian value 0x014c marks 32-bit x86. The two zero signature
            // bytes are not compared.
            val signature = ByteArray(6)
            inputStream().use {
                it.skip(peOffset.toLong())
                it.read(signature)
            }
            signature[0] == 'P'.code.toByte() &&
                signature[1] == 'E'.code.toByte() &&
                signature[4] == 0x4c.toByte() &&
                signature[5] == 0x01.toByte()
        }.getOrDefault(false)
    }

    /**
     * Inspect the installation and optionally query the latest release.
     */
    suspend fun runtimeInfo(checkLatest: Boolean): LinuxRuntimeInfo =
        withContext(Dispatchers.IO) {
            // ready requires installed first, so isRuntimeReady and its repair side effects run
            // only when WinePaths already reports an install.
            val installed = WinePaths.isInstalled(context)
            val ready = installed && isRuntimeReady()
            // A missing or blank version file gives null.
            val current = versionFile.takeIf { it.isFile }?.readText()?.trim()?.takeIf { it.isNotEmpty() }
            // Without checkLatest the result carries only these three values, and no network call
            // is made.
            if (!checkLatest) return@withContext LinuxRuntimeInfo(installed, ready, current)
            // A manifest failure is swallowed and leaves the outdated set empty.
            runCatching { RuntimeManifest.load(httpClient) }.getOrNull()?.let { manifest ->
                buildSet {
                    LegacyWebComponent.entries.forEach { component ->
                        val release = manifest[LegacyWebSource.sourceKey(component)] ?: return@forEach
                        // A component without a marker is never reported, whatever its installed
                        // contents.
                        val marker = componentMarker(component).takeIf { it.isFile } ?: return@forEach
                        val installedSha256 = marker.readText().trim()
                        // For example, a present component whose marker holds one hash while the
                        // manifest lists another is added. A missing component is skipped even
                        // when its marker is stale.
                        if (componentInstalled(component) && installedSha256 != release.sha256) add(component)
                    }
                }
            }.orEmpty().let { updates ->
                runCatching { LinuxRuntimeSource.latest(context, httpClient) }.fold(
                    onSuccess = { LinuxRuntimeInfo(installed, ready, current, it.version, !ready || current != it.version, outdatedComponents = updates) },
                    onFailure = { LinuxRuntimeInfo(installed, ready, current, outdatedComponents = updates, error = it.message) },
                )
            }
        }

    suspend fun downloadPlayer(onProgress: (Long, Long) -> Unit): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                val import = File(context.cacheDir, "flashplayer-download")
                FlashPlayerSource.download(httpClient, import, onProgress)
                adopt(import, "downloaded")
            }.onFailure { Log.e("Linux", "Flash Player download failed: ${it.message}", it) }
        }

    /**
     * Validates the file, copies it into a .installing sibling of the legacy store and swaps it in
     * through a .previous backup. It then removes the deployed copy and redeploys so the runtime
     * picks up the new file.
     */
    private fun adopt(
        import: File,
        action: String,
    ) {
        // validate returns an error message or null. A message deletes the import and becomes the
        // failure.
        FlashProjector.validate(import)?.let {
            import.delete()
            error(it)
        }
        home.mkdirs()
        val player = FlashProjector.legacyStore(context)
        val staging = File(player.parentFile, "${player.name}.installing")
        val previous = File(player.parentFile, "${player.name}.previous")
        staging.delete()
        previous.delete()
        import.copyTo(staging, overwrite = true)
        import.delete()
        check(!player.exists() || player.renameTo(previous)) { "The previous projector could not be preserved" }
        if (!staging.renameTo(player)) {
            if (previous.exists()) previous.renameTo(player)
            error("The projector could not be installed")
        }
        previous.delete()
        // Deleting the deployed copy before deployPlayer forces a fresh deployment of the new
        // file.
        FlashProjector.deployed(context).delete()
        Log.i("Linux", "Flash Player $action, ${player.length()} bytes")
        deployPlayer()
    }

    /**
     * Reports DOWNLOADING with zeros before the release lookup and FINISHING with 0 of 1 after
     * extraction. Progress in between comes from LinuxRuntimeSource.consume.
     */
    suspend fun installLatest(onProgress: (LinuxInstallStage, Long, Long) -> Unit): Result<Unit> =
        withContext(Dispatchers.IO) {
            val staging = File(home, "rootfs.installing")
            runCatching<Unit> {
                // The downloaded archive is streamed straight into extraction.
                home.mkdirs()
                // Recovering first means a leftover backup is renamed back whenever rootfs is
                // absent, so the removeTree of previous below never deletes the only copy.
                restoreInterruptedInstall()
                onProgress(LinuxInstallStage.DOWNLOADING, 0, 0)
                val release = LinuxRuntimeSource.latest(context, httpClient)
                removeTree(staging)
                // extract writes only the rootfs/ subtree of the stream into staging.
                LinuxRuntimeSource.consume(context, httpClient, release, onProgress) { extract(it, staging) }
                onProgress(LinuxInstallStage.FINISHING, 0, 1)
                val requiredPaths =
                    listOf(
                        "bin/wine",
                        "lib/wine/aarch64-unix/ntdll.so",
                        "lib/wine/aarch64-unix/win32u.so",
                        "lib/wine/aarch64-unix/libwineserver.so",
                        "lib/wine/aarch64-windows/ntdll.dll",
                        "lib/wine/aarch64-windows/libwow64fex.dll",
                    )
                // Six files under the fixed opt/ directory must be regular files before the live
                // rootfs is touched.
                check(requiredPaths.none { !File(staging, "opt/proton-11.0-1-arm64ec/$it").isFile }) {
                    "The extracted runtime is incomplete"
                }

                val previous = previousRootfs
                removeTree(previous)
                // A dangling link still counts as an existing rootfs, so it is moved aside and
                // restored like a real one.
                val hadExistingRootfs = rootfs.exists() || Files.isSymbolicLink(rootfs.toPath())
                // The old version and hash contents are kept in memory so they can be rewritten if
                // the new install fails.
                val oldVersion = versionFile.takeIf { it.isFile }?.readText()
                val oldSha256 = sha256File.takeIf { it.isFile }?.readText()
                // Without an existing rootfs, previous stays absent, and failure recovery only
                // clears the new tree.
                if (hadExistingRootfs) check(rootfs.renameTo(previous)) { "The current runtime could not be preserved" }
                try {
                    check(staging.renameTo(rootfs)) { "The extracted runtime could not be installed" }
                    versionFile.writeText(release.version)
                    sha256File.writeText(release.sha256)
                    check(WinePaths.isInstalled(context)) { "The installed runtime does not match this version of Swiff" }
                    WinePaths.preparePrefix(context)
                    check(WinePaths.isPrepared(context)) { "The Wine prefix could not be prepared" }
                    // The backup is deleted only once the prefix is prepared.
                    removeTree(previous)
                } catch (cause: Throwable) {
                    removeTree(rootfs)
                    versionFile.delete()
                    sha256File.delete()
                    if (hadExistingRootfs) {
                        check(previous.renameTo(rootfs)) { "The previous runtime could not be restored" }
                        oldVersion?.let { versionFile.writeText(it) }
                        oldSha256?.let { sha256File.writeText(it) }
                    }
                    throw cause
                }
                deployPlayer()
                Log.i("Linux", "Runtime installed at ${rootfs.path}")
            }.onFailure {
                // Before the rename this clears a partial extraction or rejected tree. After the
                // rename, staging no longer exists.
                removeTree(staging)
                Log.e("Linux", "Runtime install failed: ${it.message}", it)
            }
        }

    suspend fun uninstall(): Result<Unit> =
        withContext(Dispatchers.IO) {
            // Removes the whole home tree, including the rootfs, its version files and anything
            // else stored there.
            runCatching { removeTree(home) }
        }

    suspend fun deleteRootfs(): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching<Unit> {
                // The version and hash files go with the rootfs, so runtimeInfo then reports no
                // installed version.
                removeTree(rootfs)
                versionFile.delete()
                sha256File.delete()
            }
        }

    /**
     * Each delete method removes the stored copy, then the copy placed in the runtime. The
     * symbolic-link test also catches a dangling link, and a false result from FileUtils.delete
     * becomes a failed Result.
     */
    suspend fun deletePlayer(): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                removeTree(FlashProjector.store(context))
                val runtimePlayer = FlashProjector.deployed(context)
                if (runtimePlayer.exists() || Files.isSymbolicLink(runtimePlayer.toPath())) {
                    check(FileUtils.delete(runtimePlayer)) { "Could not delete ${runtimePlayer.path}" }
                }
            }
        }

    suspend fun deleteNavigator(): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                removeTree(FlashpointNavigator.browserStore(context))
                val runtimeBrowser = File(WinePaths.prefix(context), "drive_c/swiff-browser")
                if (runtimeBrowser.exists() || Files.isSymbolicLink(runtimeBrowser.toPath())) {
                    check(FileUtils.delete(runtimeBrowser)) { "Could not delete ${runtimeBrowser.path}" }
                }
            }
        }

    suspend fun deleteFlashPlugin(): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                removeTree(FlashpointNavigator.pluginStore(context))
                val runtimePlugin = File(WinePaths.prefix(context), "drive_c/swiff-plugin")
                if (runtimePlugin.exists() || Files.isSymbolicLink(runtimePlugin.toPath())) {
                    check(FileUtils.delete(runtimePlugin)) { "Could not delete ${runtimePlugin.path}" }
                }
            }
        }

    /**
     * Three locations are cleared here: the stored pack, the deployed projector and
     * drive_c/swiff-director in the prefix.
     */
    suspend fun deleteShockwavePlayer(): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                removeTree(ShockwaveProjector.store(context))
                val runtimeProjector = ShockwaveProjector.deployed(context)
                if (runtimeProjector.exists() || Files.isSymbolicLink(runtimeProjector.toPath())) {
                    check(FileUtils.delete(runtimeProjector)) { "Could not delete ${runtimeProjector.path}" }
                }
                val runtimePlugin = File(WinePaths.prefix(context), "drive_c/swiff-director")
                if (runtimePlugin.exists() || Files.isSymbolicLink(runtimePlugin.toPath())) {
                    check(FileUtils.delete(runtimePlugin)) { "Could not delete ${runtimePlugin.path}" }
                }
            }
        }

    suspend fun deleteUnityPlugin(): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                removeTree(FlashpointNavigator.unityStore(context))
                val runtimePlugin = File(WinePaths.prefix(context), "drive_c/swiff-unity")
                if (runtimePlugin.exists() || Files.isSymbolicLink(runtimePlugin.toPath())) {
                    check(FileUtils.delete(runtimePlugin)) { "Could not delete ${runtimePlugin.path}" }
                }
            }
        }

    /**
     * Depth-first removal that deletes a symbolic link itself without descending into its target.
     * It throws on the first path that cannot be deleted, and deletions already done stay done.
     */
    private fun removeTree(file: File) {
        if (!file.exists() && !Files.isSymbolicLink(file.toPath())) return
        if (file.isDirectory && !Files.isSymbolicLink(file.toPath())) file.listFiles()?.forEach(::removeTree)
        check(file.delete()) { "Could not delete ${file.path}" }
    }

    /** Recover the old installation if a transactional update was terminated between its rename operations. */
    private fun restoreInterruptedInstall() {
        // Repairs only the state where rootfs is entirely absent, not even as a dangling link,
        // while a backup exists. That is the state between the first and second rename of a swap.
        if (rootfs.exists() || Files.isSymbolicLink(rootfs.toPath()) || !previousRootfs.exists()) return
        check(previousRootfs.renameTo(rootfs)) { "The previous runtime could not be restored" }
        Log.i("Linux", "Recovered the previous runtime after an interrupted installation")
    }

    /** Replay only the rootfs subtree and reject any path that would leave the staging directory. */
    private fun extract(
        input: InputStream,
        destination: File,
    ) {
        // An already buffered stream is reused rather than wrapped a second time.
        val source = if (input is BufferedInputStream) input else BufferedInputStream(input, DEFAULT_BUFFER_SIZE)
        source.use { stream ->
            TarArchiveInputStream(ZstdCompressorInputStream(stream)).use { tar ->
                while (true) {
                    val entry = tar.nextEntry ?: break
                    // Entries whose data the tar reader cannot read are skipped.
                    if (!tar.canReadEntryData(entry)) continue
                    val name = entry.name.removePrefix("./")
                    // For example, ./rootfs/bin/wine becomes bin/wine, and ./other/x is skipped
                    // because removePrefix leaves it unchanged. rootfs/ itself becomes blank and
                    // is skipped at the next step.
                    val path = name.removePrefix("rootfs/").takeIf { it != name } ?: continue
                    if (path.isBlank()) continue
                    val file = File(destination, path)
                    // getCanonicalPath also resolves links extracted earlier, so a path that leads
                    // through such a link to outside destination is rejected.
                    check(file.canonicalPath.startsWith(destination.canonicalPath + File.separator)) {
                        "The archive contains a path outside the target: ${entry.name}"
                    }
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else if (entry.isSymbolicLink) {
                        file.parentFile?.mkdirs()
                        FileUtils.symlink(entry.linkName, file.absolutePath)
                    } else {
                        file.parentFile?.mkdirs()
                        copySparseTo(tar, file, entry.size)
                    }
                    // 505 is octal 0771
                    if (!entry.isSymbolicLink) FileUtils.chmod(file, 505)
                }
            }
        }
    }

    private companion object {
        /**
         * 2 GiB cap on an imported component archive.
         */
        const val MAX_ARCHIVE_BYTES = 2_147_483_648L
        /**
         * 100 MiB cap on an imported projector.
         */
        const val MAX_PLAYER_BYTES = 104_857_600L
        /**
         * Limits the number of zip entries read per component install, skipped ones included.
         */
        const val MAX_ARCHIVE_ENTRIES = 50_000
        /**
         * 1 GiB cap on the bytes extracted from a single entry.
         */
        const val MAX_ENTRY_BYTES = 1_073_741_824L
        /**
         * 4 GiB cap on the total bytes extracted in one component install.
         */
        const val MAX_EXTRACTED_BYTES = 4_294_967_296L
    }
}
