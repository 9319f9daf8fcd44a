package io.pelnoria.swiff.data.discord

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import io.pelnoria.swiff.data.SecretStore

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * The Discord account: sign-in, the stored session, the profile, the friends list and invites.
 * The tokens live in [SecretStore].
 */
class DiscordAccountRepository(context: Context) : DiscordListener {

    private val tokens = SecretStore(context, "discord")
    private val profileStore = context.getSharedPreferences("discord_profile", Context.MODE_PRIVATE)

    /**
     * readProfile runs during construction and reads profileStore, so that field must be declared
     * above this one.
     */
    private val _profile = MutableStateFlow(readProfile())
    val profile: StateFlow<DiscordProfile> = _profile.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow("")
    val error: StateFlow<String> = _error.asStateFlow()

    private val _friends = MutableStateFlow<List<DiscordFriend>>(emptyList())
    val friends: StateFlow<List<DiscordFriend>> = _friends.asStateFlow()

    /** How each sent invite ended: true sent, false refused. Keyed by the invited user's id. */
    private val _invited = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val invited: StateFlow<Map<String, Boolean>> = _invited.asStateFlow()

    /**
     * Set by refreshFriends and cleared by forget, which also runs inside listener callbacks.
     */
    @Volatile private var requestedFriends = false

    init {
        // The listener is set before any restore starts, so the answers to that restore reach this
        // repository.
        NativePresence.listener = this
        // Restores the stored session once the native side is attached.
        NativePresence.whenAttached {
            val session = readSession()
            if (session != null && NativePresence.start()) {
                _busy.value = true
                // An access token still good past the margin connects directly; otherwise the
                // refresh token is traded in.
                val alive = session.access.isNotBlank() &&
                    session.expiresAt - System.currentTimeMillis() > RefreshMargin
                // With the 10-minute margin, a token expiring in 9 minutes is refreshed and one
                // with 11 minutes left is used directly. A stored expiry of 0 always refreshes.
                if (alive) NativePresence.nativeConnectWithToken(session.access)
                else NativePresence.nativeRestore(session.refresh)
            }
        }
    }

    /** Starts the Discord sign-in. */
    fun signIn() {
        // When the native side cannot start, busy and the old error are left as they were.
        if (!NativePresence.start()) return
        _error.value = ""
        _busy.value = true
        NativePresence.nativeAuthorize()
    }

    /** Forgets the account locally and logs out of Discord. */
    fun signOut() {
        forget()
        // Local state is cleared even when the native side is unavailable.
        if (NativePresence.available) NativePresence.nativeLogout()
    }

    /** Clears the local account state without telling Discord. */
    private fun forget() {
        tokens.clear()
        profileStore.edit().clear().apply()
        _profile.value = DiscordProfile()
        requestedFriends = false
        _friends.value = emptyList()
        _invited.value = emptyMap()
        _busy.value = false
    }

    fun dismissError() { _error.value = "" }

    /** Asks one friend to play. */
    fun invite(userId: String, message: String) {
        if (!NativePresence.available || userId.isBlank()) return
        NativePresence.nativeInvite(userId, message)
    }

    /** Forgets how the sent invites ended, so the same friend can be asked again. */
    fun forgetInvites() { _invited.value = emptyMap() }

    /** Asks Discord for the relationship list; the answer lands in [friends]. */
    fun refreshFriends(force: Boolean = false) {
        if (!NativePresence.available) return
        if (!force && requestedFriends) return
        // The flag is set before any answer arrives. Later calls then need force, or a sign-out,
        // to ask again.
        requestedFriends = true
        NativePresence.nativeRefreshFriends()
    }

    /**
     * Sign-in or a session restore got its answer. Any tokens that came back are stored. On failure
     * the session is kept unless Discord rejected it.
     */
    override fun onAuthResult(success: Boolean, refreshToken: String, accessToken: String, expiresIn: Int, errorMessage: String) {
        // A blank token keeps the stored one for that field.
        if (refreshToken.isNotBlank() || accessToken.isNotBlank()) {
            val current = readSession()
            // expiresIn is in seconds and is multiplied as a Long, so 3600 gives now plus
            // 3,600,000 ms.
            val next = DiscordSession(
                refresh = refreshToken.ifBlank { current?.refresh ?: "" },
                access = accessToken.ifBlank { current?.access ?: "" },
                expiresAt = if (expiresIn > 0) System.currentTimeMillis() + expiresIn * 1000L
                else current?.expiresAt ?: 0,
            )
            // A failed save is only logged, and the answer is still handled below.
            if (!tokens.save(discordJson.encodeToString(next))) {
                Log.w(TAG, "The Discord session could not be stored")
            }
        }
        if (success) {
            // Without a refresh token the session cannot be renewed once this access token expires.
            if (refreshToken.isBlank()) Log.w(TAG, "Discord returned no refresh token, the session ends when this one expires")
            // On success busy stays set until onAccount or a Ready connection clears it.
            return
        }
        _busy.value = false
        _error.value = errorMessage
        // Only a rejected grant or authorization signs out; other errors keep the stored session.
        if (errorMessage.contains("invalid_grant", ignoreCase = true) ||
            errorMessage.contains("unauthorized", ignoreCase = true)
        ) {
            Log.w(TAG, "Discord rejected the stored session, signing out: $errorMessage")
            forget()
        } else {
            Log.w(TAG, "Discord sign-in failed, keeping the stored session: $errorMessage")
        }
    }

    override fun onAccount(text: String) {
        // Text that does not decode is ignored, which leaves the profile and busy unchanged.
        val account = runCatching { discordJson.decodeFromString<DiscordProfile>(text) }.getOrNull() ?: return
        _profile.value = account
        _busy.value = false
        profileStore.edit()
            .putString(IdKey, account.id)
            .putString(UsernameKey, account.username)
            .putString(DisplayNameKey, account.displayName)
            .putString(AvatarKey, account.avatarUrl)
            .apply()
    }

    override fun onFriends(text: String) {
        val report = runCatching { discordJson.decodeFromString<DiscordRelationshipReport>(text) }.getOrNull() ?: return
        // An absent list keeps the friends shown before, while an empty one clears them.
        val relationships = report.relationships ?: return
        // Only friends with a known name are listed: playing first, then online, then by name.
        _friends.value = relationships
            .filter { it.friend && it.name.isNotBlank() }
            .sortedWith(compareByDescending<DiscordFriend> { it.playing }.thenByDescending { it.online }.thenBy { it.name.lowercase() })
    }

    override fun onInviteResult(userId: String, ok: Boolean, errorMessage: String) {
        // A later result for the same user replaces the earlier one, and errorMessage is not kept.
        _invited.value = _invited.value + (userId to ok)
    }

    override fun onConnection(status: Int) {
        if (status == StatusReady) _busy.value = false
        // Disconnected with no stored session: the account shows as signed out again.
        if (status == StatusDisconnected && _profile.value.signedIn && tokens.read().isBlank()) {
            _profile.value = DiscordProfile()
        }
    }

    private fun readSession(): DiscordSession? {
        val text = tokens.read()
        if (text.isBlank()) return null
        // Stored text that does not parse is taken as a bare refresh token.
        val session = runCatching { discordJson.decodeFromString<DiscordSession>(text) }.getOrNull()
            ?: DiscordSession(refresh = text)
        // A session with both tokens blank counts as none, so a stored "{}" returns null.
        return session.takeIf { it.refresh.isNotBlank() || it.access.isNotBlank() }
    }

    private fun readProfile(): DiscordProfile = DiscordProfile(
        id = profileStore.getString(IdKey, "").orEmpty(),
        username = profileStore.getString(UsernameKey, "").orEmpty(),
        displayName = profileStore.getString(DisplayNameKey, "").orEmpty(),
        avatarUrl = profileStore.getString(AvatarKey, "").orEmpty(),
    )

    private companion object {
        const val IdKey = "id"
        const val UsernameKey = "username"
        const val DisplayNameKey = "display_name"
        const val AvatarKey = "avatar_url"
        // A stored access token closer than this to its expiry is not used directly.
        const val RefreshMargin = 10 * 60 * 1000L
    }
}
