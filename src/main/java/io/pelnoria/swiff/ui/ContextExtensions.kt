package io.pelnoria.swiff.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import io.pelnoria.swiff.MainActivity

/**
 * Unwraps nested ContextWrappers until an Activity is found. Returns null when the chain ends at a
 * non-wrapper, such as an application context.
 */
fun Context.findActivity(): Activity? {
    var current = this
    while (current is ContextWrapper) {
        // Check before unwrapping, because an Activity is itself a ContextWrapper and unwrapping
        // it would skip past it.
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/** Opens the join flow for a session id, launching the activity through an
 *  Activity context when one is available. */
internal fun Context.startRemotePlayJoin(code: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("swiff://join/$code"))
        .setClass(this, MainActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    val activity = findActivity()
    if (activity != null) {
        activity.startActivity(intent)
    } else {
        // No Activity context is in scope — launch as a new task.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Whether any network with usable internet access is active; assumes yes when
 *  connectivity can't be queried. */
internal fun Context.hasInternet(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return true
    // No active network, or no capabilities for it, counts as offline. Only a missing service is
    // treated as online.
    val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
    // This is the declared INTERNET capability, so a network that has not been validated still
    // counts.
    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/** Whether the system can open a document picker. */
internal fun Context.hasDocumentPicker(): Boolean {
    // With CATEGORY_OPENABLE and a wildcard type, any picker for openable documents satisfies the
    // probe.
    val probe = Intent(Intent.ACTION_OPEN_DOCUMENT)
        .addCategory(Intent.CATEGORY_OPENABLE)
        .setType("*/*")
    return packageManager
        .queryIntentActivities(probe, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
}

/** Whether the system can open a folder picker. */
internal fun Context.hasFolderPicker(): Boolean {
    val probe = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
    return packageManager
        .queryIntentActivities(probe, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
}
