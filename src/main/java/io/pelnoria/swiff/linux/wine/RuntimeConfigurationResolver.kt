/*
 * Builds the environment variables and the DLL override string for a guest launch from its
 * renderer, performance profile and workload. environment merges four maps in a fixed order, so
 * later maps win on shared keys. It then rebuilds TU_DEBUG so that values from both sides survive
 * the merge. The chosen Direct3D renderer drives WINE_D3D_CONFIG and also decides whether
 * DxvkRuntime's variables and overrides are added. All state is constant maps and strings, so the
 * calls need no order.
 */
package io.pelnoria.swiff.linux.wine

object RuntimeConfigurationResolver {
    /**
     * The merge order is graphics, performance, workload, then vulkan; for example, a
     * BROWSER_PLUGIN workload resets the FEX TSO keys to 1 even under PERFORMANCE.
     */
    fun environment(spec: RuntimeLaunchSpec): Map<String, String> {
        val graphics = graphicsEnvironment(spec.capabilities)
        val performance = performanceEnvironment(spec.performanceProfile)
        val workload = workloadEnvironment(spec.workload)
        val vulkan = turnipEnvironment(spec.capabilities)
        // Plain map addition would keep only the last TU_DEBUG, so the surviving value from the
        // first three maps is joined with the vulkan value, with blanks dropped and duplicates
        // removed: noconform plus x gives noconform,x.
        val tuDebug = listOfNotNull((graphics + performance + workload)["TU_DEBUG"], vulkan["TU_DEBUG"])
            .filter { it.isNotBlank() }
            .distinct()
        return graphics + performance + workload + vulkan +
            if (tuDebug.isEmpty()) emptyMap() else mapOf("TU_DEBUG" to tuDebug.joinToString(","))
    }

    fun graphicsEnvironment(capabilities: RuntimeCapabilities): Map<String, String> = buildMap {
        put("WINE_D3D_CONFIG", direct3dConfig(capabilities))
        if (usesDxvk(capabilities)) putAll(DxvkRuntime.environment)
    }

    /**
     * User overrides come first and DXVK's follow, separated by ';'; with neither present, the
     * result is an empty string.
     */
    fun dllOverrides(capabilities: RuntimeCapabilities, userOverrides: String = ""): String = buildList {
        if (userOverrides.isNotBlank()) add(userOverrides)
        if (usesDxvk(capabilities)) add(DxvkRuntime.dllOverrides)
    }.joinToString(";")

    /**
     * DXVK and WINED3D share renderer=gl and the adapter settings, differing only in csmt; NONE
     * has no adapter settings.
     */
    fun direct3dConfig(capabilities: RuntimeCapabilities): String = when (capabilities.direct3dRenderer) {
        Direct3DRenderer.DXVK -> DXVK_CONFIG
        Direct3DRenderer.WINED3D -> WINED3D_CONFIG
        Direct3DRenderer.NONE -> "renderer=gdi"
    }

    fun usesDxvk(capabilities: RuntimeCapabilities): Boolean =
        capabilities.direct3dRenderer == Direct3DRenderer.DXVK

    private fun workloadEnvironment(workload: RuntimeWorkload): Map<String, String> =
        if (workload == RuntimeWorkload.BROWSER_PLUGIN) browserSafety else emptyMap()

    /**
     * Each profile map is added onto fexBase, so FEX_MONOHACKS=1 is set for every profile.
     */
    private fun performanceEnvironment(profile: RuntimePerformanceProfile): Map<String, String> {
        return when (profile) {
            // This is the only profile without TU_DEBUG, so it adds nothing to the merged value.
            RuntimePerformanceProfile.COMPATIBILITY -> mapOf(
                "MESA_VK_WSI_PRESENT_MODE" to "fifo",
                "GLADIO_NO_ERROR" to "0",
                "FEX_TSOENABLED" to "1",
                "FEX_VECTORTSOENABLED" to "1",
                "FEX_MEMCPYSETTSOENABLED" to "1",
                "FEX_HALFBARRIERTSOENABLED" to "1",
                "FEX_X87REDUCEDPRECISION" to "0",
                "FEX_MULTIBLOCK" to "0",
                "FEX_MAXINST" to "500",
            )
            RuntimePerformanceProfile.BALANCED -> mapOf(
                "MESA_VK_WSI_PRESENT_MODE" to "mailbox",
                "TU_DEBUG" to "noconform",
                "GLADIO_NO_ERROR" to "1",
                "FEX_TSOENABLED" to "0",
                "FEX_VECTORTSOENABLED" to "0",
                "FEX_MEMCPYSETTSOENABLED" to "0",
                "FEX_HALFBARRIERTSOENABLED" to "1",
                "FEX_X87REDUCEDPRECISION" to "1",
                "FEX_MULTIBLOCK" to "1",
                "FEX_MAXINST" to "5000",
            )
            // This profile differs from BALANCED only in FEX_HALFBARRIERTSOENABLED=0.
            RuntimePerformanceProfile.PERFORMANCE -> mapOf(
                "MESA_VK_WSI_PRESENT_MODE" to "mailbox",
                "TU_DEBUG" to "noconform",
                "GLADIO_NO_ERROR" to "1",
                "FEX_TSOENABLED" to "0",
                "FEX_VECTORTSOENABLED" to "0",
                "FEX_MEMCPYSETTSOENABLED" to "0",
                "FEX_HALFBARRIERTSOENABLED" to "0",
                "FEX_X87REDUCEDPRECISION" to "1",
                "FEX_MULTIBLOCK" to "1",
                "FEX_MAXINST" to "5000",
            )
        }.let { fexBase + it }
    }

    private val fexBase = mapOf("FEX_MONOHACKS" to "1")
    /**
     * This map is merged after the profile map, so its keys override every profile's values;
     * FEX_SMCCHECKS is set only here.
     */
    private val browserSafety = mapOf(
        "FEX_TSOENABLED" to "1",
        "FEX_VECTORTSOENABLED" to "1",
        "FEX_MEMCPYSETTSOENABLED" to "1",
        "FEX_HALFBARRIERTSOENABLED" to "1",
        "FEX_SMCCHECKS" to "mtrack",
    )

    private const val D3D_ADAPTER_CONFIG =
        "VideoPciDeviceID=1728,VideoPciVendorID=4318," +
            "OffscreenRenderingMode=fbo,strict_shader_math=1,VideoMemorySize=2048"
    private const val WINED3D_CONFIG =
        "renderer=gl,csmt=0,$D3D_ADAPTER_CONFIG"
    private const val DXVK_CONFIG =
        "renderer=gl,csmt=3,$D3D_ADAPTER_CONFIG"
}
