/*
 * Lays out a Linux guest root filesystem under the app's files directory and prepares a Wine
 * prefix inside it. Every path helper derives from home, then rootfs, then wineDir or prefix, so
 * moving one of those moves everything below it. preparePrefix first runs prepareExecutables,
 * which checks the runtime files, deploys an OpenGL driver and links ntdll.so. It then links
 * system32, mirrors syswow64, writes registry values and installs UI fonts. Marker files holding a
 * revision plus the relevant lists let the registry and font steps be skipped on later runs, and
 * isPrepared re-checks the same results in a fixed order.
 */
package io.pelnoria.swiff.linux.wine

import android.content.Context
import android.util.Log
import com.caltania.core.FileUtils
import io.pelnoria.swiff.data.NativeLibraries
import io.pelnoria.swiff.linux.LinuxRuntimeSource
import java.io.File
import java.io.InputStream
import java.nio.file.Files

object WinePaths {

    const val BUILD = "proton-11.0-1-arm64ec"
    val RUNTIME_RELEASE = "v1.3.0"
    /**
     * Lowercased so it compares equal to installedSha256, which lowercases the recorded checksum
     * as well.
     */
    val RUNTIME_SHA256 = "0f4428c212380f7b0a48d6fc9a14a357f5d285726e8fa4832bcd8899b590d50b".lowercase()

    /**
     * rootfs.version and rootfs.sha256 sit directly in this directory, beside rootfs.
     */
    fun home(context: Context): File = File(context.filesDir, "linux")
    fun rootfs(context: Context): File = File(home(context), "rootfs")
    fun wineDir(context: Context): File = File(rootfs(context), "opt/$BUILD")
    /**
     * The prefix lives inside guestHome, so both point into the same guest user tree.
     */
    fun prefix(context: Context): File = File(rootfs(context), "home/xuser/.wine")
    fun guestHome(context: Context): File = File(rootfs(context), "home/xuser")
    fun windowsUser(context: Context): File = File(prefix(context), "drive_c/users/xuser")
    /**
     * preparePrefix creates this with mkdirs, and isPrepared requires it to be a directory.
     */
    fun guestTemp(context: Context): File = File(windowsUser(context), "AppData/Local/Temp")
    fun tmp(context: Context): File = File(rootfs(context), "tmp")
    fun loader(context: Context): File = File(wineDir(context), "bin/wine")

    /**
     * Resolved from the app's native libraries rather than from wineDir. command launches this
     * file, not the bin/wine returned by loader.
     */
    fun wineLoader(context: Context) = NativeLibraries.file(context, "libwineloader.so")
    fun wineServerLoader(context: Context) = NativeLibraries.file(context, "libwineserverloader.so")
    fun wineServerModule(context: Context) = File(wineDir(context), "lib/wine/aarch64-unix/libwineserver.so")
    fun ntdllUnix(context: Context) = File(wineDir(context), "lib/wine/aarch64-unix/ntdll.so")

    /**
     * For arguments ["winecfg"], this returns [wineLoader path, "winecfg"].
     */
    fun command(context: Context, arguments: List<String>) = listOf(wineLoader(context).path) + arguments

    /**
     * Every failure goes through error and throws IllegalStateException. prepareExecutables runs
     * first, so a missing runtime aborts before the prefix is touched.
     */
    fun preparePrefix(context: Context) {
        prepareExecutables(context)
        guestTemp(context).mkdirs()
        val libraryDirectory = File(wineDir(context), "lib/wine/aarch64-windows")
        val helperDirectory = File(wineDir(context), "lib/wine/i386-windows")
        val primaryDirectory = File(prefix(context), "drive_c/windows/system32")
        val helperWineDirectory = File(prefix(context), "drive_c/windows/syswow64")
        // An existing symlink is kept only when it resolves to the aarch64-windows directory.
        // Anything else at system32 is deleted and relinked to that directory.
        if (
            !Files.isSymbolicLink(primaryDirectory.toPath()) ||
            primaryDirectory.canonicalFile != libraryDirectory.canonicalFile
        ) {
            // A symlink is removed with File.delete, so only the link goes and not the runtime
            // tree it points at. A real directory needs FileUtils.delete; a dangling link fails
            // exists() and skips the second clause.
            if (
                (Files.isSymbolicLink(primaryDirectory.toPath()) && !primaryDirectory.delete()) ||
                (primaryDirectory.exists() && !FileUtils.delete(primaryDirectory))
            ) {
                error("Could not replace ${primaryDirectory.path}")
            }
            if (!libraryDirectory.isDirectory) {
                error("Wine runtime files are missing from ${libraryDirectory.path}")
            }
            FileUtils.symlink(libraryDirectory, primaryDirectory)
        }
        // The result of FileUtils.symlink is not checked, so the link is verified here instead.
        if (!Files.isSymbolicLink(primaryDirectory.toPath())) {
            error("Could not link ${primaryDirectory.path}")
        }
        // Unlike system32, syswow64 becomes a real directory holding one link per file. isPrepared
        // requires exactly that shape.
        mirrorSystemDirectory(helperWineDirectory, helperDirectory)
        val systemRegistry = File(prefix(context), "system.reg")
        val registry = WineRegistry
        // Each Wow64 key gets its default value set to the emulator DLL named in emulators.
        registry.setValues(systemRegistry, emulatorSections)
        registry.setValues(File(prefix(context), "user.reg"), graphicsDriverSection, graphicsDriverValues)
        val disabledServicesMarker = disabledServicesMarker(context)
        val disabledServicesContent = disabledServicesMarkerContent
        // If system.reg is absent at this point, the block is skipped and no marker is written, so
        // the next call tries again.
        if (
            systemRegistry.isFile &&
            disabledServicesMarker.takeIf(File::isFile)?.readText() != disabledServicesContent
        ) {
            // For "nsiproxy", this yields the key System\CurrentControlSet\Services\nsiproxy with
            // Start set to dword 4, which Windows treats as a disabled service.
            val disabledServices = unavailableServices.associate { service ->
                "System\\CurrentControlSet\\Services\\$service" to mapOf("Start" to registry.dword(4))
            }.toMutableMap()
            // Root PnP sections tied to the same services have their Service value blanked. They
            // join the same map so one setValues call writes everything.
            registry.rootPnpSectionsFor(systemRegistry, unavailableServices).forEach { section ->
                disabledServices[section] = mapOf("Service" to registry.string(""))
            }
            registry.setValues(systemRegistry, disabledServices)
            // Written last, so any earlier throw leaves the marker stale and the step reruns.
            // Changing DisabledServicesRevision or the service list also changes the content and
            // forces a rerun.
            disabledServicesMarker.writeText(disabledServicesContent)
        }
        prepareUiFont(context)
    }

    private fun prepareUiFont(context: Context) {
        val marker = uiFontMarker(context)
        // The font step is skipped only when the marker text equals the current revision, family
        // and file list.
        if (marker.takeIf(File::isFile)?.readText() == uiFontMarkerContent) return
        val fonts = File(prefix(context), "drive_c/windows/Fonts").apply { mkdirs() }
        uiFontFiles.forEach { name ->
            val bytes = context.assets.open("$fontAssetDirectory/$name").use(InputStream::readBytes)
            val target = File(fonts, name)
            // Only the size is compared, so a same-size file with different bytes is kept.
            if (!target.isFile || target.length() != bytes.size.toLong()) target.writeBytes(bytes)
        }
        val registry = WineRegistry
        // Both dialog font aliases are pointed at the bundled family in FontSubstitutes.
        registry.setValues(File(prefix(context), "system.reg"), fontSubstitutesKey, mapOf(
            "MS Shell Dlg" to registry.string(UiFontFamily),
            "MS Shell Dlg 2" to registry.string(UiFontFamily),
        ))
        // The six per-user metric values are removed from the Desktop key in user.reg.
        registry.removeValues(File(prefix(context), "user.reg"), desktopKey, uiFontMetrics)
        marker.writeText(uiFontMarkerContent)
    }

    private fun uiFontMarker(context: Context) = File(prefix(context), ".ui-font")

    /**
     * This evaluates to "1\nGoogle Sans
     * Flex\nGoogleSansFlex-Regular.ttf\nGoogleSansFlex-Bold.ttf".
     */
    private val uiFontMarkerContent
        get() = (listOf(UiFontRevision, UiFontFamily) + uiFontFiles).joinToString("\n")

    private val emulatorSections
        get() = emulators.mapValues { (_, dll) -> mapOf("@" to WineRegistry.string(dll)) }

    // True when the registry file has the section and every given value is set in it.
    private fun sectionMatches(registry: File, section: String, values: Map<String, String>): Boolean {
        if (!registry.isFile) return false
        // Backslashes are doubled to match how the registry file writes them.
        // Software\Wine\Drivers becomes the header [Software\\Wine\\Drivers].
        val header = "[${section.replace("\\", "\\\\")}]"
        val lines = registry.readLines()
        // A header followed by a space and extra text still counts as the section start.
        val start = lines.indexOfFirst { it == header || it.startsWith("$header ") }
        if (start < 0) return false
        // The section runs until the next line starting with "[", or to the end of the file.
        val end = lines.withIndex().find { it.index > start && it.value.startsWith("[") }?.index
            ?: lines.size
        return values.all { (name, value) ->
            val entry = if (name == "@") "@=$value" else "\"$name\"=$value"
            lines.subList(start + 1, end).any { it == entry }
        }
    }

    private val unavailableServices = listOf("MountMgr", "SharedGpuResources", "nsiproxy", "NDIS", "winebus")
    private val graphicsDriverSection = "Software\\Wine\\Drivers"
    private val disabledServicesMarkerContent
        get() = (listOf(DisabledServicesRevision) + unavailableServices).joinToString("\n")
    private const val DisabledServicesRevision = "2"

    private fun disabledServicesMarker(context: Context) = File(prefix(context), ".disabled-services")

    /**
     * Replaces a symlink at link with a real directory, then links each top-level entry of target
     * into it. Entries in link whose source has disappeared are left in place.
     */
    private fun mirrorSystemDirectory(link: File, target: File) {
        if (!target.isDirectory) {
            error("Wine runtime files are missing from ${target.path}")
        }
        if (Files.isSymbolicLink(link.toPath()) && !link.delete()) {
            error("Could not replace ${link.path}")
        }
        link.mkdirs()
        if (!link.isDirectory) {
            error("Could not create ${link.path}")
        }
        target.listFiles()?.forEach { source ->
            val entry = File(link, source.name)
            val isLink = Files.isSymbolicLink(entry.toPath())
            // Entries that already resolve to their source are kept untouched.
            if (isLink && entry.canonicalFile == source.canonicalFile) return@forEach
            // File.delete fails on a non-empty directory, so such an entry raises an error here.
            if ((isLink || entry.exists()) && !entry.delete()) {
                error("Could not replace ${entry.path}")
            }
            FileUtils.symlink(source.path, entry.path)
        }
    }

    /**
     * Checks the NLS data and runtime binaries, deploys OpenGL with VIRGL preferred, then points
     * wineDir/lib/ntdll.so at the aarch64-unix ntdll.so.
     */
    fun prepareExecutables(context: Context) {
        val bin = wineDir(context)
        if (!File(bin, "share/wine/nls/l_intl.nls").isFile) {
            error("Wine NLS data is missing")
        }
        // Only the first missing file in list order is reported.
        val missingRuntime = runtimeBinaries(context).firstOrNull { !it.isFile }
        if (missingRuntime != null) {
            error("The Windows runtime is incomplete: ${missingRuntime.name} is missing")
        }
        prepareOpenGLDriver(context, OpenGLDriver.VIRGL)
        val runtime = ntdllUnix(context)
        val link = File(bin, "lib/ntdll.so")
        if (!Files.isSymbolicLink(link.toPath()) || link.canonicalFile != runtime.canonicalFile) {
            if ((link.exists() || Files.isSymbolicLink(link.toPath())) && !link.delete()) {
                error("Could not replace ${link.path}")
            }
            FileUtils.symlink(runtime, link)
            if (!Files.isSymbolicLink(link.toPath())) {
                error("Could not link ${link.path}")
            }
        }
    }

    /**
     * The same list is used by prepareExecutables, isPrepared and isInstalled, so editing it
     * changes all three checks.
     */
    private fun runtimeBinaries(context: Context): List<File> {
        val bin = wineDir(context)
        return listOf(
            "bin/wine",
            "lib/wine/aarch64-unix/ntdll.so",
            "lib/wine/aarch64-unix/win32u.so",
            "lib/wine/aarch64-unix/libwineserver.so",
            "lib/wine/aarch64-windows/ntdll.dll",
            "lib/wine/aarch64-windows/libwow64fex.dll",
            "lib/wine/aarch64-windows/libarm64ecfex.dll",
        ).map { File(bin, it) }
    }

    fun vortekIcd(context: Context) = File(rootfs(context), "imagefs/usr/share/vulkan/icd.d/vortek_icd.aarch64.json")

    /**
     * Falls back to the first existing source in OpenGLDriver.entries order. If none exists, the
     * function returns early and leaves both the target and its aliases as they were.
     */
    fun prepareOpenGLDriver(context: Context, driver: OpenGLDriver) {
        val target = File(rootfs(context), "imagefs/usr/lib/libGL.so.1.7.0")
        val wanted = openGLDriverSource(context, driver)
        val source = wanted.takeIf(File::isFile) ?: OpenGLDriver.entries
            .map { openGLDriverSource(context, it) }
            .firstOrNull(File::isFile)
        if (source == null) {
            Log.w("Wine", "No OpenGL driver available for the guest, keeping the deployed one")
            return
        }
        if (source != wanted) {
            Log.w("Wine", "The ${driver.id} OpenGL driver is missing, falling back to ${source.name}")
        }
        // A fresh copy gets a modification time from the copy itself, which is not older than the
        // source, so later checks see it as deployed.
        if (!matchesDeployedCopy(target, source)) {
            target.parentFile?.mkdirs()
            source.copyTo(target, overwrite = true)
        }
        // Builds the chain libGL.so to libGL.so.1 to libGL.so.1.7.0 with relative names, so the
        // links resolve inside the same directory.
        listOf("libGL.so.1" to "libGL.so.1.7.0", "libGL.so" to "libGL.so.1").forEach { (link, name) ->
            val alias = File(target.parentFile, link)
            if (
                Files.isSymbolicLink(alias.toPath()) &&
                alias.canonicalFile == File(target.parentFile, name).canonicalFile
            ) return@forEach
            if ((alias.exists() || Files.isSymbolicLink(alias.toPath())) && !alias.delete()) {
                error("Could not replace ${alias.path}")
            }
            FileUtils.symlink(name, alias.path)
        }
    }

    /**
     * Copies the client library into the guest, then writes a Vulkan ICD JSON pointing at the
     * host-side path of that copy.
     */
    fun prepareVortekDriver(context: Context) {
        val target = File(rootfs(context), "imagefs/usr/lib/libvulkan_vortek.so")
        val source = NativeLibraries.file(context, "libvortekclient.so")
        if (!source.isFile) {
            error("The Vortek driver is missing from the application")
        }
        if (!matchesDeployedCopy(target, source)) {
            target.parentFile?.mkdirs()
            source.copyTo(target, overwrite = true)
        }
        val descriptor = vortekIcd(context)
        val expected = """
            {
                "ICD": {
                    "api_version": "1.1.128",
                    "library_path": "${target.path}"
                },
                "file_format_version": "1.0.0"
            }
        """.trimIndent()
        // The descriptor is rewritten only when its text differs from the expected JSON.
        if (descriptor.isFile && descriptor.readText() == expected) return
        descriptor.parentFile?.mkdirs()
        descriptor.writeText(expected)
    }

    /**
     * There are three outcomes. With vortek and the versioned loader present, target becomes a
     * relative link to it. With vortek but no such loader, the app's loader is copied in as a
     * regular file. Without vortek, target becomes an absolute link to the system loader.
     */
    fun prepareVulkanLoader(context: Context, vortek: Boolean) {
        val target = File(rootfs(context), "imagefs/usr/lib/libvulkan.so.1")
        target.parentFile?.mkdirs()
        if (vortek) {
            val refinedLoader = File(target.parentFile, KhronosVulkanLoader)
            if (refinedLoader.isFile) {
                val current = runCatching {
                    // readSymbolicLink throws for a regular or missing file, and runCatching turns
                    // that into null so the replacement below proceeds.
                    Files.readSymbolicLink(target.toPath()).toString()
                }.getOrNull()
                if (current == KhronosVulkanLoader) return
                if ((target.exists() || Files.isSymbolicLink(target.toPath())) && !target.delete()) {
                    error("Could not replace ${target.path}")
                }
                FileUtils.symlink(KhronosVulkanLoader, target.path)
                return
            }
            val source = NativeLibraries.file(context, "libvulkanloader.so")
            if (!source.isFile) {
                error("The Vulkan loader is missing from the application")
            }
            // A symlink is rejected here because matchesDeployedCopy would follow it and compare
            // the linked file instead.
            if (
                !Files.isSymbolicLink(target.toPath()) &&
                matchesDeployedCopy(target, source)
            ) return
            if ((target.exists() || Files.isSymbolicLink(target.toPath())) && !target.delete()) {
                error("Could not replace ${target.path}")
            }
            // overwrite = false is fine because target was just deleted.
            source.copyTo(target, overwrite = false)
            return
        }
        val current = runCatching {
            Files.readSymbolicLink(target.toPath()).toString()
        }.getOrNull()
        if (current == SystemVulkanLoader) return
        if ((target.exists() || Files.isSymbolicLink(target.toPath())) && !target.delete()) {
            error("Could not replace ${target.path}")
        }
        FileUtils.symlink(SystemVulkanLoader, target.path)
    }

    /**
     * The checks are lambdas, so firstOrNull evaluates them in order and stops at the first
     * failure, which is the only one logged.
     */
    fun isPrepared(context: Context): Boolean {
        val images = prefix(context)
        val checks: List<Pair<String, () -> Boolean>> = listOf(
            "system.reg" to { File(images, "system.reg").isFile },
            "disabled services marker" to {
                disabledServicesMarker(context).takeIf(File::isFile)?.readText() == disabledServicesMarkerContent
            },
            "UI font marker" to { uiFontMarker(context).takeIf(File::isFile)?.readText() == uiFontMarkerContent },
            "Wine NLS data" to { File(wineDir(context), "share/wine/nls/l_intl.nls").isFile },
            "Wine runtime binaries" to { runtimeBinaries(context).all(File::isFile) },
            "redirected ntdll" to {
                val ntdll = File(wineDir(context), "lib/ntdll.so")
                Files.isSymbolicLink(ntdll.toPath()) && ntdll.canonicalFile == ntdllUnix(context).canonicalFile
            },
            "OpenGL driver" to { hasOpenGLDriver(context) },
            "system32 link" to {
                val system32 = File(images, "drive_c/windows/system32")
                Files.isSymbolicLink(system32.toPath()) &&
                    system32.canonicalFile == File(wineDir(context), "lib/wine/aarch64-windows").canonicalFile
            },
            "emulator registration" to {
                val systemRegistry = File(images, "system.reg")
                emulatorSections.all { (section, values) -> sectionMatches(systemRegistry, section, values) }
            },
            "graphics driver registration" to {
                sectionMatches(
                    File(images, "user.reg"),
                    graphicsDriverSection,
                    graphicsDriverValues,
                )
            },
            "syswow64" to {
                val directory = File(images, "drive_c/windows/syswow64")
                // exists() follows symlinks, so the ntdll.dll entry must resolve to a real file.
                directory.isDirectory && !Files.isSymbolicLink(directory.toPath()) && File(directory, "ntdll.dll").exists()
            },
            "guest Temp directory" to { guestTemp(context).isDirectory },
        )
        val failed = checks.firstOrNull { !it.second() }
        if (failed != null) Log.w("Wine", "The prefix is not ready: ${failed.first} is missing or does not match")
        return failed == null
    }

    /**
     * A missing, blank or whitespace-only file yields null.
     */
    fun installedVersion(context: Context) = File(home(context), "rootfs.version").takeIf(File::isFile)?.readText()?.trim().orEmpty().ifEmpty { null }
    fun installedSha256(context: Context) = File(home(context), "rootfs.sha256").takeIf(File::isFile)?.readText()?.trim().orEmpty().lowercase().ifEmpty { null }
    /**
     * A null pinned checksum accepts any recorded checksum. The version file and runtime binaries
     * are still required.
     */
    fun isInstalled(context: Context): Boolean {
        val sha256 = installedSha256(context) ?: return false
        val pinnedSha256 = LinuxRuntimeSource.PINNED_SHA256
        return installedVersion(context) != null &&
            (pinnedSha256 == null || sha256 == pinnedSha256) &&
            runtimeBinaries(context).all(File::isFile)
    }

    // Same size and not older than the source counts as already deployed.
    private fun matchesDeployedCopy(target: File, source: File): Boolean {
        return target.isFile && source.isFile &&
            target.length() == source.length() &&
            target.lastModified() >= source.lastModified()
    }

    fun openGLDriverSource(context: Context, driver: OpenGLDriver) = when (driver) {
        OpenGLDriver.VIRGL -> File(rootfs(context), "imagefs/usr/lib/virgl/libGL.so.1.7.0")
        OpenGLDriver.GLADIO -> NativeLibraries.file(context, GladioClient)
    }

    /**
     * Any known driver counts, not only VIRGL, matching the fallback in prepareOpenGLDriver.
     */
    private fun hasOpenGLDriver(context: Context): Boolean {
        val target = File(rootfs(context), "imagefs/usr/lib/libGL.so.1.7.0")
        return OpenGLDriver.entries.any { matchesDeployedCopy(target, openGLDriverSource(context, it)) }
    }
    /**
     * For example, /home/xuser/a.exe becomes Z:\home\xuser\a.exe.
     */
    fun dosPath(path: String): String = "Z:${path.replace('/', '\\')}"
    /**
     * Unlike the other link helpers, this one uses FileUtils.delete, so a directory in the way is
     * removed too. It also creates missing parent directories.
     */
    fun replaceLink(path: File, target: File) {
        if (Files.isSymbolicLink(path.toPath()) && path.canonicalFile == target.canonicalFile) return
        if ((path.exists() || Files.isSymbolicLink(path.toPath())) && !FileUtils.delete(path)) {
            error("Could not replace ${path.path}")
        }
        path.parentFile?.mkdirs()
        FileUtils.symlink(target.path, path.path)
        if (!Files.isSymbolicLink(path.toPath())) {
            error("Could not link ${path.path}")
        }
    }

    private const val UiFontRevision = "1"
    private const val UiFontFamily = "Google Sans Flex"
    private const val fontAssetDirectory = "linux/fonts"
    private val uiFontFiles = listOf("GoogleSansFlex-Regular.ttf", "GoogleSansFlex-Bold.ttf")
    private val desktopKey = "Control Panel\\Desktop"
    private val fontSubstitutesKey = "Software\\Microsoft\\Windows NT\\CurrentVersion\\FontSubstitutes"
    private val emulators = mapOf(
        "Software\\Microsoft\\Wow64\\x86" to "libwow64fex.dll",
        "Software\\Microsoft\\Wow64\\amd64" to "libarm64ecfex.dll",
    )
    private val uiFontMetrics = listOf(
        "CaptionFont",
        "SmCaptionFont",
        "MenuFont",
        "MessageFont",
        "StatusFont",
        "IconFont",
    )
    /**
     * Checked line by line in user.reg by isPrepared through sectionMatches.
     */
    private val graphicsDriverValues = mapOf("Graphics" to WineRegistry.string("x11"))

    private const val GladioClient = "libgladioclient.so"
    /**
     * Linked by relative name from libvulkan.so.1 when present next to it.
     */
    private const val KhronosVulkanLoader = "libvulkan.so.1.4.315"
    private const val SystemVulkanLoader = "/system/lib64/libvulkan.so"
}
