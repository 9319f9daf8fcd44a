package io.pelnoria.swiff.linux.wine

/** Direct3D renderer, driver choices and their driver-specific options. */
data class GraphicsSelection(
    val direct3dRenderer: Direct3DRenderer = Direct3DRenderer.NONE,
    val graphicsDriver: GraphicsDriver = GraphicsDriver.WRAPPER,
    val openglDriver: OpenGLDriver = OpenGLDriver.VIRGL,
    val vortekMemoryType: Byte = 0,
    val vortekVulkanVersion: Int = 0,
    val vortekMaxDeviceMemory: Short = 0,
    val vortekDriver: String? = null,
    val turnipMaxDeviceMemory: Int = 0,
    val turnipDirectRendering: Boolean = true,
    val turnipSyncEveryFrame: Boolean = false,
    val virglGlVersion: String = "3.1",
    val virglDisableVertexArrayBgra: Boolean = true,
)
