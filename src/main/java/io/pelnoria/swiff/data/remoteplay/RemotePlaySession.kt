/*
 * Runs one remote-play room, either as host or as guest. As host it streams a view's video and
 * encoded audio to a limited number of guests and applies their input. As guest it receives that
 * stream and sends input back. A relay connection carries room setup, offers, answers and
 * candidates. Once a peer link is up, JSON control messages, encoded input and sequence-stamped
 * audio travel over the link itself. All observable state sits in one StateFlow that is changed on
 * the main thread. `host`, `join`, `stop` and `endWithError` all go through `release` before new
 * resources are built; it tears everything down and bumps `generation`.
 */
package io.pelnoria.swiff.data.remoteplay

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import io.pelnoria.swiff.data.repository.AppSettings
import io.pelnoria.swiff.data.repository.SettingsRepository
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import okhttp3.OkHttpClient
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.VideoTrack

/**
 * The stats loop wakes at this period and refreshes round trip and loss for each guest link and
 * for the link to the host.
 */
private const val StatsIntervalMillis = 1000L
/**
 * A link counts as degraded only when round trip is strictly above this value or loss is strictly
 * above the next one. For example, 150 ms with 3.0 % loss stays ACTIVE, and 151 ms turns DEGRADED.
 */
private const val DegradedRttMillis = 150L
private const val DegradedLossPercent = 3.0

/**
 * This window is used three ways: by the host's relay reconnect (measured from the first loss), by
 * the per-guest drop timer, and by the guest's own reconnect timer.
 */
private const val ReconnectWindowMillis = 45_000L

/**
 * Rate limit for `host`: at most `MaxRoomsPerWindow` starts within a rolling window of this
 * length.
 */
private const val RoomWindowMillis = 60_000L
/**
 * This is the minimum gap between two consecutive room starts. It also doubles as the delay before
 * each host relay reconnect attempt.
 */
private const val RoomCooldownMillis = 5_000L
private const val MaxRoomsPerWindow = 5

/** Google STUN por defecto. */
internal val DefaultIceServers: List<PeerConnection.IceServer> =
    listOf(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer())

/** Redondeo hacia arriba a múltiplo de 16, con un mínimo de 16. */
fun alignToBlock(value: Int): Int = ((value.coerceAtLeast(16) + 15) / 16) * 16

/** Video bitrate ceiling per quality profile, in bits per second. */
private fun maxBitrateFor(profile: String): Int = when (profile) {
    "low" -> 1_500_000
    "high" -> 8_000_000
    else -> 4_000_000
}

/**
 * One remote-play room, hosted here or joined as a guest. Signaling runs over [Signaling], media
 * and data over one [PeerLink] per guest (host) or one link to the host (guest). Every state change
 * happens on the main thread: signaling frames are posted there, and [PeerLink] already dispatches
 * its callbacks there.
 */
class RemotePlaySession(
    private val context: Context,
    private val httpClient: OkHttpClient,
    private val settingsRepository: SettingsRepository,
    private val scope: CoroutineScope,
) {
    /**
     * Callbacks from the relay and from the audio encoder thread are posted through this handler,
     * so state changes land on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Replaced wholesale on host, join and stop; every other change goes through `update` with a
     * copy.
     */
    private val _state = MutableStateFlow(RemotePlayState())
    val state: StateFlow<RemotePlayState> = _state.asStateFlow()

    /**
     * `tryEmit` never suspends. With no collector an event is simply dropped. With slow collectors
     * up to 16 events wait in the buffer, after which further emits fail and are ignored.
     */
    private val _notices = MutableSharedFlow<RemoteNoticeEvent>(extraBufferCapacity = 16)
    /** Joins, leaves, kicks and other room notices, for the in-game popups. */
    val notices: SharedFlow<RemoteNoticeEvent> = _notices.asSharedFlow()

    /**
     * Buffered the same way as notices and fed only from the host's Medal control message.
     */
    private val _medals = MutableSharedFlow<RemoteMedal>(extraBufferCapacity = 16)
    /** Medals the host unlocked, as received by a guest. */
    val medals: SharedFlow<RemoteMedal> = _medals.asSharedFlow()

    /**
     * Set from the guest link's video track callback and cleared by `release`.
     */
    private val _remoteVideo = MutableStateFlow<VideoTrack?>(null)
    /** The host's video track, as received by a guest; null until it arrives. */
    val remoteVideo: StateFlow<VideoTrack?> = _remoteVideo.asStateFlow()

    /** True while this device hosts an active room. */
    val hosting: Boolean
        get() = _state.value.role == SessionRole.HOST && _state.value.active

    /** The shared EGL context renderers must use for this session's video, once one started. */
    val eglContext: EglBase.Context?
        get() = engine?.eglBase?.eglBaseContext

    /**
     * Bumped by every new signaling connection and by stop, so callbacks of a replaced connection
     * are recognised and dropped.
     */
    internal var generation = 0
        /**
         * Only this class bumps it: once per `connectSignaling` call and once per `release`.
         */
        private set

    /**
     * The current relay connection. It is closed and replaced by each `connectSignaling` call, and
     * nulled by `release`.
     */
    private var signaling: Signaling? = null
    /**
     * Created per session, by `startHosting` or `join`; every peer link and video feed is built
     * from it.
     */
    private var engine: WebRtcEngine? = null
    /**
     * Starts as the default list, grows when the relay sends an IceServers message, and is reset
     * by `release`. Only links created afterwards see the added servers.
     */
    private var iceServers: List<PeerConnection.IceServer> = DefaultIceServers
    /**
     * The once-a-second stats loop; cancelled and nulled by `release`.
     */
    private var statsJob: Job? = null
    /**
     * Shared by the host's relay reconnect attempt and the guest's peer-reconnect timer, since a
     * session plays only one role.
     */
    private var reconnectJob: Job? = null
    /**
     * 0 means no relay loss is in progress. Otherwise it holds the elapsed-realtime of the first
     * loss, and a successful reopen resets it.
     */
    private var signalingLostAt = 0L
    /**
     * Elapsed-realtime of recent `host` calls, oldest first. `release` does not clear it, so the
     * rate limit spans consecutive rooms.
     */
    private val roomStarts = ArrayDeque<Long>()

    // Host side.
    private var binding: HostBinding? = null
    /**
     * The video source whose track every guest link shares. Built in `startHosting` and released
     * by `release`.
     */
    private var feed: VideoFeed? = null
    /**
     * Draws the host view into the feed's surface at the stream size and framerate.
     */
    private var capture: ViewCaptureSource? = null
    /**
     * Null when the audio encoder failed to start.
     */
    private var tap: AudioTap? = null
    /**
     * Blank when there is no audio encoder; guests then receive a blank mime in Hello and set up
     * no playback.
     */
    private var audioMime = ""
    /**
     * Written on the encoder thread and read on the main thread when a guest joins, hence the
     * concurrent map. It is keyed by configuration index and replayed to each newcomer.
     */
    private val audioConfig = ConcurrentHashMap<Int, ByteArray>()
    /**
     * Advanced only on the encoder thread. `release` resets it to 0 on the main thread, hence
     * volatile.
     */
    @Volatile private var audioSequence = 0
    /**
     * Guest links keyed by peer id. The audio encoder thread iterates this map while the main
     * thread changes it.
     */
    private val links = ConcurrentHashMap<String, PeerLink>()
    /**
     * Peers whose decoder reported ready. Only these receive audio frames, and audio on their link
     * is enabled only if their permissions allow it.
     */
    private val audioReady = ConcurrentHashMap.newKeySet<String>()
    /**
     * One drop timer per disconnected guest. It is touched only on the main thread, so a plain map
     * is used.
     */
    private val peerReconnects = HashMap<String, Job>()
    /**
     * Fresh for every hosted room and sent to guests in Hello.
     */
    private var sessionId = ""
    /**
     * The number of guests allowed, within 1..4. `partyMax` is this plus one for the host.
     */
    private var guestLimit = 4
    /**
     * Stream dimensions chosen in `startHosting` and reported to guests in Hello.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Fixed per room and used for the capture, the feed, each link's video parameters and the
     * Hello message.
     */
    private var framerate = 30
    /**
     * Ceiling in bits per second for the room's quality profile. Each new link derives its min and
     * start rates from it.
     */
    private var maxBitrate = maxBitrateFor("balanced")

    // Guest side.
    private var hostLink: PeerLink? = null
    /**
     * The peer id of the host, taken from the latest Offer; outgoing candidates are addressed to
     * it.
     */
    private var hostPeerId = ""
    /**
     * Sent to the host in Join once the control channel opens.
     */
    private var displayName = ""
    /**
     * Created from the Hello's audio mime. It stays null when the host has no audio or the decoder
     * could not be built.
     */
    private var playback: AudioPlayback? = null
    /**
     * Kept apart from playback, so a playback created by a later Hello starts at the chosen
     * volume.
     */
    private var guestVolume = 1f

    /**
     * Opens a room for [binding]'s content. Returns false when a room is already active, or when
     * rooms were opened too often lately (a [RemoteNotice.RATE_LIMITED] notice is sent).
     */
    fun host(binding: HostBinding): Boolean {
        // A second call while OPENING, WAITING or ACTIVE is refused without touching the
        // rate-limit record.
        if (_state.value.active) return false
        val now = SystemClock.elapsedRealtime()
        // Drops starts older than the window. For example, with starts at 0 s and 10 s and now at
        // 65 s, the 0 s entry goes (65 > 60) and the 10 s entry stays.
        while (roomStarts.isNotEmpty() && now - roomStarts.first() > RoomWindowMillis) roomStarts.removeFirst()
        // True when the previous start was less than 5 s ago; 4.9 s blocks and 5 s passes.
        val tooSoon = roomStarts.lastOrNull()?.let { now - it < RoomCooldownMillis } == true
        // Five starts still inside the window block a sixth, whatever their spacing.
        if (roomStarts.size >= MaxRoomsPerWindow || tooSoon) {
            _notices.tryEmit(RemoteNoticeEvent(RemoteNotice.RATE_LIMITED))
            return false
        }
        // Recorded before any setup runs, so a start that later fails still counts against the
        // limit.
        roomStarts.addLast(now)
        // Clears what a previous, already ENDED session may still hold, since an ENDED state is
        // not active.
        release()
        val code = newRoomCode()
        // OPENING already counts as active, so `host` and `hosting`-based checks treat the room as
        // open while settings load.
        _state.value = RemotePlayState(role = SessionRole.HOST, phase = SessionPhase.OPENING, code = code)
        // Reading settings suspends. The immediate main dispatcher keeps the rest of the setup on
        // the main thread.
        scope.launch(Dispatchers.Main.immediate) {
            val settings = settingsRepository.settings.first()
            // The room may have been stopped while the settings were read.
            if (_state.value.code != code || _state.value.role != SessionRole.HOST) return@launch
            // Any exception during setup ends the session with the "media" error. That also
            // releases whatever was built before the failure.
            runCatching { startHosting(binding, code, settings) }.onFailure {
                Log.w("RemotePlay", "Hosting failed: ${it.javaClass.simpleName}")
                endWithError("media")
            }
        }
        return true
    }

    private fun startHosting(binding: HostBinding, code: String, settings: AppSettings) {
        this.binding = binding
        sessionId = UUID.randomUUID().toString()
        // Any join mode other than "open" means new guests wait for approval.
        val approval = settings.remotePlayJoinMode != "open"
        // A value that is not a number falls back to 4; numbers are clamped, so "9" gives 4 and
        // "0" gives 1.
        guestLimit = settings.remotePlayGuestLimit.toIntOrNull()?.coerceIn(1, 4) ?: 4
        val permissions = GuestPermissions(
            keyboard = settings.remotePlayAllowKeyboard,
            mouse = settings.remotePlayAllowMouse,
            video = settings.remotePlayAllowVideo,
            audio = settings.remotePlayAllowAudio,
        )
        // "auto" follows the content's own clock, capped at 60, or at 30 on a device that hosting strains.
        val cap = settings.remotePlayMaxFramerate.toIntOrNull() ?: if (deviceStrainsHosting(context)) 30 else 60
        // The content's framerate is used when positive, capped at the limit. For example, a
        // content rate of 24 with a cap of 60 gives 24, 120 with a cap of 30 gives 30, and 0 gives
        // the cap itself.
        framerate = binding.gameFramerate.takeIf { it > 0 }?.coerceAtMost(cap) ?: cap
        // Any quality other than "low" or "high" gets the 4 Mbit/s ceiling.
        maxBitrate = maxBitrateFor(settings.remotePlayQuality)
        // Empty content bounds fall back to the whole view's size.
        val bounds = binding.contentBounds()?.takeIf { it.width() > 0 && it.height() > 0 }
        val (width, height) = streamDimensions(
            bounds?.width() ?: binding.view.width,
            bounds?.height() ?: binding.view.height,
            settings.remotePlayQuality,
        )
        videoWidth = width
        videoHeight = height
        // The engine is stored at once, so a failure further down still has it released by
        // `endWithError`.
        val rtc = WebRtcEngine(context).also { engine = it }
        val videoFeed = rtc.createVideoFeed(width, height, framerate).also { feed = it }
        // The capture receives the bounds provider rather than the current bounds.
        capture = ViewCaptureSource(binding.view, width, height, framerate, binding.contentBounds).also {
            it.start(videoFeed.surface)
        }
        val audio = AudioTap()
        // When the encoder cannot start, `audioMime` stays blank and the state reports an
        // "encoder" audio error. The room still opens without sound.
        if (audio.start(::onAudioPacket)) {
            tap = audio
            audioMime = audio.mime
            binding.attachAudio(audio)
        } else {
            audioMime = ""
        }
        // `partySize` starts at 1 for the host alone.
        _state.update {
            it.copy(
                approval = approval,
                permissions = permissions,
                partySize = 1,
                partyMax = 1 + guestLimit,
                audioError = if (audioMime.isBlank()) "encoder" else "",
            )
        }
        // Started here and stopped in `endWithError` when the session was a host. `stop` itself
        // does not call `RemotePlayService.stop`.
        RemotePlayService.start(context)
        // Runs on every successful relay open, including reopens: it announces the room with its
        // approval mode and guest limit. With no guests yet, `hostPhase` then gives WAITING.
        connectSignaling(code) {
            signaling?.send(SignalMessage.Host(code, _state.value.approval, guestLimit))
            _state.update { it.copy(phase = hostPhase()) }
        }
        // Starts the stats loop that marks links degraded or active.
        startStats()
    }

    /** Joins the room [code] as a guest. */
    fun join(code: String, deviceName: String, discordDisplayName: String, discordAvatarUrl: String) {
        // Tears down any previous role before this guest state replaces it.
        release()
        displayName = deviceName
        _state.value = RemotePlayState(role = SessionRole.GUEST, phase = SessionPhase.OPENING, code = code)
        // `endWithError` proceeds here because the phase is OPENING, not ENDED; the early return
        // skips the relay entirely.
        runCatching { engine = WebRtcEngine(context) }.onFailure {
            endWithError("media")
            return
        }
        // On open, the guest introduces itself and moves to CONNECTING. A later Peer message from
        // the relay can move it back to WAITING.
        connectSignaling(code) {
            signaling?.send(SignalMessage.Guest(code, deviceName, discordDisplayName, discordAvatarUrl))
            _state.update { it.copy(phase = SessionPhase.CONNECTING) }
        }
        // On a guest the loop polls only the link to the host, once one exists.
        startStats()
    }

    /** Ends the room (host) or leaves it (guest). */
    fun stop() {
        // Each goodbye is sent while the links are still open; `release` below closes them.
        when (_state.value.role) {
            SessionRole.HOST -> links.values.forEach { it.sendControl(encode(ControlMessage.Bye(RemoteNotice.HOST_LEFT))) }
            SessionRole.GUEST -> hostLink?.sendControl(encode(ControlMessage.Leave()))
            null -> Unit
        }
        release()
        // Resets to the idle default. Unlike `endWithError`, no error or ENDED phase remains for
        // the screens.
        _state.value = RemotePlayState()
    }

    /** Host: lets a waiting guest in, or turns it away. */
    fun approve(peerId: String, allowed: Boolean) {
        if (_state.value.role != SessionRole.HOST) return
        // The relay hears the decision before the peer is admitted or dropped locally.
        signaling?.send(SignalMessage.Approve(peerId, allowed))
        if (allowed) {
            // Marking the peer approved first means `admit` reads this peer's own permissions.
            // Later input from it also passes the approval check in `onHostInput`.
            updatePeer(peerId) { it.copy(approved = true) }
            admit(peerId)
        } else {
            // A refused peer is removed without any notice, unlike a kick.
            removePeer(peerId)
        }
    }

    /** Host: removes a guest from the room. */
    fun kick(peerId: String) {
        if (_state.value.role != SessionRole.HOST) return
        // An unknown peer id is ignored, so no relay message or notice is sent.
        val peer = _state.value.peers.find { it.id == peerId } ?: return
        // The goodbye goes over the guest link before `removePeer` closes it; the relay is told
        // next.
        links[peerId]?.sendControl(encode(ControlMessage.Bye(RemoteNotice.GUEST_KICKED)))
        signaling?.send(SignalMessage.Close(peerId, "kicked"))
        removePeer(peerId)
        // The popup names the kicked guest by its preferred name, falling back to its display name
        // when blank.
        _notices.tryEmit(RemoteNoticeEvent(RemoteNotice.GUEST_KICKED, peer.discordName.ifBlank { peer.displayName }, peer.avatarUrl))
    }

    /** Host: whether new guests need approval. */
    fun setJoinMode(approval: Boolean) {
        if (_state.value.role != SessionRole.HOST) return
        _state.update { it.copy(approval = approval) }
        // Re-sends the same Host announcement used at room open, so the relay applies the new mode
        // to later joins.
        signaling?.send(SignalMessage.Host(_state.value.code, approval, guestLimit))
    }

    /** Host: what one guest may do. */
    fun setPermissions(peerId: String, permissions: GuestPermissions) {
        if (_state.value.role != SessionRole.HOST) return
        // The stored peer copy changes first; then the link's media switches and the guest is
        // told.
        updatePeer(peerId) { it.copy(permissions = permissions) }
        applyPermissions(peerId, permissions)
    }

    /** Host: what every guest may do, now and for guests who join later. */
    fun setSessionPermissions(permissions: GuestPermissions) {
        if (_state.value.role != SessionRole.HOST) return
        // Overwrites every current guest's individual permissions. It also becomes the default
        // copied into peers that appear later.
        _state.update { state -> state.copy(permissions = permissions, peers = state.peers.map { it.copy(permissions = permissions) }) }
        // Reads the state just written, so each live link gets the new set.
        _state.value.peers.forEach { applyPermissions(it.id, permissions) }
    }

    /** Host: the content was paused or resumed. */
    fun setHostPaused(paused: Boolean) {
        if (_state.value.role != SessionRole.HOST) return
        // Guests that join later receive a `Pause(true)` as part of their Join handling.
        _state.update { it.copy(hostPaused = paused) }
        broadcast(ControlMessage.Pause(paused))
    }

    /** Host: the content's cursor, normalized to 0..1 over the native frame. */
    fun updateCursor(x: Float, y: Float, hidden: Boolean) {
        if (_state.value.role != SessionRole.HOST) return
        // Sent to every guest link on each call, with no throttling here.
        broadcast(ControlMessage.Cursor(x, y, hidden))
    }

    /** Host: forwards a medal unlocked here to every guest. */
    fun broadcastMedal(medal: RemoteMedal) {
        if (_state.value.role != SessionRole.HOST) return
        broadcast(ControlMessage.Medal(medal))
    }

    /** Guest: the playback volume of the host's audio, 0..1. */
    fun setGuestVolume(volume: Float) {
        // Stored even without playback, so the next Hello's playback starts at this volume.
        guestVolume = volume
        playback?.setVolume(volume)
    }

    /**
     * Guest: sends input to the host. Discrete input rides the reliable lane; continuous input the
     * unreliable one, unless the host asked for reliable input only.
     */
    fun sendInput(packets: List<InputPacket>) {
        // Does nothing before the link to the host exists or for an empty batch.
        val link = hostLink ?: return
        if (packets.isEmpty()) return
        // The host's Hello can demand reliable input for everything.
        val allReliable = _state.value.hello?.reliableInput == true
        // For example, a key press marked reliable and a pointer move marked unreliable go out as
        // two batches. With `reliableInput` set, both share the reliable batch.
        val (reliable, unreliable) = packets.partition { allReliable || it.reliable }
        if (reliable.isNotEmpty()) link.sendReliableInput(InputCodec.encode(reliable))
        if (unreliable.isNotEmpty()) link.sendInput(InputCodec.encode(unreliable))
    }

    private fun connectSignaling(code: String, onOpen: () -> Unit) {
        // Bumped before the old connection closes, so its late callbacks carry a stale generation.
        val currentGeneration = ++generation
        // The previous connection, if any, is closed before its replacement is built.
        signaling?.close()
        // Each callback is posted to the main thread together with the generation captured here;
        // the generation-aware handlers receive it.
        signaling = Signaling(
            httpClient,
            onMessage = { message -> main.post { RemotePlaySessionConnectSignalingMessage(this, currentGeneration, message).invoke() } },
            onOpen = {
                main.post {
                    RemotePlaySessionConnectSignalingOpen(this, currentGeneration) {
                        // A successful open clears the loss time, so a later drop gets a full
                        // reconnect window.
                        signalingLostAt = 0L
                        onOpen()
                    }.invoke()
                }
            },
            onClosed = { normal -> main.post { RemotePlaySessionConnectSignalingClose(this, currentGeneration, normal).invoke() } },
        ).also { it.connect(code) }
    }

    /** The relay connection dropped without being asked to. */
    internal fun onSignalingLost() {
        val current = _state.value
        // Losses after stop or after an ended session do nothing.
        if (!current.active) return
        if (current.role == SessionRole.GUEST) {
            // Once the media link is up the guest no longer needs the relay.
            if (hostLink == null || current.phase == SessionPhase.CONNECTING || current.phase == SessionPhase.OPENING) {
                endWithError("connection")
            }
            return
        }
        // The host keeps its room code and reconnects, within the reconnect window.
        val now = SystemClock.elapsedRealtime()
        // Only the first loss in a run is recorded, so repeated failed reopens share one window.
        if (signalingLostAt == 0L) signalingLostAt = now
        // For example, a loss at time T triggers retries every 5 s, and a failure noticed at T+46
        // s ends the room.
        if (now - signalingLostAt > ReconnectWindowMillis) {
            endWithError("connection")
            return
        }
        // `hostPhase` keeps RECONNECTING while `signalingLostAt` is set, so guest events cannot
        // overwrite it mid-outage.
        _state.update { it.copy(phase = SessionPhase.RECONNECTING) }
        // Cancelling any pending attempt keeps at most one reconnect queued.
        reconnectJob?.cancel()
        reconnectJob = scope.launch(Dispatchers.Main.immediate) {
            // Waits the cooldown before each attempt.
            delay(RoomCooldownMillis)
            val code = _state.value.code
            // The room may have ended during the delay, which leaves the role or code changed.
            if (_state.value.role != SessionRole.HOST || code.isBlank()) return@launch
            connectSignaling(code) {
                signaling?.send(SignalMessage.Host(code, _state.value.approval, guestLimit))
                _state.update { it.copy(phase = hostPhase()) }
            }
        }
    }

    /** One relay message for the current connection. */
    internal fun handleSignal(message: SignalMessage) {
        // Servers from the relay are added after the default list, never replacing it. An Error
        // from the relay ends the session with its code.
        when (message) {
            is SignalMessage.IceServers -> iceServers = DefaultIceServers + message.urls.map { url ->
                PeerConnection.IceServer.builder(url)
                    .setUsername(message.username)
                    .setPassword(message.credential)
                    .createIceServer()
            }
            is SignalMessage.Error -> endWithError(message.code)
            else -> if (_state.value.role == SessionRole.HOST) handleHostSignal(message) else handleGuestSignal(message)
        }
    }

    private fun handleHostSignal(message: SignalMessage) {
        when (message) {
            is SignalMessage.Peer -> {
                // The Peer message is an upsert: a known peer keeps its state and permissions
                // while name, avatar and approval are refreshed.
                val existing = _state.value.peers.find { it.id == message.peerId }
                // Remembered before the update, to tell a first announcement from a repeat.
                val known = existing != null
                val peer = existing?.copy(
                    displayName = message.displayName,
                    discordName = message.discordName,
                    avatarUrl = message.avatarUrl,
                    approved = message.approved,
                ) ?: PeerState(
                    id = message.peerId,
                    displayName = message.displayName,
                    discordName = message.discordName,
                    avatarUrl = message.avatarUrl,
                    permissions = _state.value.permissions,
                    approved = message.approved,
                )
                // Replaces any entry with the same id and appends the new one, so a refreshed peer
                // moves to the end of the list.
                _state.update { state -> state.copy(peers = state.peers.filterNot { it.id == peer.id } + peer) }
                // The preferred name, or the display name when it is blank.
                val name = message.discordName.ifBlank { message.displayName }
                if (message.approved) {
                    // An approved peer is admitted when it is new or has no link yet; `admit`
                    // ignores duplicates anyway.
                    if (!known || !links.containsKey(message.peerId)) admit(message.peerId)
                } else if (!known) {
                    // The pending popup shows only on a waiting peer's first announcement, not on
                    // repeats.
                    _notices.tryEmit(RemoteNoticeEvent(RemoteNotice.APPROVAL_PENDING, name, message.avatarUrl))
                }
            }
            is SignalMessage.Answer -> links[message.peerId]?.acceptAnswer(message.sdp)
            is SignalMessage.Candidate -> links[message.peerId]?.addCandidate(
                IceCandidate(message.sdpMid, message.sdpMLineIndex, message.candidate),
            )
            is SignalMessage.Close -> {
                // A close for an unknown peer is ignored, so no duplicate "left" notice follows a
                // kick or a drop.
                val peer = _state.value.peers.find { it.id == message.peerId } ?: return
                // Removes the peer before the notice; the name and avatar come from the copy read
                // above.
                removePeer(peer.id)
                _notices.tryEmit(RemoteNoticeEvent(RemoteNotice.GUEST_LEFT, peer.discordName.ifBlank { peer.displayName }, peer.avatarUrl))
            }
            else -> Unit
        }
    }

    private fun handleGuestSignal(message: SignalMessage) {
        when (message) {
            // The relay tells a guest whether the host still has to let it in.
            is SignalMessage.Peer -> _state.update {
                // Approved means CONNECTING; otherwise the guest waits for the host.
                it.copy(phase = if (message.approved) SessionPhase.CONNECTING else SessionPhase.WAITING)
            }
            is SignalMessage.Offer -> {
                // Every Offer updates the host id, which outgoing candidates use as their address.
                hostPeerId = message.peerId
                // A later Offer, such as one after an ICE restart, reuses the existing link
                // instead of making a second one.
                val link = hostLink ?: engine?.createPeer(iceServers, guestCallbacks())?.also { hostLink = it }
                // A null link ends the session with "media".
                if (link == null) {
                    endWithError("media")
                    return
                }
                // Only moves forward from WAITING or OPENING; an offer during RECONNECTING or
                // ACTIVE leaves the phase alone.
                if (_state.value.phase == SessionPhase.WAITING || _state.value.phase == SessionPhase.OPENING) {
                    _state.update { it.copy(phase = SessionPhase.CONNECTING) }
                }
                // The answer goes back to the peer id that made the offer.
                link.acceptOffer(message.sdp) { answer -> signaling?.send(SignalMessage.Answer(message.peerId, answer)) }
            }
            is SignalMessage.Candidate -> hostLink?.addCandidate(
                IceCandidate(message.sdpMid, message.sdpMLineIndex, message.candidate),
            )
            is SignalMessage.Close -> endWithError(message.reason.ifBlank { "host_left" })
            else -> Unit
        }
    }

    /** Ends the session with an error code the screens understand ("" means the host left). */
    internal fun endWithError(code: String) {
        // Repeated calls are ignored once ENDED, so the first error code is kept.
        if (_state.value.phase == SessionPhase.ENDED) return
        // `release` does not touch the state, so the role survives it and remains readable in the
        // ENDED state below.
        val role = _state.value.role
        release()
        // Only a host started the service, so only a host stops it.
        if (role == SessionRole.HOST) RemotePlayService.stop(context)
        // The role stays, but clearing the code and peers marks the room gone; `active` turns
        // false because of the ENDED phase.
        _state.update { it.copy(phase = SessionPhase.ENDED, error = code, code = "", peers = emptyList()) }
    }

    // Host: builds the link to one approved guest and offers it the stream.
    private fun admit(peerId: String) {
        // `admit` does nothing until `startHosting` has built the engine and the feed.
        val rtc = engine ?: return
        val videoFeed = feed ?: return
        // At most one link per peer; repeated admits are no-ops.
        if (links.containsKey(peerId)) return
        // When link creation returns null the peer stays listed with no link; a later approved
        // Peer message retries.
        val link = rtc.createPeer(iceServers, hostCallbacks(peerId)) ?: return
        links[peerId] = link
        // The peer's own permissions, or the room defaults if the peer is not listed.
        val permissions = _state.value.peers.find { it.id == peerId }?.permissions ?: _state.value.permissions
        link.addVideo(videoFeed.track)
        // The rates passed are one eighth, one half and all of the ceiling. With the balanced
        // 4,000,000 bit/s ceiling that gives 500,000, 2,000,000 and 4,000,000.
        link.setBitrate(maxBitrate / 8, maxBitrate / 2, maxBitrate)
        link.setVideoParameters(maxBitrate, framerate)
        link.setVideoEnabled(permissions.video)
        // Audio stays off until the guest's Ready message reports a working decoder.
        link.setAudioEnabled(false)
        // Also marks the peer approved, for peers admitted straight from an approved Peer message.
        updatePeer(peerId) { it.copy(phase = SessionPhase.CONNECTING, approved = true) }
        // The offer is sent through whatever relay connection is current when it completes.
        link.createOffer { sdp -> signaling?.send(SignalMessage.Offer(peerId, sdp)) }
    }

    private fun hostCallbacks(peerId: String) = PeerCallbacks(
        onCandidate = { candidate ->
            signaling?.send(SignalMessage.Candidate(peerId, candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp))
        },
        onConnected = {
            peerReconnects.remove(peerId)?.cancel()
            updatePeer(peerId) { it.copy(phase = SessionPhase.ACTIVE) }
            _state.update { it.copy(phase = hostPhase()) }
        },
        onDisconnected = {
            updatePeer(peerId) { it.copy(phase = SessionPhase.RECONNECTING) }
            val link = links[peerId]
            link?.restartIce()
            link?.createOffer { sdp -> signaling?.send(SignalMessage.Offer(peerId, sdp)) }
            peerReconnects.remove(peerId)?.cancel()
            peerReconnects[peerId] = scope.launch(Dispatchers.Main.immediate) {
                // If the link does not reconnect within the window, the guest is dropped;
                // `onConnected` cancels this timer.
                delay(ReconnectWindowMillis)
                // `dropPeer` returns early for a peer already removed.
                dropPeer(peerId)
            }
        },
        onFailed = { dropPeer(peerId) },
        onControl = { text -> onHostControl(peerId, text) },
        onInput = { bytes -> onHostInput(peerId, bytes) },
    )

    private fun onHostControl(peerId: String, text: String) {
        // Text that does not decode as a control message is ignored.
        val message = runCatching { RemotePlayJson.decodeFromString<ControlMessage>(text) }.getOrNull() ?: return
        // Messages from a peer with no current link are ignored.
        val link = links[peerId] ?: return
        when (message) {
            is ControlMessage.Join -> {
                // A version mismatch is answered with a goodbye on the link, a close on the relay,
                // then local removal.
                if (message.protocol != ProtocolVersion) {
                    link.sendControl(encode(ControlMessage.Bye(RemoteNotice.VERSION_MISMATCH)))
                    signaling?.send(SignalMessage.Close(peerId, "version"))
                    removePeer(peerId)
                    return
                }
                // Without a bound content there is nothing to describe, so the Join is dropped
                // unanswered.
                val content = binding ?: return
                val peer = _state.value.peers.find { it.id == peerId }
                val permissions = peer?.permissions ?: _state.value.permissions
                link.sendControl(encode(ControlMessage.Hello(
                    sessionId = sessionId,
                    saveNamespace = content.saveNamespace,
                    platform = content.platform,
                    contentType = content.contentType,
                    title = content.title,
                    creator = content.creator,
                    artworkUrl = content.artworkUrl,
                    movieWidth = content.movieWidth,
                    movieHeight = content.movieHeight,
                    capabilities = content.capabilities,
                    permissions = permissions,
                    videoWidth = videoWidth,
                    videoHeight = videoHeight,
                    framerate = framerate,
                    audioMime = audioMime,
                )))
                // The stored codec configuration is replayed so the newcomer's decoder is
                // configured before audio frames arrive.
                audioConfig.forEach { (index, payload) -> link.sendControl(encode(ControlMessage.AudioConfig(index, payload))) }
                // Brings a late joiner in line with an ongoing pause.
                if (_state.value.hostPaused) link.sendControl(encode(ControlMessage.Pause(true)))
                // Uses the name from the relay listing; the name the guest sent in Join is used
                // only when the peer is unlisted.
                val name = peer?.discordName?.ifBlank { peer.displayName } ?: message.displayName
                // The broadcast also reaches the newcomer, whose link is already in `links`.
                broadcast(ControlMessage.Notice(RemoteNotice.GUEST_JOINED, name))
                _notices.tryEmit(RemoteNoticeEvent(RemoteNotice.GUEST_JOINED, name, peer?.avatarUrl.orEmpty()))
                // Sends the new party size to every guest and updates the host's own counts.
                broadcastParty()
            }
            is ControlMessage.Ready -> {
                // `audioReady` gates which links get audio frames at all.
                if (message.decoding) audioReady.add(peerId) else audioReady.remove(peerId)
                val permissions = _state.value.peers.find { it.id == peerId }?.permissions ?: _state.value.permissions
                // Audio flows only when both the guest can decode and its permissions allow audio.
                link.setAudioEnabled(message.decoding && permissions.audio)
            }
            is ControlMessage.Leave -> {
                // The peer is read before removal, so the notice can still name it.
                val peer = _state.value.peers.find { it.id == peerId }
                // The relay is told the guest left before local teardown.
                signaling?.send(SignalMessage.Close(peerId, "left"))
                removePeer(peerId)
                // An unlisted peer yields an empty name and avatar in the notice.
                _notices.tryEmit(RemoteNoticeEvent(RemoteNotice.GUEST_LEFT, peer?.let { it.discordName.ifBlank { it.displayName } }.orEmpty(), peer?.avatarUrl.orEmpty()))
            }
            else -> Unit
        }
    }

    // Host: applies a guest's input, keeping only what that guest is allowed.
    private fun onHostInput(peerId: String, bytes: ByteArray) {
        val content = binding ?: return
        // Input from peers that are unknown or not yet approved is dropped whole.
        val permissions = _state.value.peers.find { it.id == peerId }?.takeIf { it.approved }?.permissions ?: return
        // Each packet is checked alone: pointer and wheel packets need mouse permission and
        // everything else needs keyboard permission, so a mixed batch can be partly applied.
        InputCodec.decode(bytes).forEach { packet ->
            val allowed = when (packet) {
                is InputPacket.Pointer, is InputPacket.Wheel -> permissions.mouse
                else -> permissions.keyboard
            }
            if (allowed) content.applyInput(packet)
        }
    }

    private fun guestCallbacks() = PeerCallbacks(
        onCandidate = { candidate ->
            signaling?.send(SignalMessage.Candidate(hostPeerId, candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp))
        },
        onConnected = {
            reconnectJob?.cancel()
            if (_state.value.hello != null) _state.update { it.copy(phase = SessionPhase.ACTIVE) }
        },
        onDisconnected = {
            _state.update { it.copy(phase = SessionPhase.RECONNECTING) }
            reconnectJob?.cancel()
            reconnectJob = scope.launch(Dispatchers.Main.immediate) {
                // The guest ends if the link is still reconnecting when the window expires;
                // `onConnected` cancels this timer.
                delay(ReconnectWindowMillis)
                // The phase check skips ending when the link recovered or the phase moved on.
                if (_state.value.phase == SessionPhase.RECONNECTING) endWithError("connection")
            }
        },
        onFailed = { endWithError("connection") },
        onControl = ::onGuestControl,
        onInput = {},
        onAudio = { bytes ->
            // Each audio frame carries its 16-bit sequence number first.
            if (bytes.size > 2) {
                // Read big-endian: bytes 0x01 and 0x02 give sequence 258. Frames of two bytes or
                // fewer are ignored.
                val sequence = ((bytes[0].toInt() and 0xFF) shl 8) or (bytes[1].toInt() and 0xFF)
                // The payload after the two-byte prefix is copied out for playback.
                playback?.submit(sequence, bytes.copyOfRange(2, bytes.size))
            }
        },
        onVideoTrack = { track -> _remoteVideo.value = track },
        onChannelOpen = { channel ->
            if (channel == ChannelControl) hostLink?.sendControl(encode(ControlMessage.Join(displayName = displayName)))
        },
    )

    private fun onGuestControl(text: String) {
        // Text that does not decode as a control message is ignored.
        val message = runCatching { RemotePlayJson.decodeFromString<ControlMessage>(text) }.getOrNull() ?: return
        when (message) {
            is ControlMessage.Hello -> {
                // A host on another protocol ends the guest session with "version".
                if (message.protocol != ProtocolVersion) {
                    endWithError("version")
                    return
                }
                // A repeated Hello replaces any earlier playback instead of running two at once.
                playback?.stop()
                // A blank mime means no audio. A decoder that fails to build leaves playback null,
                // which shows up as a "decoder" audio error below.
                playback = message.audioMime.takeIf { it.isNotBlank() }
                    ?.let { mime -> runCatching { AudioPlayback(mime).also { it.setVolume(guestVolume) } }.getOrNull() }
                _state.update {
                    // Hello makes the guest ACTIVE and adopts the host's permissions.
                    it.copy(hello = message, permissions = message.permissions, phase = SessionPhase.ACTIVE, audioError = if (message.audioMime.isNotBlank() && playback == null) "decoder" else "")
                }
                // Tells the host whether to enable audio on this guest's link.
                hostLink?.sendControl(encode(ControlMessage.Ready(decoding = playback != null)))
            }
            is ControlMessage.Cursor -> _state.update { it.copy(cursor = message) }
            is ControlMessage.AudioConfig -> playback?.configure(message.index, message.payload)
            is ControlMessage.Medal -> _medals.tryEmit(message.medal)
            is ControlMessage.Party -> _state.update { it.copy(partySize = message.current, partyMax = message.max) }
            is ControlMessage.Notice -> _notices.tryEmit(RemoteNoticeEvent(message.notice, message.name))
            is ControlMessage.Permissions -> _state.update { it.copy(permissions = message.permissions) }
            is ControlMessage.Pause -> _state.update { it.copy(hostPaused = message.paused) }
            is ControlMessage.Bye -> {
                // The goodbye's notice is shown before the session ends.
                _notices.tryEmit(RemoteNoticeEvent(message.notice))
                // Maps the goodbye to an error code: version mismatch gives "version", full gives
                // "full", denied or kicked gives "denied", anything else gives "host_left".
                endWithError(
                    when (message.notice) {
                        RemoteNotice.VERSION_MISMATCH -> "version"
                        RemoteNotice.SESSION_FULL -> "full"
                        RemoteNotice.APPROVAL_DENIED, RemoteNotice.GUEST_KICKED -> "denied"
                        else -> "host_left"
                    },
                )
            }
            else -> Unit
        }
    }

    // Host: the audio encoder's output, on its own thread. Codec configuration is kept for guests
    // who join later; frames go to every guest whose decoder is ready.
    private fun onAudioPacket(track: Int, index: Int, bytes: ByteArray) {
        // Configuration packets are stored rather than sequenced, so they never consume a sequence
        // number.
        if (track == AudioPacketConfig) {
            // Kept for guests who join later; a repeated index overwrites the earlier payload.
            audioConfig[index] = bytes
            // The broadcast runs on the main thread, while the map write above happens on the
            // encoder thread.
            main.post { broadcast(ControlMessage.AudioConfig(index, bytes)) }
            return
        }
        // Read once and advanced, so each frame carries the number read before the advance.
        val sequence = audioSequence
        audioSequence = next(sequence)
        // A two-byte big-endian prefix matching the guest's parser; for example, sequence 258 is
        // written as 0x01, 0x02.
        val packet = ByteArray(bytes.size + 2)
        packet[0] = (sequence shr 8).toByte()
        packet[1] = sequence.toByte()
        bytes.copyInto(packet, 2)
        // Frames go only to guests whose decoder is ready; the same packet array is shared by
        // every send.
        links.forEach { (peerId, link) -> if (peerId in audioReady) link.sendAudio(packet) }
    }

    private fun applyPermissions(peerId: String, permissions: GuestPermissions) {
        // Without a link, the peer only keeps its stored permissions.
        val link = links[peerId] ?: return
        link.setVideoEnabled(permissions.video)
        // Audio also depends on the guest's decoder being ready.
        link.setAudioEnabled(permissions.audio && peerId in audioReady)
        // The guest is told its new permissions, so its own state reflects them.
        link.sendControl(encode(ControlMessage.Permissions(permissions)))
    }

    private fun dropPeer(peerId: String) {
        // Returns early for a peer already gone, so a late timer and a failure cannot both notify.
        val peer = _state.value.peers.find { it.id == peerId } ?: return
        // Tells the relay the peer left for connection reasons.
        signaling?.send(SignalMessage.Close(peerId, "connection"))
        removePeer(peerId)
        _notices.tryEmit(RemoteNoticeEvent(RemoteNotice.GUEST_LEFT, peer.discordName.ifBlank { peer.displayName }, peer.avatarUrl))
    }

    private fun removePeer(peerId: String) {
        // Cancels the pending drop timer, so it cannot fire for a removed peer.
        peerReconnects.remove(peerId)?.cancel()
        audioReady.remove(peerId)
        // The link is closed as it leaves the map, so the encoder thread stops sending to it.
        links.remove(peerId)?.close()
        _state.update { state -> state.copy(peers = state.peers.filterNot { it.id == peerId }) }
        // Recomputed after the peer is gone, so losing the last connected guest turns the host
        // back to WAITING.
        _state.update { it.copy(phase = hostPhase()) }
        // Sends the new party size to every guest and updates the host's own counts.
        broadcastParty()
    }

    private fun updatePeer(peerId: String, change: (PeerState) -> PeerState) {
        // Does nothing when no peer has that id.
        _state.update { state -> state.copy(peers = state.peers.map { if (it.id == peerId) change(it) else it }) }
    }

    // Host: ACTIVE once a guest is connected, WAITING before; a relay reconnect keeps its phase.
    private fun hostPhase(): SessionPhase {
        val current = _state.value.phase
        // An ended or idle session keeps its phase.
        if (current == SessionPhase.ENDED || current == SessionPhase.IDLE) return current
        // While the relay is down the host stays RECONNECTING, whatever its guests do.
        if (current == SessionPhase.RECONNECTING && signalingLostAt != 0L) return current
        // One ACTIVE or DEGRADED guest is enough for ACTIVE; CONNECTING or RECONNECTING guests
        // alone give WAITING.
        return if (_state.value.peers.any { it.phase == SessionPhase.ACTIVE || it.phase == SessionPhase.DEGRADED }) SessionPhase.ACTIVE
        else SessionPhase.WAITING
    }

    // Host: the room counts the host plus every approved guest.
    private fun broadcastParty() {
        // Waiting guests do not count. For example, 2 approved of 3 listed peers with a limit of 4
        // gives size 3 and max 5.
        val size = 1 + _state.value.peers.count { it.approved }
        _state.update { it.copy(partySize = size, partyMax = 1 + guestLimit) }
        broadcast(ControlMessage.Party(size, 1 + guestLimit))
    }

    private fun broadcast(message: ControlMessage) {
        // Encoded once and the same text sent to every guest link.
        val text = encode(message)
        links.values.forEach { it.sendControl(text) }
    }

    private fun encode(message: ControlMessage): String = RemotePlayJson.encodeToString(message)

    // Polls link statistics once a second: guests' round trip and loss mark them degraded.
    private fun startStats() {
        // Cancelling any previous loop keeps only one running.
        statsJob?.cancel()
        statsJob = scope.launch(Dispatchers.Main.immediate) {
            // Runs until `release` cancels the job.
            while (true) {
                delay(StatsIntervalMillis)
                // Stats for each guest link refresh that peer's round trip and loss.
                links.forEach { (peerId, link) ->
                    link.stats { stats ->
                        updatePeer(peerId) { peer ->
                            val phase = when (peer.phase) {
                                // Only ACTIVE and DEGRADED toggle; a guest that is connecting or
                                // reconnecting keeps its phase.
                                SessionPhase.ACTIVE, SessionPhase.DEGRADED -> if (degraded(stats)) SessionPhase.DEGRADED else SessionPhase.ACTIVE
                                else -> peer.phase
                            }
                            peer.copy(rttMillis = stats.rttMillis, lossPercent = stats.lossPercent, phase = phase)
                        }
                    }
                }
                // On a guest this toggles the session's own phase between ACTIVE and DEGRADED.
                hostLink?.stats { stats ->
                    _state.update {
                        when (it.phase) {
                            SessionPhase.ACTIVE, SessionPhase.DEGRADED -> it.copy(phase = if (degraded(stats)) SessionPhase.DEGRADED else SessionPhase.ACTIVE)
                            else -> it
                        }
                    }
                }
            }
        }
    }

    /**
     * Either signal alone is enough for a link to count as degraded.
     */
    private fun degraded(stats: PeerStats) = stats.rttMillis > DegradedRttMillis || stats.lossPercent > DegradedLossPercent

    // Tears down everything this session started; the state is left for the caller to set.
    private fun release() {
        // Invalidates callbacks of the relay connection being closed below.
        generation++
        statsJob?.cancel()
        // The stats loop is cancelled and cleared.
        statsJob = null
        // Any pending relay reconnect or guest reconnect timer is cancelled.
        reconnectJob?.cancel()
        reconnectJob = null
        // Every per-guest drop timer is cancelled.
        peerReconnects.values.forEach { it.cancel() }
        peerReconnects.clear()
        // Clears the loss time, so a new session starts with a full reconnect window.
        signalingLostAt = 0L
        signaling?.close()
        signaling = null
        // Closes every guest link, then clears the map and the ready set.
        links.values.forEach { it.close() }
        links.clear()
        audioReady.clear()
        // Closes the guest's link to the host and forgets its id.
        hostLink?.close()
        hostLink = null
        hostPeerId = ""
        // The capture stops before the feed it draws into is released. The engine goes last, after
        // every link and feed built from it.
        capture?.stop()
        capture = null
        // Stops the audio encoder and clears its stored configuration.
        tap?.stop()
        tap = null
        audioConfig.clear()
        // A new room's audio starts again at sequence 0.
        audioSequence = 0
        feed?.release()
        feed = null
        binding = null
        // Stops guest playback and clears the received video track.
        playback?.stop()
        playback = null
        _remoteVideo.value = null
        engine?.release()
        engine = null
        // Drops any relay-supplied servers, back to the default list.
        iceServers = DefaultIceServers
    }
}
