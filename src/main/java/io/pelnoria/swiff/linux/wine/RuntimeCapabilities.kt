package io.pelnoria.swiff.linux.wine

/**
 * Runtime capability settings: renderer and driver selection, driver tuning values and
 * feature toggles. Pure data.
 */
data class RuntimeCapabilities(
    val direct3dRenderer: Direct3DRenderer = Direct3DRenderer.NONE,
    val graphicsDriver: GraphicsDriver = GraphicsDriver.WRAPPER,
    val openglDriver: OpenGLDriver = OpenGLDriver.VIRGL,
    val vortekMemoryType: Byte = 0,
    val vortekVulkanVersion: Int = 0,
    val vortekMaxDeviceMemory: Short = 0,
    /** Optional Vortek driver override; null when unset. */
    val vortekDriver: String? = null,
    val turnipMaxDeviceMemory: Int = 0,
    val turnipDirectRendering: Boolean = true,
    val turnipSyncEveryFrame: Boolean = false,
    val virglGlVersion: String = "3.1",
    val virglDisableVertexArrayBgra: Boolean = true,
    val audio: Boolean = true,
    val network: Boolean = false,
    val browserPlugin: Boolean = false,
    val sharedMemory: Boolean = true,
    val fullscreenHotkey: Boolean = false,
)
