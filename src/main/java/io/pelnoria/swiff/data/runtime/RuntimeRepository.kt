package io.pelnoria.swiff.data.runtime

/**
 * Movie formats: Flash SWF plus the Director dcr, dir and dxr.
 */
internal val reservedContentExtensions = setOf("swf", "dcr", "dir", "dxr")
