package io.pelnoria.swiff.data.runtime

/** Kinds of content a runtime can launch. */
enum class RuntimeContentType {
    FLASH,
    HTML5,
    SHOCKWAVE,
    J2ME,
    UNITY,
    SCRATCH,
    WEB,
}
