package io.pelnoria.swiff.ui.player

/**
 * The Linux programs and the X11 window class names each one's windows may carry.
 */
enum class LinuxProgram(vararg val wmClasses: String) {
    FLASH_PROJECTOR("flashplayer"),
    /**
     * A program may match several window classes; this one has three.
     */
    SHOCKWAVE_PROJECTOR("projector.exe", "spr.exe", "sprd.exe"),
    NAVIGATOR("flashpointnavigator.exe"),
}
