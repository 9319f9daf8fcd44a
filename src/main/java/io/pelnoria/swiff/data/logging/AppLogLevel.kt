/*
 * Maps each level to a logcat priority and a Wine debug channel list, keyed by a stored id.
 */
package io.pelnoria.swiff.data.logging

enum class AppLogLevel(
    val id: String,
    val logcatPriority: String,
    val wineDebug: String,
) {
    BASIC("basic", "I", "err+all"),
    DETAILED("detailed", "D", "err+all,warn+all,fixme+all"),
    VERBOSE(
        "verbose",
        "V",
        "err+all,warn+all,fixme+all,+vulkan,+d3d,+module,+wininet,+winsock,+rpc,+ole,+secur32,+cursor,+rawinput",
    );

    companion object {
        /**
         * Null or unknown ids fall back to BASIC.
         */
        fun fromId(value: String?): AppLogLevel = entries.firstOrNull { it.id == value } ?: BASIC
    }
}
