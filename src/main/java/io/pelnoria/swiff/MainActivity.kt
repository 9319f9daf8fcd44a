/*
 * Hosts the Compose UI and turns each incoming intent into one-shot requests for it: a direct
 * launch, an external SWF, a shared URL, a destination or a remote join. handleIntent writes these
 * into snapshot state, SwiffApp reads them, and the UI clears each one through its matching
 * handled callback. Key events pass first through gamepad navigation, which can re-send them as
 * keyboard events. Volume keys that get past it adjust the music stream.
 */
package io.pelnoria.swiff

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.InputDevice
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableStateOf
import io.pelnoria.swiff.data.discord.NativePresence
import io.pelnoria.swiff.data.remoteplay.RemotePlayHost
import io.pelnoria.swiff.data.remoteplay.roomCodeFromLink
import io.pelnoria.swiff.data.runtime.FlashRuntime
import io.pelnoria.swiff.data.runtime.ForcedRuntime
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.ui.DirectLaunchRequest
import io.pelnoria.swiff.ui.GamepadNavigation
import io.pelnoria.swiff.ui.SwiffApp
import io.pelnoria.swiff.ui.isFocusMoveKey
import io.pelnoria.swiff.ui.isGamepadSource
import io.pelnoria.swiff.ui.isNavigationBack
import io.pelnoria.swiff.ui.navigationKeyCode
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

class MainActivity : ComponentActivity() {
    /**
     * Snapshot state read inside setContent, so a write from handleIntent recomposes SwiffApp, and
     * setting a value back to null marks that request as consumed.
     */
    private val directLaunch = mutableStateOf<DirectLaunchRequest?>(null)
    private val externalSwf = mutableStateOf<Uri?>(null)
    private val sharedUrl = mutableStateOf<String?>(null)
    private val requestedDestination = mutableStateOf<String?>(null)
    private val remoteJoin = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in both onCreate and onResume, so it runs again each time the activity returns to
        // the foreground.
        NativePresence.attach(this)
        enableEdgeToEdge()
        val container = (application as SwiffApplication).container
        // Runs before setContent, so the first composition already sees the launch intent's
        // requests.
        handleIntent(intent)
        setContent {
            SwiffApp(
                container = container,
                directLaunch = directLaunch.value,
                externalSwf = externalSwf.value,
                sharedUrl = sharedUrl.value,
                requestedDestination = requestedDestination.value,
                remoteJoin = remoteJoin.value,
                onExitRequested = { finish() },
                onDirectLaunchHandled = { directLaunch.value = null },
                onExternalHandled = { externalSwf.value = null },
                onSharedHandled = { sharedUrl.value = null },
                onDestinationHandled = { requestedDestination.value = null },
                onRemoteJoinHandled = { remoteJoin.value = null },
            )
        }
    }

    override fun onResume() {
        super.onResume()
        NativePresence.attach(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest intent, and the state writes in
        // handleIntent update the UI that is already composed.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Turns gamepad navigation on for controller input, routes the navigation back key to the
     * back dispatcher on key-up, and re-dispatches other navigation keys to the decor view as
     * keyboard events. Returns whether the event was consumed.
     */
    private fun handleGamepadNavigation(event: KeyEvent): Boolean {
        val nav = GamepadNavigation
        // Only ever turns navigation on here, and only while no player is active.
        if (!nav.playerActive && isGamepadSource(event.source)) nav.setActive(true)

        if (isNavigationBack(event)) {
            // Both the down and up events are consumed, but back fires once, on key-up.
            if (event.action == KeyEvent.ACTION_UP) onBackPressedDispatcher.onBackPressed()
            return true
        }

        val code = navigationKeyCode(event)
        // Returning false here lets onKeyDown and onKeyUp continue to their volume handling and
        // the superclass.
        if (code == KeyEvent.KEYCODE_UNKNOWN) return isFocusMoveKey(event)

        // Keeps the original timing, action, repeat count, meta state, device, scan code and
        // flags, and swaps only the key code and the source.
        val synthetic = KeyEvent(
            event.downTime, event.eventTime, event.action, code, event.repeatCount,
            event.metaState, event.deviceId, event.scanCode, event.flags,
            InputDevice.SOURCE_KEYBOARD,
        )
        window.decorView.dispatchKeyEvent(synthetic)
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Volume keys reach the when below only when gamepad handling did not consume them.
        if (handleGamepadNavigation(event)) return true
        val direction = when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> AudioManager.ADJUST_RAISE
            KeyEvent.KEYCODE_VOLUME_DOWN -> AudioManager.ADJUST_LOWER
            KeyEvent.KEYCODE_VOLUME_MUTE -> AudioManager.ADJUST_TOGGLE_MUTE
            else -> return super.onKeyDown(keyCode, event)
        }
        // Holding volume up or down keeps stepping on each repeat, but mute toggles only on the
        // first press. Any exception from adjustStreamVolume is dropped, and the key is consumed
        // either way.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_MUTE || event.repeatCount == 0) {
            val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            runCatching {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI)
            }
        }
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (handleGamepadNavigation(event)) return true
        // Volume key-ups are consumed to match their key-downs.
        return if (
            keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
            keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
            keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
        ) {
            true
        } else {
            super.onKeyUp(keyCode, event)
        }
    }

    private fun handleIntent(intent: Intent) {
        // The debug branch returns before externalSwf, sharedUrl, the forced runtimes and
        // requestedDestination are touched, so those keep their earlier values.
        directLaunch.value = null
        remoteJoin.value = null
        if (intent.hasExtra(ExtraDesktopDebug)) {
            val tab = runCatching {
                intent.getStringExtra(ExtraDesktopDebug).orEmpty()
            }.getOrDefault("")
            // For example, the tab "logs" gives "CALTANIA_DEBUG:logs", and a blank tab gives plain
            // "CALTANIA_DEBUG".
            val suffix = tab.takeIf(String::isNotBlank)?.let { ":$it" }.orEmpty()
            directLaunch.value = DirectLaunchRequest("CALTANIA_DEBUG$suffix", false)
            return
        }
        externalSwf.value = null
        sharedUrl.value = null
        // Runtime overrides taken from intent extras.
        ForcedRuntime.flashRuntime = FlashRuntime.fromIdOrNull(
            intent.getStringExtra("io.pelnoria.swiff.FORCE_FLASH_RUNTIME"),
        )
        ForcedRuntime.webPlayer = WebPlayer.fromIdOrNull(
            intent.getStringExtra("io.pelnoria.swiff.FORCE_WEB_PLAYER"),
        )

        // Only the downloads value is kept; any other value, or no extra, gives null.
        requestedDestination.value = intent.getStringExtra(ExtraDestination)?.takeIf {
            it == DestinationDownloads
        }
        // A requested destination skips the game ID, share and view handling. Otherwise the first
        // match wins, in this order: game ID, shared text, then a viewed URI.
        if (requestedDestination.value == null) {
            // For example, " abc " launches "abc"; a missing or whitespace-only ID falls through.
            intent.getStringExtra(ExtraGameId)?.trim().orEmpty().takeIf { it.isNotBlank() }?.let {
                directLaunch.value = DirectLaunchRequest(it, null)
                return
            }
            if (intent.action == Intent.ACTION_SEND && intent.type == "text/plain") {
                val text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString().orEmpty()
                sharedUrl.value = Regex("""https?://\S+""", RegexOption.IGNORE_CASE)
                    .find(text)?.value
                    ?.trimEnd('.', ',', ')', ']', '}')
                return
            }
            if (intent.action == Intent.ACTION_VIEW) {
                intent.data?.let { uri ->
                    if (uri.scheme == "swiff" || uri.host.equals(RemotePlayHost, ignoreCase = true)) {
                        remoteJoin.value = roomCodeFromLink(uri.toString())
                        return
                    }
                    // For content URIs the name comes from the display-name column; a failed query
                    // or an empty result gives an empty name, so only the MIME type can mark such
                    // a file as SWF.
                    val name = if (uri.scheme == "content") {
                        runCatching {
                            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                                if (it.moveToFirst()) it.getString(0) else null
                            }
                        }.getOrNull().orEmpty()
                    } else {
                        uri.lastPathSegment.orEmpty()
                    }
                    if (name.lowercase(Locale.ROOT).endsWith(".swiffid")) {
                        val key = runCatching {
                            val stream = requireNotNull(contentResolver.openInputStream(uri))
                            stream.use { input ->
                                val reader = BufferedReader(InputStreamReader(input, Charsets.UTF_8), 8192)
                                // Reads up to 257 chars in one call. A result of -1, 0 or 257
                                // fails the check, and the exception becomes an empty key, so
                                // nothing launches.
                                val buffer = CharArray(256 + 1)
                                val length = reader.read(buffer)
                                check(length in 1..256) { "Invalid game ID" }
                                String(buffer, 0, length).trim()
                            }
                        }.getOrElse { "" }
                        if (key.isNotBlank()) directLaunch.value = DirectLaunchRequest(key, null)
                        // Returns even when the key is blank, so a .swiffid file is never treated
                        // as a SWF.
                        return
                    }
                    val mime = intent.type.orEmpty().lowercase(Locale.ROOT)
                    // The extension and MIME type are lowercased first, so ".SWF" matches too.
                    val isSwf = name.lowercase(Locale.ROOT).endsWith(".swf") ||
                        mime == "application/x-shockwave-flash" ||
                        mime == "application/vnd.adobe.flash.movie"
                    if (isSwf) {
                        // Persists read access only when the sender offered a persistable grant; a
                        // failure is ignored and the URI is still used.
                        if (intent.flags and Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION != 0) {
                            runCatching {
                                contentResolver.takePersistableUriPermission(
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION,
                                )
                            }
                        }
                        // A viewed URI that is neither a remote link, a .swiffid file nor a SWF
                        // sets no request.
                        externalSwf.value = uri
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Extra keys read by handleIntent; DestinationDownloads is the only destination it
         * accepts.
         */
        const val ExtraGameId = "io.pelnoria.swiff.GAME_ID"
        const val ExtraDestination = "io.pelnoria.swiff.DESTINATION"
        const val DestinationDownloads = "downloads"
        const val ExtraDesktopDebug = "SWIFF_CALTANIA_DESKTOP_DEBUG"
    }
}
