/*
 * Holds option key names and the variant encoding. Per-runtime variant choices are packed into one
 * string of key=value entries joined by a control character, decoded back into a map, and looked
 * up with active choices taking priority over pending ones; option values live in a map under
 * runtime.option keys.
 */
package io.pelnoria.swiff.domain

const val WebPlayerOption = "webPlayer"
const val GraphicsDriverOption = "graphicsDriver"
const val PerformanceProfileOption = "performanceProfile"
const val GraphicsAccelerationOption = "graphicsAcceleration"
const val PlayerVersionOption = "playerVersion"
const val VortekDriverOption = "vortekDriver"
const val VortekVulkanVersionOption = "vortekVulkanVersion"
const val VortekMaxDeviceMemoryOption = "vortekMaxDeviceMemory"
const val VortekMemoryTypeOption = "vortekMemoryType"
const val TurnipVersionOption = "turnipVersion"
const val TurnipSyncEveryFrameOption = "turnipSyncEveryFrame"
const val TurnipDirectRenderingOption = "turnipDirectRendering"
const val TurnipMaxDeviceMemoryOption = "turnipMaxDeviceMemory"
const val VirglGlVersionOption = "virglGlVersion"
const val VirglVertexArrayBgraOption = "virglVertexArrayBgra"
const val OpenGLDriverOption = "openglDriver"
const val Direct3DRendererOption = ""

/** A selectable runtime variant with its display label. */
data class RuntimeVariant(val id: String, val label: String)

/** Value meaning the variant is chosen automatically. */
const val AutomaticVariant = "auto"

/** Separator between encoded variant entries. */
private const val EntrySeparator = '\u001F'

/** Encodes each entry as `key=value`. */
fun encodeRuntimeVariants(values: Map<String, String>): String = values.entries
    .joinToString(EntrySeparator.toString()) { (key, value) -> "$key=$value" }

/**
 * Null decodes to an empty map; when a key appears twice, the last entry wins.
 */
fun decodeRuntimeVariants(value: String?): Map<String, String> = (value ?: "")
    .split(EntrySeparator)
    .mapNotNull { entry ->
        val equals = entry.indexOf('=')
        // Drops entries with no '=', an empty key or an empty value, so an encoded empty value
        // does not survive decoding; a value may itself contain '=' because only the first one
        // splits.
        if (equals <= 0 || equals == entry.lastIndex) return@mapNotNull null
        entry.take(equals) to entry.drop(equals + 1)
    }
    .toMap()

/**
 * Returns "auto" when neither string has an entry for the runtime.
 */
fun effectiveRuntimeVariant(
    runtime: String,
    active: String?,
    pending: String?,
): String = decodeRuntimeVariants(active)[runtime]
    ?: decodeRuntimeVariants(pending)[runtime]
    ?: AutomaticVariant

/** Key under which a runtime's option is stored. */
fun runtimeOptionKey(runtime: String, option: String): String = "$runtime.$option"

/**
 * A blank stored value counts as absent and yields the default.
 */
fun runtimeOption(
    options: Map<String, String>,
    runtime: String,
    option: String,
    default: String,
): String = options[runtimeOptionKey(runtime, option)]?.ifBlank { null } ?: default
