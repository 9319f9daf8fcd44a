package io.pelnoria.swiff.linux.wine

/** Runtime tuning profile for translated graphics, CPU execution and Mesa. */
enum class RuntimePerformanceProfile(val id: String) {
    /** Conservative semantics and synchronous VSync-compatible presentation. */
    COMPATIBILITY("compatibility"),

    /** Preserves broad compatibility while enabling useful translator and
     * driver optimizations. */
    BALANCED("balanced"),

    /** Favors lower latency and fewer CPU transition barriers. */
    PERFORMANCE("performance");

    companion object {
        /**
         * A null or unknown id falls back to BALANCED, which is also the launch spec default.
         */
        fun fromId(id: String?): RuntimePerformanceProfile =
            entries.firstOrNull { it.id == id } ?: BALANCED
    }
}
