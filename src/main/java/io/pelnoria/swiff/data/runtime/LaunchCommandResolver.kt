package io.pelnoria.swiff.data.runtime

private val swfExtensions = setOf("swf")

private val directorExtensions = setOf("dcr", "dir", "dxr", "cct", "cxt", "cst")

/**
 * Header tags for Director files; XFIR is RIFX reversed.
 */
private val directorSignatures = setOf("RIFX", "XFIR", "RIFF")

private val documentExtensions = setOf("html", "htm")

private val localContentHosts = setOf("localflash", "localhost", "127.0.0.1", "0.0.0.0")
