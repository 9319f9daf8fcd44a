package io.pelnoria.swiff.ui.screens

/**
 * As a data class, equality compares name, type and text.
 */
internal data class LicenseInfo(val name: String, val type: String, val text: String)
