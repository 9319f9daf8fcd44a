package io.pelnoria.swiff

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
import org.robolectric.shadows.ShadowChoreographer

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
 * The app's data dir (files/, databases/, datastore/, shared_prefs/ ...) is laid in from the
 * folder start.home before the app starts and copied back after it stopped, so runs go on where
 * the last one ended. start.skipOnboarding=true stores onboarding as accepted through the app's
 * own SettingsRepository before the activity starts.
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
        val dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("io.pelnoria.swiff-dataDir").toFile()
        home.copyRecursively(dataDir, overwrite = true)

        val app = ApplicationProvider.getApplicationContext<SwiffApplication>()
        check(app.filesDir.parentFile!!.canonicalFile == dataDir.canonicalFile) { "data dir is ${app.filesDir.parent}" }
        val container = app.container
        if (prop("skipOnboarding") == "true") runBlocking { container.settingsRepository.setOnboardingAccepted() }

        // Frames come every 16 ms of the looper's clock, which only settle() moves on, so a
        // screen with an endless animation (a loading spinner) still settles.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java, intent(app)).setup()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the first frame
            val activity = controller.get()
            if (!activity.isFinishing) controller.windowFocusChanged(true)
            val text = settle()
            val finished = if (activity.isFinishing) "\n(The activity has finished.)" else ""
            val report = "$text$finished\n\nPNG: ${drawScreen(png)}\nData folder: $home\n"
            print(report)
            prop("out")?.let { File(it).writeText(report) }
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
            keep(dataDir, home)
        }
    }

    /** Copies the app's data dir back into the home folder, in place of what was there. */
    private fun keep(dataDir: File, home: File) {
        val next = File(home.parentFile, home.name + ".new").apply { deleteRecursively() }
        dataDir.copyRecursively(next)
        home.deleteRecursively()
        check(next.renameTo(home)) { "could not move $next to $home" }
    }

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
        while (stable < 10 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            val now = screenText()
            if (now == last) stable++ else { stable = 0; last = now }
        }
        return last
    }

    private fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    /** The texts and content descriptions of every window's Compose semantics, in order. */
    private fun screenText(): String {
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { lines += it }
            node.config.getOrNull(SemanticsProperties.Text)?.let { texts -> lines += texts.map { it.text } }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { lines += it.text }
            node.children.forEach(::walk)
        }
        fun roots(view: View): List<ViewRootForTest> = listOfNotNull(view as? ViewRootForTest) +
            if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList()
        windows().forEachIndexed { index, window ->
            if (index > 0) lines += "--- window ${index + 1} ---"
            roots(window).forEach { it.measureAndLayoutForTest(); walk(it.semanticsOwner.rootSemanticsNode) }
        }
        return lines.filter { it.isNotBlank() }.joinToString("\n")
    }

    /** Draws the windows (the activity's decor view, then any dialog over it) into [png]. */
    private fun drawScreen(png: File): File {
        val shown = windows()
        val display = RuntimeEnvironment.getApplication().resources.displayMetrics
        val bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val screen = Rect(0, 0, bitmap.width, bitmap.height)
        val frame = Rect()
        for (window in shown) {
            val params = window.layoutParams as? WindowManager.LayoutParams ?: WindowManager.LayoutParams()
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // Robolectric puts every window at 0,0: place it by its gravity, as the window manager does.
            val gravity = params.gravity.takeIf { it != 0 } ?: Gravity.CENTER
            Gravity.apply(gravity, window.width, window.height, screen, params.x, params.y, frame)
            canvas.save()
            canvas.translate(frame.left.toFloat(), frame.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        png.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return png
    }
}
