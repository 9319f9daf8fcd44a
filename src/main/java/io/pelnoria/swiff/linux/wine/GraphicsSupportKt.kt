/*
 * Turns a variant's string options, read through runtimeOption, into typed graphics settings.
 * Device-dependent defaults come from GraphicsSupport, and unparsable values fall back to fixed
 * defaults. resolveGraphicsSelection gathers every setting into a GraphicsSelection, and with()
 * writes them onto RuntimeCapabilities. turnipEnvironment and virglEnvironment then turn those
 * capabilities into launch environment variables, each returning an empty map unless its driver is
 * the active one.
 */
@file:JvmName("GraphicsSupportKt")

package io.pelnoria.swiff.linux.wine

import io.pelnoria.swiff.data.runtime.AdrenotoolsDrivers
import io.pelnoria.swiff.domain.runtimeOption

/**
 * Sentinel option value; resolveVortekDriver turns it into null instead of looking up a library
 * path.
 */
const val SystemVortekDriver = "system"

/** Vulkan version reported by the default Vortek machine. */
const val DefaultVulkanVersion = "1.3"

/** OpenGL version reported by the default Virgl machine. */
const val DefaultVirglGlVersion = "3.1"

const val TurnipVersion = "26.0.6"

/**
 * Renderer Direct3D de la variante. Le défaut dépend de l'appareil.
 */
fun resolveDirect3DRenderer(variantId: String, map: Map<String, String>, renderer: Direct3DRenderer = GraphicsSupport.defaultRenderer): Direct3DRenderer =
    Direct3DRenderer.fromId(
        runtimeOption(map, variantId, "direct3dRenderer", renderer.id),
        renderer
    )

/**
 * Pilote Vulkan. WRAPPER sans libdrm et TURNIP sans accélération retombent
 * sur VORTEK.
 */
fun resolveGraphicsDriver(
    variantId: String,
    map: Map<String, String>,
    driver: GraphicsDriver = GraphicsSupport.defaultDriver
): GraphicsDriver {
    val driver = GraphicsDriver.fromId(
        runtimeOption(map, variantId, "graphicsDriver", driver.id),
        driver
    )
    // The downgrade applies to stored choices too, not only to the default. A stored TURNIP on a
    // device without acceleration resolves to VORTEK.
    return when (driver) {
        GraphicsDriver.WRAPPER -> if (GraphicsSupport.systemDriverAvailable) driver else GraphicsDriver.VORTEK
        GraphicsDriver.TURNIP -> if (GraphicsSupport.deviceSupportsAcceleration) driver else GraphicsDriver.VORTEK
        else -> driver
    }
}

/**
 * Non-numeric text gives 0, which turnipEnvironment reads as no heap override.
 */
fun resolveTurnipMaxDeviceMemory(variantId: String, map: Map<String, String>): Int =
    runtimeOption(map, variantId, "turnipMaxDeviceMemory", "0").toIntOrNull() ?: 0

/**
 * Only the exact string "1" counts as true; the option is on when unset.
 */
fun resolveTurnipDirectRendering(variantId: String, map: Map<String, String>): Boolean =
    runtimeOption(map, variantId, "turnipDirectRendering", "1") == "1"

fun resolveTurnipSyncEveryFrame(variantId: String, map: Map<String, String>): Boolean =
    runtimeOption(map, variantId, "turnipSyncEveryFrame", "0") == "1"

/**
 * The launch-time Turnip environment. When Turnip is not the active driver
 * this is empty.
 */
fun turnipEnvironment(capabilities: RuntimeCapabilities): Map<String, String> {
    val env = mutableMapOf<String, String>()
    // An early return means the Turnip options are ignored whenever another driver is selected.
    if (capabilities.graphicsDriver != GraphicsDriver.TURNIP) return env
    if (capabilities.turnipMaxDeviceMemory > 0) {
        env["TU_OVERRIDE_HEAP_SIZE"] = capabilities.turnipMaxDeviceMemory.toString()
    }
    if (capabilities.turnipDirectRendering) {
        env["MESA_VK_WSI_USE_HWBUF"] = "1"
    }
    if (capabilities.turnipSyncEveryFrame) {
        env["MESA_VK_WSI_FORCE_WAIT_FOR_FENCES"] = "1"
    }
    // The first matching branch wins. 710, 720 and 732 get gmem, while 750 falls to the range
    // branch and gets sysmem. Models below 700, including 0, set no TU_DEBUG.
    when (GraphicsSupport.adrenoModel) {
        710, 720, 732 -> env["TU_DEBUG"] = "gmem"
        in 700..Int.MAX_VALUE -> env["TU_DEBUG"] = "sysmem"
    }
    return env
}

/**
 * Vortek's memory-type override; 0 when unset or not a valid byte.
 */
fun resolveVortekMemoryType(variantId: String, map: Map<String, String>): Byte =
    runtimeOption(map, variantId, "vortekMemoryType", "0").toByteOrNull() ?: 0

/**
 * Resolves every graphics field for one variant from the same option map. Only the renderer and
 * driver defaults can be overridden by the caller. The option key virglVertexArrayBgra with its
 * default "1" makes virglEnvironment disable GL_EXT_vertex_array_bgra.
 */
fun resolveGraphicsSelection(
    variantId: String,
    map: Map<String, String>,
    renderer: Direct3DRenderer = GraphicsSupport.defaultRenderer,
    driver: GraphicsDriver = GraphicsSupport.defaultDriver
) = GraphicsSelection(
    direct3dRenderer = resolveDirect3DRenderer(variantId, map, renderer),
    graphicsDriver = resolveGraphicsDriver(variantId, map, driver),
    openglDriver = resolveOpenGLDriver(variantId, map),
    vortekMemoryType = resolveVortekMemoryType(variantId, map),
    vortekVulkanVersion = resolveVortekVulkanVersion(variantId, map),
    vortekMaxDeviceMemory = resolveVortekMaxDeviceMemory(variantId, map),
    vortekDriver = resolveVortekDriver(variantId, map),
    turnipMaxDeviceMemory = resolveTurnipMaxDeviceMemory(variantId, map),
    turnipDirectRendering = resolveTurnipDirectRendering(variantId, map),
    turnipSyncEveryFrame = resolveTurnipSyncEveryFrame(variantId, map),
    virglGlVersion = runtimeOption(map, variantId, "virglGlVersion", DefaultVirglGlVersion),
    virglDisableVertexArrayBgra = runtimeOption(
        map, variantId, "virglVertexArrayBgra", "1") == "1",
)

/**
 * Copies the twelve selection fields onto the receiver through copy.
 */
fun RuntimeCapabilities.with(selection: GraphicsSelection) = copy(
    direct3dRenderer = selection.direct3dRenderer,
    graphicsDriver = selection.graphicsDriver,
    openglDriver = selection.openglDriver,
    vortekMemoryType = selection.vortekMemoryType,
    vortekVulkanVersion = selection.vortekVulkanVersion,
    vortekMaxDeviceMemory = selection.vortekMaxDeviceMemory,
    vortekDriver = selection.vortekDriver,
    turnipMaxDeviceMemory = selection.turnipMaxDeviceMemory,
    turnipDirectRendering = selection.turnipDirectRendering,
    turnipSyncEveryFrame = selection.turnipSyncEveryFrame,
    virglGlVersion = selection.virglGlVersion,
    virglDisableVertexArrayBgra = selection.virglDisableVertexArrayBgra,
)

/**
 * OpenGL driver for Wine/Mesa. Default: VIRGL.
 */
fun resolveOpenGLDriver(
    variantId: String,
    map: Map<String, String>,
    driver: OpenGLDriver = OpenGLDriver.VIRGL
): OpenGLDriver = OpenGLDriver.fromId(
    runtimeOption(map, variantId, "openglDriver", driver.id),
    driver
)

/** Vulkan version encoded as major/minor in bits 31..22/21..12. */
fun resolveVortekVulkanVersion(variantId: String, map: Map<String, String>): Int {
    // Missing or non-numeric parts fall back to major 1 and minor 3. "2" gives 2.3, and "x.y"
    // gives 1.3.
    val parts = runtimeOption(map, variantId, "vortekVulkanVersion", DefaultVulkanVersion)
        .split(".")
    val major = parts.getOrNull(0)?.toIntOrNull() ?: 1
    val minor = parts.getOrNull(1)?.toIntOrNull() ?: 3
    // For "1.3": 1 shl 22 = 4194304, 3 shl 12 = 12288, plus 0x80 = 128, giving 4206720.
    return (major shl 22) or (minor shl 12) or 0x80
}

/** Advertised Vulkan heap cap. */
fun resolveVortekMaxDeviceMemory(variantId: String, map: Map<String, String>): Short =
    runtimeOption(map, variantId, "vortekMaxDeviceMemory", "0").toShortOrNull() ?: 0

/**
 * Optional replacement driver library path. Null keeps the system Vortek driver.
 */
fun resolveVortekDriver(variantId: String, map: Map<String, String>): String? =
    runtimeOption(map, variantId, "vortekDriver", SystemVortekDriver)
        .takeIf { it != SystemVortekDriver }
        ?.let(AdrenotoolsDrivers::libraryPath)

/**
 * Variables Virgl/Mesa injectées dans l'environnement de rendu, vides quand
 * le pilote OpenGL n'est pas Virgl.
 */
fun virglEnvironment(
    capabilities: RuntimeCapabilities,
    socketPath: String,
    driversPath: String
): Map<String, String> {
    val env = mutableMapOf<String, String>()
    // Only VIRGL fills the map; any other OpenGL driver gets an empty one.
    if (capabilities.openglDriver == OpenGLDriver.VIRGL) {
        env["GALLIUM_DRIVER"] = "virpipe"
        // The same socket path is exported under two variable names.
        env["VTEST_SOCKET_NAME"] = socketPath
        env["VIRGL_SERVER_PATH"] = socketPath
        env["VIRGL_NO_READBACK"] = "true"
        env["MESA_SHADER_CACHE_DISABLE"] = "true"
        env["LIBGL_DRIVERS_PATH"] = driversPath
        env["MESA_GL_VERSION_OVERRIDE"] = capabilities.virglGlVersion
        // GL_KHR_debug is always disabled. The leading minus marks each extension as removed, so
        // with the BGRA flag the value is "-GL_KHR_debug -GL_EXT_vertex_array_bgra".
        val disabledExtensions = mutableListOf("-GL_KHR_debug")
        if (capabilities.virglDisableVertexArrayBgra)
            disabledExtensions += "-GL_EXT_vertex_array_bgra"
        env["MESA_EXTENSION_OVERRIDE"] = disabledExtensions.joinToString(" ")
    }
    return env
}
