/*
 * Groups a license's name, type and text into one immutable value.
 */
package io.pelnoria.swiff.ui.screens

data class LicenseInfo(val name: String, val type: String, val text: String)
