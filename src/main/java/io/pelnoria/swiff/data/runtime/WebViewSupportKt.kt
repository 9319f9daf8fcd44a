/*
 * Accepts a version such as "120.0.1" when its major number reaches MinimumPlayerVersion, and
 * rejects any unparsable version.
 */
@file:JvmName("WebViewSupportKt")

package io.pelnoria.swiff.data.runtime

fun supportsWebViewPlayerVersion(version: String): Boolean {
    val major = version.substringBefore('.').toIntOrNull() ?: return false
    return major >= WebViewSupport.MinimumPlayerVersion
}
