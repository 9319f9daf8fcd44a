package io.pelnoria.swiff.data.discord

import io.pelnoria.swiff.data.newgrounds.NewgroundsRepository
import io.pelnoria.swiff.data.remoteplay.RemotePlaySession
import io.pelnoria.swiff.data.remoteplay.SessionRole
import io.pelnoria.swiff.data.repository.GameSettingsRepository
import io.pelnoria.swiff.data.repository.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicInteger

/**
 * Drives the rich presence from the game that is currently on screen, as reported by
 * the screens through [show] and [hide], and from the Remote Play session being
 * followed through [follow].
 */
class RichPresenceController(
    private val settingsRepository: SettingsRepository,
    private val gameSettingsRepository: GameSettingsRepository,
    private val newgroundsRepository: NewgroundsRepository,
    private val scope: CoroutineScope,
) {
    /** What the rich presence's Party section should show. Empty code = no party. */
    data class Party(val code: String = "", val size: Int = 0, val max: Int = 0)

    private val usable get() = NativePresence.available

    // The game currently on screen, remembered so the Party section can be re-rendered
    // when only that changes. Null between games and whenever presence is off.
    private var visibleGameId: String? = null
    private var visibleTitle: String = ""
    private var visibleArtwork: String = ""
    private var startedAt = 0L

    private var party = Party()

    // Serialises the presence updates made by show and hide.
    private val mutex = Mutex()

    // Counts calls to hide, so a show requested before a hide does not push after it.
    private val hideCount = AtomicInteger()

    /** A game is on screen. */
    fun show(gameId: String, title: String, artworkUrl: String) {
        // A blank id or title launches nothing and leaves any current presence as it is.
        if (!usable || gameId.isBlank() || title.isBlank()) return
        val seenHides = hideCount.get()
        scope.launch {
            // Settings are fetched before taking the lock; per-game values override the
            // global ones.
            val gameSettings = gameSettingsRepository.find(gameId)
            // Only the current settings value is taken, not later changes.
            val settings = settingsRepository.settings.first()
            val allowed = gameSettings?.enableRichPresence ?: settings.enableRichPresence
            val joinable = gameSettings?.allowRemotePlayJoin ?: settings.allowRemotePlayJoin
            val pullLogo =
                gameSettings?.useNewgroundsMetadata ?: settings.newgroundsUpdateGameInformation
            // Only a logo that has already been fetched and cached is used.
            val logo =
                if (pullLogo) newgroundsRepository.cachedMetadata(gameId)?.logoRemoteUrl else null

            mutex.withLock {
                // The screen was left after this show was requested.
                if (seenHides != hideCount.get()) return@withLock
                // Presence disabled for this game: clear whatever is showing.
                if (!allowed) {
                    clearLocked()
                    return@withLock
                }
                // Nothing is pushed unless the native client could be started.
                if (!NativePresence.start()) return@withLock

                // A new game restarts the elapsed time; a move onto another screen of
                // the *same* game leaves it continuous.
                if (visibleGameId != gameId) {
                    // The start time is in epoch seconds, not milliseconds.
                    startedAt = System.currentTimeMillis() / 1000
                }
                // A non-blank cached logo wins over the artwork. Anything not starting with "http"
                // falls back to the app icon.
                val icon = (logo?.takeIf { it.isNotBlank() } ?: artworkUrl)
                    .takeIf { it.startsWith("http") }
                // The party is still remembered when joining is off, so it reappears once joining
                // is allowed again.
                val shownParty = if (joinable) party else Party()
                NativePresence.nativeUpdate(
                    presenceText(title),
                    "Via Swiff",
                    if (shownParty.code.isBlank()) "" else "In a Remote Play session",
                    icon ?: PRESENCE_APP_ICON,
                    presenceText(title),
                    // The logo replaces the app icon in the large slot; keep the Swiff mark
                    // legible as the small badge. With no logo the large image was already the
                    // app icon, so there is nothing to badge.
                    if (icon == null) "" else PRESENCE_APP_ICON,
                    if (icon != null) "Swiff" else "",
                    "Get Swiff",
                    "https://swiff-project.example/",
                    shownParty.code,
                    shownParty.size,
                    shownParty.max,
                    startedAt,
                )
                // The state is recorded only after a successful push. When the start fails, the
                // previous game stays remembered.
                visibleGameId = gameId
                visibleTitle = title
                visibleArtwork = artworkUrl
            }
        }
    }

    /** The game screen has been left: clear the presence if one is showing. */
    fun hide() {
        if (!usable) return
        hideCount.incrementAndGet()
        scope.launch {
            mutex.withLock {
                clearLocked()
            }
        }
    }

    /**
     * Follow the Remote Play session, and re-render the Party section as it changes.
     * The guest's view needs no limit -- it reads the roster the host wrote out.
     */
    fun follow(session: RemotePlaySession, guestLimit: suspend () -> Int) {
        if (!usable) return
        scope.launch {
            session.state.collect { snapshot ->
                val next =
                    when {
                        snapshot.code.isBlank() -> Party()
                        snapshot.role != SessionRole.HOST -> {
                            // A guest's room is only as full as it was last told.
                            if (snapshot.role == SessionRole.GUEST && snapshot.partyMax > 0) {
                                // A partyMax of 0 means the host has not yet written a roster, so
                                // no party is shown.
                                Party(snapshot.code, snapshot.partySize, snapshot.partyMax)
                            } else {
                                Party()
                            }
                        }
                        else -> {
                            // The host counts itself plus every approved peer, and the limit
                            // excludes the host. With two approved peers and a guest limit of 3,
                            // this gives a size of 3 and a max of 4.
                            val size = 1 + snapshot.peers.count { it.approved }
                            Party(snapshot.code, size, 1 + guestLimit())
                        }
                    }
                // The session state can emit snapshots that map to the same party, so an unchanged
                // party triggers no re-render.
                if (next == party) return@collect
                party = next
                // Only push if something is actually on screen, and re-render *that*.
                // A Remote Play session is not tied to a screen, so the party can grow or
                // leave while no presence is up.
                val game = visibleGameId ?: return@collect
                // This re-runs the whole of show, so settings are read again and the party is
                // hidden again if joining has been turned off. The remembered title and artwork
                // are reused.
                show(game, visibleTitle, visibleArtwork)
            }
        }
    }

    private fun clearLocked() {
        // When nothing is showing, this skips the native clear and leaves the state untouched.
        if (visibleGameId == null) return
        NativePresence.nativeClear()
        visibleGameId = null
        visibleTitle = ""
        visibleArtwork = ""
        startedAt = 0L
    }
}
