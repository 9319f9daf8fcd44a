/*
 * Manages the Windows Flash Player projector inside a Wine prefix. It finds player files in a
 * component store, places the chosen one at a fixed path under drive C, and builds the launch spec
 * that runs it. launch always points at DOS_PATH, the DOS form of the file that deploy sets up, so
 * deploy has to succeed first for a launch to find the player. launch also mirrors custom SWF
 * content into the prefix, and it adds DLL overrides and registry entries that stop Wine from
 * opening a browser. validate checks a candidate file's PE header, machine type and SHA-256.
 */
package io.pelnoria.swiff.linux

import android.content.Context

import io.pelnoria.swiff.domain.flashPlayerPackFiles
import io.pelnoria.swiff.linux.wine.DxvkRuntime
import io.pelnoria.swiff.linux.wine.GraphicsSelection
import io.pelnoria.swiff.linux.wine.RuntimeCapabilities
import io.pelnoria.swiff.linux.wine.RuntimeLaunchSpec
import io.pelnoria.swiff.linux.wine.RuntimePerformanceProfile
import io.pelnoria.swiff.linux.wine.RuntimePlayerAdapter
import io.pelnoria.swiff.linux.wine.RuntimeWorkload
import io.pelnoria.swiff.linux.wine.WinePaths
import io.pelnoria.swiff.linux.wine.with

import java.io.File

object FlashProjector : RuntimePlayerAdapter {
    override val workload = RuntimeWorkload.FLASH_PROJECTOR
    override val capabilities = RuntimeCapabilities(
        fullscreenHotkey = true,
        network = true,
    )

    private const val PLAYER_DIR = "swiff-player"
    private const val FILE_NAME = "flashplayer.exe"
    /**
     * Resolves to C:\swiff-player\flashplayer.exe, which is the DOS name of the file returned by
     * deployed.
     */
    private const val DOS_PATH = "C:\\$PLAYER_DIR\\$FILE_NAME"
    private const val PACK_DIR = "components/flash-players"

    /** SHA-256 of the supported Windows projector. */
    const val SUPPORTED_SHA256 =
        "a4b333ac1da12026989549015303d82231982838bccfb544ba5fd188746066f0"

    fun store(context: Context): File = File(WinePaths.home(context), PACK_DIR)
    fun legacyStore(context: Context): File = File(WinePaths.home(context), FILE_NAME)
    fun player(context: Context, name: String): File {
        // A blank name falls back to the stock projector, so player(context, "") resolves to
        // <store>/Flash/flashplayer_32_sa.exe.
        val selected = name.ifBlank { "flashplayer_32_sa.exe" }
        return File(store(context), "Flash/$selected")
    }
    fun deployed(context: Context): File =
        File(WinePaths.prefix(context), "drive_c/$PLAYER_DIR/$FILE_NAME")
    /**
     * True only when every name in flashPlayerPackFiles exists as a regular file under the store's
     * Flash directory; an empty list gives true.
     */
    fun isAvailable(context: Context): Boolean = flashPlayerPackFiles.all {
        File(store(context), "Flash/$it").isFile
    }

    fun deploy(context: Context, name: String, graphics: GraphicsSelection = GraphicsSelection()): Boolean {
        val installed = player(context, name)
        // Returns false without touching the prefix when the selected player is missing or Wine is
        // not installed.
        if (!installed.isFile || !WinePaths.isInstalled(context)) return false
        val deployed = deployed(context)
        WinePaths.replaceLink(deployed, installed)
        WinePaths.replaceLink(
            File(deployed.parentFile, "FlashpointProxy.exe"),
            File(store(context), "Flash/FlashpointProxy.exe"),
        )
        File(WinePaths.prefix(context), "drive_c/windows/$FILE_NAME").delete()
        // Writes the same mms.cfg under both system32 and syswow64. It turns off auto-update and
        // sets DisableHardwareAcceleration to 0 only when the chosen Direct3D renderer is
        // accelerated, and to 1 otherwise.
        listOf("system32", "syswow64").forEach {
            val policy = File(WinePaths.prefix(context), "drive_c/windows/$it/Macromed/Flash/mms.cfg")
            policy.parentFile?.mkdirs()
            policy.writeText(
                listOf(
                    "AutoUpdateDisable=1",
                    "SilentAutoUpdateEnable=0",
                    "DisableHardwareAcceleration=${if (graphics.direct3dRenderer.accelerated) 0 else 1}",
                    "OverrideGPUValidation=1",
                ).joinToString("\n", postfix = "\n"),
            )
        }
        // Success is judged by whether the deployed path is now a regular file.
        return deployed.isFile
    }

    /** Copies a custom SWF into the Wine prefix and returns its DOS path; other paths are returned unchanged. */
    fun contentPath(context: Context, path: String): String {
        // Only a name like CUSTOM_<hex digits and dashes>.swf, found anywhere in path and matched
        // case-insensitively, is looked up in filesDir/custom. For example, .../CUSTOM_ab12.swf
        // maps to filesDir/custom/CUSTOM_ab12.swf.
        val source = Regex("CUSTOM_[0-9a-f-]+\\.swf", RegexOption.IGNORE_CASE)
            .find(path)?.value?.let { File(context.filesDir, "custom/$it") }
        if (source == null || !source.isFile) return path
        val target = File(WinePaths.prefix(context), "drive_c/swiff-content")
        val mirror = File(target, source.name)
        // The copy happens only when the mirror is missing or its length differs, so an unchanged
        // file is not copied again on each launch.
        if (!mirror.isFile || mirror.length() != source.length()) {
            target.mkdirs()
            source.copyTo(mirror, overwrite = true)
        }
        return "C:\\swiff-content\\${mirror.name}"
    }

    fun launch(
        context: Context,
        path: String,
        profile: RuntimePerformanceProfile,
        graphics: GraphicsSelection = GraphicsSelection(),
    ): RuntimeLaunchSpec {
        // Shadows the parameter so the projector receives the DOS path of a mirrored custom SWF
        // rather than the host path.
        val path = contentPath(context, path)
        val selectedCapabilities = capabilities.with(graphics)
        // DXVK is deployed into the prefix only when the graphics-adjusted capabilities call for
        // it.
        if (io.pelnoria.swiff.linux.wine.RuntimeConfigurationResolver.usesDxvk(
                selectedCapabilities
            )
        ) DxvkRuntime.deploy(context)
        return RuntimeLaunchSpec(
            program = DOS_PATH,
            arguments = listOf(path),
            environment = mapOf(
                "WINEDLLOVERRIDES" to io.pelnoria.swiff.linux.wine.RuntimeConfigurationResolver.dllOverrides(
                    selectedCapabilities, "winebrowser,winebrowser.exe,iexplore,iexplore.exe=d"
                ),
            ),
            desktop = "swiff",
            workload = workload,
            capabilities = selectedCapabilities,
            performanceProfile = profile,
            registry = browserSuppression(),
        )
    }

    /** Registry entries that clear the browser, mailer and URL handlers in the Wine prefix. */
    private fun browserSuppression(): Map<String, Map<String, String>> {
        val disabled = io.pelnoria.swiff.linux.wine.WineRegistry
        // Sets the default value "@" of each command key to an empty string, so the http, https
        // and htmlfile open commands have nothing to run.
        val noCommand = mapOf("@" to disabled.string(""))
        return mapOf(
            "Software\\Wine\\WineBrowser" to mapOf(
                "Browsers" to disabled.string(""),
                "Mailers" to disabled.string(""),
            ),
            "Software\\Classes\\http\\shell\\open\\command" to noCommand,
            "Software\\Classes\\https\\shell\\open\\command" to noCommand,
            "Software\\Classes\\htmlfile\\shell\\open\\command" to noCommand,
        )
    }

    fun validate(file: File): String? {
        // Checks run cheapest first: the size, then the MZ header, then the PE signature and
        // machine type, and only then a hash of the whole file.
        if (file.length() < 1024) return "The file is too small to be an executable"
        val header = ByteArray(64)
        file.inputStream().use { it.read(header) }
        if (header[0] != 'M'.code.toByte() || header[1] != 'Z'.code.toByte())
            return "The file is not a Windows executable"
        // Reads the little-endian 32-bit e_lfanew field at offset 60. For example, bytes 80 00 00
        // 00 give offset 128.
        val peOffset = (0..3).sumOf { (header[60 + it].toInt() and 0xff) shl (8 * it) }
        // There must be room for the 4-byte PE signature plus the 2-byte machine field that
        // follows it.
        if (peOffset <= 0 || peOffset + 6L > file.length()) return "The file is not a valid executable"
        val signature = ByteArray(6)
        file.inputStream().use {
            it.skip(peOffset.toLong())
            it.read(signature)
        }
        if (signature[0] != 'P'.code.toByte() || signature[1] != 'E'.code.toByte() ||
            signature[2] != 0.toByte() || signature[3] != 0.toByte()
        ) return "The file is not a Windows executable"
        val machine = (signature[4].toInt() and 0xff) or ((signature[5].toInt() and 0xff) shl 8)
        // 0x14c is the PE machine code for 32-bit x86, so 64-bit and ARM builds are rejected here.
        if (machine != 0x14c) return "The Windows Flash Player projector is required"
        val digest = java.security.MessageDigest.getInstance("SHA-256").digest(file.readBytes())
            .joinToString("") { "%02x".format(it) }
        // Returns null when the file is accepted, and otherwise a message explaining the
        // rejection.
        return if (digest == SUPPORTED_SHA256) null else "This projector version is not supported"
    }
}
