package io.pelnoria.swiff

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.view.Display
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.local.SwiffDatabase
import java.io.File
import java.time.Duration
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWebView

/**
 * Not a test: starts the app the way its host does and shows its screen (README, "Run the app";
 * `bash tools/start.sh`). Maven's default test run skips it (its name doesn't end in Test).
 *
 * Robolectric builds SwiffApplication (and so AppContainer) from the real manifest, then launches
 * MainActivity with the intent given by the system properties start.action, start.data,
 * start.type, start.extras (KEY=VALUE,...) and start.text (EXTRA_TEXT; alone it makes an
 * ACTION_SEND text/plain). The main looper runs until the screen's text stops changing; the text
 * (Compose semantics: texts and content descriptions, in order) is printed and written to
 * start.out, and the windows are drawn into the PNG start.png.
 * The app's data dir (files/, databases/, datastore/, shared_prefs/ ...) is the folder start.home,
 * at one path from run to run as on a device, so runs go on where the last one ended; the
 * system's pickers and the intents the app sends are served by StartHost (steps pick:PATH;PATH...
 * and cancel answer a picker). start.skipOnboarding=true stores onboarding as accepted through the
 * app's own SettingsRepository before the activity starts.
 *
 * The device has a current WebView package (as a phone has), a battery and, with start.abi, the ABIs given.
 * start.steps (STEP|STEP|...) are then applied to the real windows one after another, the topmost
 * window first, and the screen's text is shown after each: click:TEXT and longclick:TEXT touch the
 * node with that text or content description at its centre, type:TEXT=VALUE sets a field's text,
 * scroll:TEXT scrolls until the text shows, back sends the Back key, wait:MS runs the clock on,
 * pinch:FACTOR spreads two fingers on the window's centre to FACTOR times their distance, tap:X,Y
 * touches the topmost window at a point (in the PNG's pixels).
 * start.display=QUALIFIERS gives the device a second, presentation-capable display of that size; a
 * step prefixed with second: acts on that display's windows, which the text and the PNG show too.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app is built only after its data is laid in
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
class StartApp {
    private fun prop(name: String) = System.getProperty("start.$name")?.takeIf { it.isNotEmpty() }

    @Test
    fun start() {
        val base = File(System.getProperty("user.home"), ".swiff-start")
        val home = File(prop("home") ?: "$base/home").absoluteFile.apply { mkdirs() }
        val png = File(prop("png") ?: "$base/screen.png").absoluteFile
        val dataDir = StartHost.dataDir(home)
        device()
        // start.web=DIR: the web hosts the app calls, served from DIR on this machine (stubs/webhosts), before the app builds its client.
        prop("web")?.let { webhosts.LocalWebHosts.start(File(it).absoluteFile) }

        val app = ApplicationProvider.getApplicationContext<SwiffApplication>()
        check(app.filesDir.parentFile!!.canonicalFile == dataDir.canonicalFile) { "data dir is ${app.filesDir.parent}" }
        StartHost.install(app)
        online(app)
        // The device's battery, as a phone reports it: the sticky BATTERY_CHANGED, at 80% and discharging.
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        val container = app.container
        if (prop("skipOnboarding") == "true") runBlocking { container.settingsRepository.setOnboardingAccepted() }

        // Frames come every 16 ms of the looper's clock, which only settle() moves on, so a
        // screen with an endless animation (a loading spinner) still settles.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java, intent(app)).setup()
            StartHost.controller = controller
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the first frame
            val activity = controller.get()
            if (!activity.isFinishing) controller.windowFocusChanged(true)
            val report = StringBuilder(settle())
            val out = prop("out")?.let(::File)
            out?.writeText("$report\n")
            for ((index, step) in prop("steps")?.split('|').orEmpty().filter { it.isNotBlank() }.withIndex()) {
                if (activity.isFinishing) break
                val failure = runCatching { step(step.trim()) }.exceptionOrNull()
                report.append("\n\n=== step ${index + 1}: $step ===\n")
                report.append(if (failure != null) "(The step failed: ${failure.message})" else settle())
                out?.writeText("$report\n")
                if (failure != null) break
            }
            if (activity.isFinishing) report.append("\n(The activity has finished.)")
            report.append("\n\nPNG: ${drawScreen(png)}\nData folder: $home\n")
            print(report)
            out?.writeText(report.toString())
            if (!activity.isDestroyed) controller.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        } finally {
            // The host's part at the end: stop the app's work, flush and close its stores, keep its data.
            runBlocking {
                withTimeoutOrNull(10_000) { container.applicationScope.coroutineContext.job.cancelAndJoin() }
                // An empty edit waits behind any write still queued in the settings DataStore.
                @Suppress("UNCHECKED_CAST")
                (Class.forName("io.pelnoria.swiff.data.repository.SettingsRepositoryKt")
                    .getDeclaredMethod("getSettingsStore", Context::class.java).apply { isAccessible = true }
                    .invoke(null, app) as DataStore<Preferences>).edit { }
            }
            (AppContainer::class.java.getDeclaredField("database").apply { isAccessible = true }
                .get(container) as SwiffDatabase).close()
        }
    }

    /** The device's part: a current WebView package, as a phone has, the ABIs of start.abi (primary first) and start.display's screen. */
    private fun device() {
        // An external display, as a connected screen is: listed in DISPLAY_CATEGORY_PRESENTATION.
        // Robolectric draws a presentation at the device's density, so the display gets that density unless one is given.
        prop("display")?.let { qualifiers ->
            val density = if ("dpi" in qualifiers) "" else "-${Resources.getSystem().displayMetrics.densityDpi}dpi"
            ShadowDisplayManager.addDisplay(qualifiers + density, Display.TYPE_EXTERNAL)
        }
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply {
            packageName = "com.android.webview"
            versionName = "131.0.6778.200"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.webview" }
        })
        prop("abi")?.split(',')?.map { it.trim() }?.let { abis ->
            ShadowBuild.setSupportedAbis(abis.toTypedArray())
            ShadowBuild.setSupported64BitAbis(abis.filter { "64" in it }.toTypedArray())
            ShadowBuild.setSupported32BitAbis(abis.filterNot { "64" in it }.toTypedArray())
        }
    }

    /** The device's network: connected, with validated internet access, as a phone on Wi-Fi has. */
    private fun online(context: Context) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** The steps act on the second display's windows (a step prefixed with second:), else on the device's own. */
    private var onSecond = false

    /** Applies one step of start.steps, [second:]VERB or VERB:ARGUMENT, to the windows. */
    private fun step(full: String) {
        onSecond = full.startsWith("second:")
        val step = full.removePrefix("second:")
        val argument = step.substringAfter(':', "")
        when (step.substringBefore(':')) {
            "click" -> touch(argument, 0)
            // Held well past the long-press time: the timeout runs on the real clock and resumes on the looper.
            "longclick" -> touch(argument, ViewConfiguration.getLongPressTimeout() * 3L)
            "type" -> type(argument.substringBefore('='), argument.substringAfter('=', ""))
            "scroll" -> scroll(argument)
            "back" -> {
                // To the topmost window, as the system sends it: a dialog or menu gets it before the activity.
                val window = windows().last()
                val time = SystemClock.uptimeMillis()
                window.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
                window.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
            }
            "wait" -> idle(argument.toLong())
            "pinch" -> pinch(argument.toFloat())
            // A button with no text or description: tapped where it is, in the PNG's pixels.
            "tap" -> touchAt(windows().last(), argument.split(',').let { Offset(it[0].toFloat(), it[1].toFloat()) }, 0)
            "pick", "cancel" -> StartHost.answer(step.substringBefore(':'), argument)
            else -> error("unknown step \"$step\"")
        }
    }

    /** Runs the main looper and the real clock on by [millis], in steps of 100 ms, so background work can post back. */
    private fun idle(millis: Long) {
        repeat(((millis + 99) / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }

    /** A touch down and up at the centre of the node labelled [label], held for [holdMillis]. */
    private fun touch(label: String, holdMillis: Long) {
        val (window, node) = find(label) ?: error("no \"$label\" on the screen")
        touchAt(window, node.boundsInWindow.center, holdMillis)
    }

    /** A touch down and up at [centre], in [window]'s pixels, held for [holdMillis]. */
    private fun touchAt(window: View, centre: Offset, holdMillis: Long) {
        val down = SystemClock.uptimeMillis()
        fun send(action: Int) = window.dispatchTouchEvent(
            MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, centre.x, centre.y, 0)
                .apply { source = InputDevice.SOURCE_TOUCHSCREEN },
        )
        send(MotionEvent.ACTION_DOWN)
        idle(holdMillis)
        send(MotionEvent.ACTION_UP)
    }

    /** Two fingers on the topmost window's centre, moved apart (or together) to [factor] times their distance. */
    private fun pinch(factor: Float) {
        val window = windows().last()
        val start = window.width / 8f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, fingers: Int, half: Float) {
            val properties = Array(fingers) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val points = Array(fingers) {
                MotionEvent.PointerCoords().apply { x = window.width / 2f + if (it == 0) -half else half; y = window.height / 2f; pressure = 1f }
            }
            window.dispatchTouchEvent(
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, properties, points, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0),
            )
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        send(MotionEvent.ACTION_DOWN, 1, start)
        send(MotionEvent.ACTION_POINTER_DOWN or second, 2, start)
        for (move in 1..10) send(MotionEvent.ACTION_MOVE, 2, start * (1 + (factor - 1) * move / 10))
        send(MotionEvent.ACTION_POINTER_UP or second, 2, start * factor)
        send(MotionEvent.ACTION_UP, 1, start * factor)
    }

    /** Sets the text of the field labelled [label]: a Compose text field, else an EditText (by its hint or text). */
    private fun type(label: String, value: String) {
        find(label) { SemanticsActions.SetText in it.config }?.let { (_, node) ->
            node.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
            node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
            return
        }
        fun views(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
        val field = windows().reversed().firstNotNullOfOrNull { window ->
            views(window).filterIsInstance<EditText>().lastOrNull { edit ->
                edit.isShown && listOf(edit.hint, edit.text, edit.contentDescription).any { it?.toString()?.contains(label, ignoreCase = true) == true }
            }
        } ?: error("no text field \"$label\"")
        field.requestFocus()
        field.setText(value)
        field.setSelection(value.length)
    }

    /** Scrolls the topmost window's lists (the largest first), forward then back, until [label] shows. */
    private fun scroll(label: String) {
        val window = windows().lastOrNull { w -> nodes(w).any { SemanticsActions.ScrollBy in it.config } }
            ?: error("nothing to scroll")
        val lists = nodes(window).filter { SemanticsActions.ScrollBy in it.config }
            .sortedByDescending { it.boundsInWindow.width * it.boundsInWindow.height }
        for (list in lists) for (sign in listOf(1f, -1f)) {
            val vertical = SemanticsProperties.VerticalScrollAxisRange in list.config
            val by = sign * 0.7f * if (vertical) list.boundsInWindow.height else list.boundsInWindow.width
            var moved = true
            var count = 0
            while (moved && count++ < 100) {
                if (find(label) != null) return
                val before = screenText()
                list.config[SemanticsActions.ScrollBy].action?.invoke(if (vertical) 0f else by, if (vertical) by else 0f)
                idle(300)
                moved = screenText() != before
            }
        }
        find(label) ?: error("\"$label\" did not show")
    }

    /**
     * The shown node whose text or content description is [label] (else contains it), and its
     * window, taking the topmost window first, and in a window the node drawn last (on top).
     */
    private fun find(label: String, where: (SemanticsNode) -> Boolean = { true }): Pair<View, SemanticsNode>? {
        for (window in windows().reversed()) {
            val nodes = nodes(window).filter(where)
            fun labels(node: SemanticsNode) = listOfNotNull(node.config.getOrNull(SemanticsProperties.ContentDescription),
                node.config.getOrNull(SemanticsProperties.Text)?.map { it.text },
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) }).flatten()
            val node = nodes.lastOrNull { n -> labels(n).any { it == label } }
                ?: nodes.lastOrNull { n -> labels(n).any { it.contains(label, ignoreCase = true) } }
            if (node != null) return window to node
        }
        return null
    }

    /** The window's Compose semantics nodes (merged, as a tap sees them) that show within the window. */
    private fun nodes(window: View): List<SemanticsNode> {
        val screen = androidx.compose.ui.geometry.Rect(0f, 0f, window.width.toFloat(), window.height.toFloat())
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        return roots(window).flatMap { it.measureAndLayoutForTest(); all(it.semanticsOwner.rootSemanticsNode) }
            .filter { !it.boundsInWindow.isEmpty && it.boundsInWindow.overlaps(screen) }
    }

    private fun roots(view: View): List<ViewRootForTest> = listOfNotNull(view as? ViewRootForTest) +
        if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList()

    private fun intent(context: Context): Intent {
        val intent = Intent(context, MainActivity::class.java)
        prop("action")?.let { intent.action = if ('.' in it) it else "android.intent.action.$it" }
        val data = prop("data")?.let(Uri::parse)
        val type = prop("type")
        if (data != null) intent.setDataAndType(data, type) else if (type != null) intent.type = type
        prop("extras")?.split(',')?.filter { '=' in it }?.forEach {
            intent.putExtra(it.substringBefore('='), it.substringAfter('='))
        }
        prop("text")?.let {
            intent.putExtra(Intent.EXTRA_TEXT, it)
            if (intent.action == null) intent.action = Intent.ACTION_SEND
            if (intent.type == null) intent.type = "text/plain"
        }
        // Without an action the launcher starts it.
        if (intent.action == null) intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return intent
    }

    /** Runs the main looper (and lets background work post back) until the text stays the same for 1 s of its clock. */
    private fun settle(): String {
        val deadline = System.currentTimeMillis() + 60_000
        var last = ""
        var stable = 0
        var sent = ""
        while (stable < 10 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            sent += StartHost.sent()
            val now = screenText()
            if (now == last) stable++ else { stable = 0; last = now }
        }
        return sent + last
    }

    /** The shown windows of the display the steps act on, bottom first. */
    private fun windows(): List<View> = allWindows().filter { second(it) == onSecond }

    /** Every shown window: the device's own display's, then the second display's, bottom first. */
    private fun allWindows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.sortedBy(::second)

    private fun second(window: View) = (window.display?.displayId ?: Display.DEFAULT_DISPLAY) != Display.DEFAULT_DISPLAY

    /** The texts and content descriptions of every window's Compose semantics, in order. */
    private fun screenText(): String {
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { lines += it }
            node.config.getOrNull(SemanticsProperties.Text)?.let { texts -> lines += texts.map { it.text } }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { lines += it.text }
            node.children.forEach(::walk)
        }
        allWindows().forEachIndexed { index, window ->
            if (index > 0) lines += "--- window ${index + 1}${if (second(window)) " (second display)" else ""} ---"
            roots(window).forEach { it.measureAndLayoutForTest(); walk(it.semanticsOwner.rootSemanticsNode) }
        }
        return lines.filter { it.isNotBlank() }.joinToString("\n")
    }

    /** Draws the windows (the activity's decor view, then any dialog over it) into [png], a second display's to the right. */
    private fun drawScreen(png: File): File {
        val shown = allWindows()
        val display = RuntimeEnvironment.getApplication().resources.displayMetrics
        // The second display's size is its windows' (Robolectric's Display reports the device's own).
        val secondWidth = shown.filter(::second).maxOfOrNull { it.width } ?: 0
        val secondHeight = shown.filter(::second).maxOfOrNull { it.height } ?: 0
        val bitmap = Bitmap.createBitmap(display.widthPixels + secondWidth, maxOf(display.heightPixels, secondHeight), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val main = Rect(0, 0, display.widthPixels, display.heightPixels)
        val frame = Rect()
        for (window in shown) {
            val screen = if (second(window)) Rect(main.right, 0, bitmap.width, secondHeight) else main
            val params = window.layoutParams as? WindowManager.LayoutParams ?: WindowManager.LayoutParams()
            canvas.save()
            canvas.clipRect(screen)
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // Robolectric puts every window at 0,0: place it by its gravity, as the window manager does.
            val gravity = params.gravity.takeIf { it != 0 } ?: Gravity.CENTER
            Gravity.apply(gravity, window.width, window.height, screen, params.x, params.y, frame)
            canvas.translate(frame.left.toFloat(), frame.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        png.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return png
    }
}
