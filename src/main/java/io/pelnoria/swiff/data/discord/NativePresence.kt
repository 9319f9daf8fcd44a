package io.pelnoria.swiff.data.discord

import android.app.Activity
import com.caldavio.socialsdk.DiscordSocialSdkInit

/**
 * Entry point to the native Discord Social SDK layer (`libpresence`). This
 * object owns the native bridge (library load + activity attach) and forwards
 * native callbacks to [listener].
 */
object NativePresence {

    // Discord application id passed to the native client; placeholder value.
    private const val DISCORD_APPLICATION_ID = 0L

    @Volatile
    var listener: DiscordListener? = null

    // False when either the SDK class or the `presence` library can't be loaded.
    val available: Boolean = runCatching {
        // Calling into the SDK class first means a missing SDK jar fails here, before the native
        // library is loaded. runCatching also catches the resulting Error, so this yields false
        // instead of crashing.
        DiscordSocialSdkInit.getEngineActivity()
        System.loadLibrary("presence")
    }.isSuccess

    @Volatile
    private var attached = false
    private var onAttached: (() -> Unit)? = null

    /** Hand the activity to the SDK, mark attached, then run any pending callback. */
    @Synchronized
    fun attach(activity: Activity) {
        if (!available) return
        DiscordSocialSdkInit.setEngineActivity(activity)
        attached = true
        // The pending callback is cleared before it runs, so it fires only once, and it runs while
        // this object's lock is held.
        val cb = onAttached
        if (cb != null) {
            onAttached = null
            cb()
        }
    }

    /**
     * Run [onAttached] once an activity is attached — immediately if it
     * already is, else registered to fire on the next attach.
     */
    @Synchronized
    fun whenAttached(onAttached: () -> Unit) {
        // Only one pending callback is kept, so a second registration before attach replaces the
        // first.
        if (attached) onAttached()
        else this.onAttached = onAttached
    }

    // Callbacks from native code; forwarded to the registered listener.
    @JvmStatic
    fun onAuthResult(success: Boolean, token: String, message: String, step: Int, detail: String) {
        // With no listener registered, the native result is dropped.
        listener?.onAuthResult(success, token, message, step, detail)
    }
    @JvmStatic
    fun onConnection(state: Int) { listener?.onConnection(state) }
    @JvmStatic
    fun onFriends(json: String) { listener?.onFriends(json) }
    @JvmStatic
    fun onInviteResult(requestId: String, success: Boolean, message: String) {
        listener?.onInviteResult(requestId, success, message)
    }
    @JvmStatic
    fun onAccount(json: String) { listener?.onAccount(json) }

    // ── Native methods ──
    external fun nativeStart(appId: Long): Boolean
    external fun nativeStop()
    external fun nativeAuthorize()
    external fun nativeRestore(refreshToken: String)
    external fun nativeRefreshFriends()
    external fun nativeInvite(requestId: String, message: String)
    external fun nativeConnectWithToken(accessToken: String)
    external fun nativeLogout()
    external fun nativeClear()
    external fun nativeUpdate(
        state: String,
        details: String,
        largeImageKey: String,
        largeImageText: String,
        smallImageKey: String,
        smallImageText: String,
        partyId: String,
        joinSecret: String,
        spectateSecret: String,
        matchSecret: String,
        partySize: Int,
        partyMax: Int,
        startTimestamp: Long,
    )

    @Volatile
    private var started = false

    /**
     * Start the native client once. Returns true if already started, false if
     * the library is unavailable or no activity is attached.
     */
    fun start(): Boolean {
        synchronized(this) {
            if (started) return true
            if (!available || !attached) return false
            // A false result leaves started unset, so a later call retries nativeStart.
            started = nativeStart(DISCORD_APPLICATION_ID)
            return started
        }
    }
}
