package io.pelnoria.swiff.linux.wine

/** Direct3D implementation selected for Wine. */
enum class Direct3DRenderer(val id: String) {
    DXVK("dxvk"),
    WINED3D("wined3d"),
    NONE("none");

    /** True for every renderer except [NONE]. */
    val accelerated: Boolean get() = this != NONE

    companion object {
        /**
         * Null or unknown ids return [default] instead of throwing.
         */
        fun fromId(id: String?, default: Direct3DRenderer): Direct3DRenderer =
            entries.firstOrNull { it.id == id } ?: default
    }
}
