package io.pelnoria.swiff

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ShortcutManager
import android.os.Bundle
import android.provider.MediaStore
import io.pelnoria.swiff.ui.screens.TestFolderProvider
import java.io.File
import java.nio.file.Path
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.util.TempDirectory

/**
 * Not a test: the system's part of the host that StartApp runs the app on (README, "Run the app").
 * - [dataDir]: the app's data dir is one folder from run to run, as on a device;
 * - [install]: the device has a documents UI and a photo picker, whose files and folders are served
 *   by TestFolderProvider over this machine's files;
 * - [sent]: an intent the app starts is delivered to the app's activity when it resolves to it (as
 *   for its singleTask activity), else printed, as is a shortcut pinned to the launcher; one started
 *   for a result waits for [answer] (the steps pick:PATH;PATH... and cancel).
 */
internal object StartHost {
    /** The app's activity, set by StartApp once it is built. */
    lateinit var controller: ActivityController<out Activity>
    private var waiting: ShadowActivity.IntentForResult? = null
    private val pinned = mutableSetOf<String>()

    /** Makes [home] the app's data dir; call it before the app is built. */
    fun dataDir(home: File): File {
        // Robolectric takes the app's data dir from its temp directory (as PACKAGE-dataDir).
        RuntimeEnvironment.setTempDirectory(object : TempDirectory("swiff-start") {
            override fun createIfNotExists(name: String): Path =
                if (name.endsWith("-dataDir")) home.toPath() else super.createIfNotExists(name)
        })
        return home
    }

    /** The documents UI and photo picker of the device, and the provider of their files. */
    fun install(app: Application) {
        TestFolderProvider.install(File("/"))
        val packages = shadowOf(app.packageManager)
        fun activity(name: String, vararg filters: IntentFilter) {
            val component = ComponentName(name.substringBeforeLast('/'), name.substringAfterLast('/'))
            packages.addActivityIfNotPresent(component)
            filters.forEach { packages.addIntentFilterForActivity(component, it) }
        }
        fun filter(action: String, vararg types: String) = IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            types.forEach(::addDataType)
        }
        val openable = listOf(Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_CREATE_DOCUMENT, Intent.ACTION_GET_CONTENT)
            .map { filter(it, "*/*").apply { addCategory(Intent.CATEGORY_OPENABLE) } }
        activity("com.android.documentsui/com.android.documentsui.picker.PickActivity",
            *openable.toTypedArray(), filter(Intent.ACTION_OPEN_DOCUMENT_TREE))
        activity("com.android.providers.media.module/com.android.providers.media.photopicker.PhotoPickerActivity",
            filter(MediaStore.ACTION_PICK_IMAGES), filter(MediaStore.ACTION_PICK_IMAGES, "image/*", "video/*"))
    }

    /**
     * Hands on what the app started since the last call: intents to the app's own activity go to
     * its onNewIntent; the others, and new pinned shortcuts, are described in the lines returned.
     */
    fun sent(): String {
        val activity = controller.get()
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.toList().asReversed()
        shadowOf(activity.application).clearNextStartedActivities()
        val lines = mutableListOf<String>()
        for (start in started) {
            val intent = start.intent
            val own = intent.component?.packageName == activity.packageName || intent.component == null &&
                activity.packageManager.queryIntentActivities(Intent(intent).setPackage(activity.packageName), 0).isNotEmpty()
            when {
                start.requestCode >= 0 -> {
                    waiting = start
                    lines += "(Waits for a result, step pick:PATH or cancel: ${describe(intent)})"
                }
                own -> {
                    lines += "(Delivered to the app: ${describe(intent)})"
                    controller.newIntent(intent)
                }
                else -> lines += "(Sent to another app: ${describe(intent)})"
            }
        }
        for (shortcut in activity.getSystemService(ShortcutManager::class.java)!!.pinnedShortcuts) {
            if (pinned.add(shortcut.id)) {
                lines += "(Pinned to the launcher: shortcut ${shortcut.id} \"${shortcut.shortLabel}\", ${shortcut.intent?.let(::describe)})"
            }
        }
        return lines.joinToString("") { "$it\n" }
    }

    /**
     * The steps pick:PATH;PATH... and cancel: answers the last activity started for a result with
     * the URIs of those files (or that folder), a file created at PATH for a new document (in PATH
     * when it is a folder, under the name the app offers), or no result.
     */
    fun answer(verb: String, argument: String) {
        val request = waiting ?: error("no picker is open")
        val intent = request.intent
        val activity = controller.get()
        if (verb == "cancel") {
            waiting = null
            shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null)
            return
        }
        val files = argument.split(';').filter { it.isNotBlank() }.map { File(it.trim()).absoluteFile }
        require(files.isNotEmpty()) { "pick: needs a path" }
        val multiple = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false) ||
            intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 1) > 1
        require(files.size == 1 || multiple) { "this picker takes one path" }
        val picked = when (intent.action) {
            Intent.ACTION_OPEN_DOCUMENT_TREE -> files.onEach { require(it.isDirectory) { "$it is not a folder" } }
            Intent.ACTION_CREATE_DOCUMENT -> files.map { path ->
                val file = if (path.isDirectory) File(path, intent.getStringExtra(Intent.EXTRA_TITLE) ?: "untitled") else path
                file.parentFile?.mkdirs()
                file.createNewFile()
                file
            }
            else -> files.onEach { require(it.isFile) { "$it is not a file" } }
        }
        val uris = picked.map(TestFolderProvider::uri)
        val result = Intent().addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION,
        )
        if (uris.size == 1) result.data = uris[0]
        if (multiple) {
            result.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        waiting = null
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result)
    }

    /** An intent's action, data, type, categories, component and extras (an intent in them described too). */
    private fun describe(intent: Intent): String = buildList {
        add(intent.action ?: "(no action)")
        intent.data?.let { add("data=$it") }
        intent.type?.let { add("type=$it") }
        intent.categories?.let { add("categories=${it.sorted()}") }
        intent.component?.let { add("component=${it.flattenToShortString()}") }
        intent.extras?.let { extras -> extras.keySet().sorted().forEach { add("$it=${value(extras, it)}") } }
    }.joinToString(" ")

    @Suppress("DEPRECATION")
    private fun value(extras: Bundle, key: String): String = when (val value = extras.get(key)) {
        is Intent -> "[${describe(value)}]"
        is CharSequence -> "\"$value\""
        is Array<*> -> value.contentToString()
        is IntArray -> value.contentToString()
        is LongArray -> value.contentToString()
        else -> value.toString()
    }
}
