/*
 * Immutable value carrying one release's tag, title, body, APK URL and APK size.
 */
package io.pelnoria.swiff.data.repository

data class AppRelease(
    val tag: String,
    val title: String,
    val body: String,
    val apkUrl: String,
    val apkSize: Long
)
