/*
 * Loads Newgrounds portal pages over OkHttp, pulls embed details, medals, store metadata and the
 * signed-in profile out of the HTML with regexes, and caches the results in three places: a JSON
 * file per game under filesDir/newgrounds, the Room medal and metadata tables, and downloaded
 * image files. Resolving a game runs portalId, then resolvePage (loadPortal, parseEmbed,
 * parsedGameInfo), then writeMetadata, saveMedals and a metadata upsert. Session cookies come
 * either from an encrypted SecretStore (v2 login) or from the WebView cookie jar (legacy login),
 * and the "sessionSource" preference decides which one is tried first. Several lookups recover the
 * portal id from the cached JSON file name, so a game's metadata file must be written before
 * medals stored through storeMedal get a portal id or cachedGameInfo can return anything.
 * Confirmed medal unlocks update the table and the JSON file, and are announced on the
 * medalUnlocks flow.
 */
package io.pelnoria.swiff.data.newgrounds

import android.content.Context
import android.net.Uri
import android.util.Log
import io.pelnoria.swiff.data.SecretStore
import io.pelnoria.swiff.data.local.dao.NewgroundsGameMetadataDao
import io.pelnoria.swiff.data.local.dao.NewgroundsMedalDao
import io.pelnoria.swiff.data.local.entity.AdditionalAppEntity
import io.pelnoria.swiff.data.local.entity.GameEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsGameMetadataEntity
import io.pelnoria.swiff.data.local.entity.NewgroundsMedalEntity
import io.pelnoria.swiff.data.runtime.SharedGeckoRuntime
import io.pelnoria.swiff.data.runtime.WebViewSupport
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Blocking OkHttp calls, file I/O and DAO calls run on the caller's thread or dispatcher, because
 * no method here switches context except clearLogin.
 */
class NewgroundsRepository(
    private val context: Context,
    private val httpClient: OkHttpClient,
    private val metadataDao: NewgroundsGameMetadataDao,
    private val medalDao: NewgroundsMedalDao
) {
    /**
     * Each game gets a subdirectory named by safe(gameId) that holds "<portalId>.json", while
     * downloaded images go to the "medals", "profile" and "cards" subdirectories beside those
     * hashed game directories.
     */
    private val root = context.filesDir.resolve("newgrounds")
    /**
     * Holds accountName, accountIconPath, the sessionDetected flag and sessionSource, which is
     * either "" for stored v2 cookies or "legacy" for WebView cookies.
     */
    private val prefs = context.getSharedPreferences("newgrounds", Context.MODE_PRIVATE)
    /**
     * Holds the v2 login cookie header as encrypted text, and read() yields a blank string when
     * nothing usable is stored, which is how sessionCandidates and sessionCookies skip it.
     */
    private val sessionStore = SecretStore(
        context,
        alias = "newgrounds",
        fileName = "newgrounds_session_v2",
        ciphertextKey = "session_v2_cookies",
        ivKey = "session_v2_iv"
    )
    /**
     * The 16 extra buffer slots let tryEmit in markMedalUnlocked succeed without suspending while
     * collectors lag. Events emitted with no collector are lost, and events emitted while the
     * buffer is full are dropped because tryEmit returns false.
     */
    private val _medalUnlocks = MutableSharedFlow<NewgroundsMedalUnlock>(extraBufferCapacity = 16)
    val medalUnlocks = _medalUnlocks.asSharedFlow()

    /**
     * Wipes both tables and the entire root directory, cached medal, profile and card images
     * included, so every later lookup has to fetch pages again.
     */
    suspend fun clearMetadata() {
        metadataDao.deleteAll()
        medalDao.deleteAll()
        root.deleteRecursively()
    }

    /**
     * Removes only this game's rows and its hashed directory, while images under the shared medals
     * and cards directories stay on disk.
     */
    suspend fun clearGame(gameId: String) {
        metadataDao.delete(gameId)
        medalDao.delete(gameId)
        root.resolve(safe(gameId)).deleteRecursively()
    }

    /**
     * Copying the directory carries the "<portalId>.json" file along, so the target game then
     * resolves the same cached portal id and embed. If the source has no cache, nothing happens.
     * With overwrite set, files of the same name are replaced, but files that exist only in the
     * target are kept.
     */
    fun copyGameCache(sourceGameId: String, targetGameId: String) {
        val source = root.resolve(safe(sourceGameId))
        if (!source.isDirectory) return
        source.copyRecursively(root.resolve(safe(targetGameId)), overwrite = true)
    }

    fun deleteGameCache(gameId: String) {
        root.resolve(safe(gameId)).deleteRecursively()
    }

    /**
     * Reads preferences only, with no network call, and returns null when no account name has been
     * saved.
     */
    fun cachedProfile(): NewgroundsProfile? {
        val cachedAccount = accountName()
        return if (cachedAccount.isBlank()) null
        else NewgroundsProfile(
            name = cachedAccount,
            iconPath = prefs.getString("accountIconPath", "").orEmpty()
        )
    }

    // Stores an unknown medal first, then marks it unlocked without emitting an unlock event.
    @Synchronized
    fun adoptUnlockedMedal(gameId: String, medal: GatewayMedal) {
        if (medal.id.isBlank()) return
        val current = medalDao.find(gameId, medal.id)
        // A medal that is already unlocked keeps its original unlock time. Unlike
        // markMedalUnlocked, this path neither checks the markUnlocked row count nor updates the
        // JSON file.
        if (current == null) storeMedal(gameId, medal) else if (current.unlocked) return
        medalDao.markUnlocked(gameId, medal.id, System.currentTimeMillis())
    }

    /**
     * True when portalId is one of the ids that newgroundsPortalIds extracts from value.
     */
    fun containsPortalId(value: String, portalId: String) =
        newgroundsPortalIds(value).contains(portalId)

    suspend fun refreshApplication(entity: GameEntity): AdditionalAppEntity? {
        val portalId = portalId(entity.source) ?: return null
        Log.d(
            "Newgrounds",
            "Application available game=${entity.id} portal=$portalId session=${hasLogin()}"
        )
        return AdditionalAppEntity(
            id = appId(portalId),
            gameId = entity.id,
            name = "Newgrounds version",
            applicationPath = "",
            launchCommand = "newgrounds://portal/$portalId"
        )
    }

    /**
     * Any resolve failure is collapsed into null. Unlike resolveAndCacheResult, this variant
     * writes the JSON file and medals but not the metadata table row.
     */
    suspend fun resolveAndCache(entity: GameEntity): NewgroundsEmbed? {
        val portalId = portalId(entity.source) ?: return null
        val parsed = resolvePage(portalId).getOrNull() ?: return null
        writeMetadata(entity.id, parsed.embed, parsed.info)
        saveMedals(entity.id, parsed.info)
        return parsed.embed
    }

    /**
     * Tries the stored v2 cookies before the WebView cookies, and the first set whose home page
     * yields a named profile wins. Its source label is saved so that sessionCookies favours that
     * set afterwards, and the profile replaces the cached name and icon.
     */
    suspend fun refreshProfile(): NewgroundsProfile? {
        if (!hasLogin()) return null
        sessionCandidates().firstNotNullOfOrNull { (source, cookies) ->
            profile(cookies)?.also {
                prefs.edit().putString("sessionSource", source).apply()
                setProfile(it)
            }
        }?.let { return it }
        return null
    }

    /**
     * Cookies alone are not enough: a login also needs the sessionDetected flag or a saved account
     * name, both of which the profile and name setters write.
     */
    fun hasLogin() = sessionCandidates().isNotEmpty() && (
        prefs.getBoolean("sessionDetected", false) || accountName().isNotBlank())

    fun accountName() = prefs.getString("accountName", "").orEmpty()

    /**
     * The cookies are checked against the home page before they are stored. If the encrypted save
     * fails, it returns null and leaves the preferences untouched. An empty sessionSource makes
     * sessionCookies prefer the stored cookies.
     */
    suspend fun completeV2Login(cookies: String): NewgroundsProfile? {
        val profile = profile(cookies) ?: return null
        if (!sessionStore.save(cookies)) return null
        prefs.edit().putString("sessionSource", "").apply()
        setProfile(profile)
        return profile
    }

    /**
     * Nothing is stored here, because the session stays in the WebView cookie jar. The "legacy"
     * source makes sessionCookies and portal requests prefer those WebView cookies.
     */
    suspend fun completeLegacyLogin(cookies: String): NewgroundsProfile? {
        val profile = profile(cookies) ?: return null
        prefs.edit().putString("sessionSource", "legacy").apply()
        setProfile(profile)
        return profile
    }

    /**
     * Yields "" when there is no login or when no cookie set returns a named profile.
     */
    suspend fun refreshAccountName() = refreshProfile()?.name.orEmpty()
    /**
     * Besides caching the profile, this raises sessionDetected, which hasLogin accepts even when
     * the name is later removed.
     */
    fun setProfile(profile: NewgroundsProfile) = prefs.edit()
        .putString("accountName", profile.name)
        .putString("accountIconPath", profile.iconPath)
        .putBoolean("sessionDetected", true)
        .apply()
    fun setAccountName(name: String) = prefs.edit()
        .putString("accountName", name)
        .putBoolean("sessionDetected", true)
        .apply()
    /**
     * Sets only the flag, so hasLogin becomes true as soon as any session cookies exist.
     */
    fun markLogin() = prefs.edit().putBoolean("sessionDetected", true).apply()

    /**
     * Clears the preferences and the encrypted cookies first, then clears the WebView and Gecko
     * cookies on the main dispatcher. A failure while clearing the Gecko host is swallowed, so the
     * local login state counts as cleared anyway.
     */
    suspend fun clearLogin() {
        prefs.edit()
            .remove("accountName")
            .remove("accountIconPath")
            .remove("sessionDetected")
            .remove("sessionSource")
            .apply()
        sessionStore.clear()
        withContext(Dispatchers.Main.immediate) {
            WebViewSupport.clearCookies(context)
            runCatching { SharedGeckoRuntime.clearHost(context, "newgrounds.com") }
        }
    }

    /**
     * Matches the "Newgrounds returned 404" or "... 410" message that loadPortal throws, so a
     * missing or removed page can be told apart from other errors. A null error gives false.
     */
    fun isUnavailable(error: Throwable?): Boolean {
        val message = error?.message.orEmpty()
        return " 404" in message || " 410" in message
    }

    /**
     * Any IOException in the cause chain counts as a connection failure. Otherwise only the
     * top-level message is checked for 408, 429 or a 5xx code: "Newgrounds returned 503" gives
     * true, while "Newgrounds returned 404" gives false.
     */
    fun isConnectionFailure(error: Throwable?): Boolean {
        var current: Throwable? = error
        while (current != null) {
            if (current is IOException) return true
            current = current.cause
        }
        return "Newgrounds returned (408|429|5\\d\\d)".toRegex()
            .containsMatchIn(error?.message.orEmpty())
    }

    /**
     * Same as resolveAndCache, except that failures come back as a Result and the parsed store
     * metadata is also upserted.
     */
    suspend fun resolveAndCacheResult(
        entity: GameEntity,
        includeMedals: Boolean = true
    ): Result<NewgroundsEmbed> {
        val portalId = portalId(entity.source)
            ?: return Result.failure(IllegalArgumentException("No Newgrounds portal URL"))
        // The failure from resolvePage is returned unchanged, so isUnavailable and
        // isConnectionFailure can inspect it.
        val parsed = resolvePage(portalId).getOrElse { return Result.failure(it) }

        writeMetadata(entity.id, parsed.embed, parsed.info)
        saveMedals(entity.id, parsed.info)
        // The metadata row is built from the same HTML, which stays in NewgroundsPageData just for
        // this step.
        metadataDao.upsert(parsedMetadata(entity, parsed.embed.portalId, parsed.html))

        return Result.success(parsed.embed)
    }

    /**
     * When the text holds several portal ids, only the first is used.
     */
    fun portalId(value: String): String? {
        val ids = newgroundsPortalIds(value)
        return ids.firstOrNull()
    }

    fun isNewgroundsApp(value: String) =
        value.startsWith("ng:")

    /**
     * The "ng:" prefix is what isNewgroundsApp and isLocked rely on to recognise these apps, so
     * the two must stay in step.
     */
    fun appId(portalId: String) = "ng:" + portalId

    /**
     * Both conditions must hold: an app whose id lacks the "ng:" prefix is never considered
     * locked, whatever its launch command.
     */
    fun isLocked(app: AdditionalAppEntity): Boolean =
        isNewgroundsApp(app.id) && app.launchCommand.startsWith("newgrounds://locked/")

    // Request for game content, sent with the portal page as referrer.
    fun contentRequest(gameId: String, url: String): Request =
        Request.Builder().url(url.substringBefore('?')).header("User-Agent", "Mozilla/5.0")
            .header("Accept", "application/zip, application/octet-stream;q=0.9, */*;q=0.1")
            .header("Referer", "https://www.newgrounds.com/portal/view/$gameId").build()

    /**
     * Requires a login before any request is made. It resolves the page and builds an import
     * preview without writing anything, and cacheImport persists the result later.
     */
    suspend fun inspectPortal(gameId: String, portalId: String):
        Result<NewgroundsImportData> {
        if (!hasLogin()) {
            return Result.failure(IllegalStateException("Log in with Newgrounds to import this game"))
        }
        Log.d("Newgrounds", "Import inspect start game=$gameId portal=$portalId")
        return resolvePage(portalId).map {
            // A placeholder entity that carries only the canonical source URL and the resolved
            // content URL as launch command. parsedMetadata copies these blank fields, and the
            // blank title makes the title come from the page's meta tags.
            val entity = GameEntity(
                id = gameId,
                title = "",
                alternateTitles = emptyList(),
                series = "",
                library = "",
                developer = "",
                platform = "",
                description = "",
                releaseDate = "",
                tags = emptyList(),
                source = "https://www.newgrounds.com/portal/view/$portalId",
                launchCommand = it.embed.swfUrl,
                applicationPath = "",
                publisher = "",
                playMode = "",
                logoUrl = "",
                screenshotUrl = "",
                dateAdded = "",
                dateModified = "",
                activeDataId = null
            )
            // Bundles the embed, the store metadata built from the same HTML and the parsed medal
            // info, so cacheImport can store all three later without another request.
            NewgroundsImportData(it.embed, parsedMetadata(entity, portalId, it.html), it.info)
        }.onSuccess {
            // The title flag shows whether the page supplied a title, since the placeholder title
            // is blank.
            Log.d(
                "Newgrounds",
                "Import inspect ready game=$gameId portal=$portalId type=${it.embed.contentType} title=${it.metadata.title.isNotBlank()}"
            )
        }.onFailure {
            Log.e(
                "Newgrounds",
                "Import inspect failed game=$gameId portal=$portalId type=${it.javaClass.simpleName} message=${it.message}",
                it
            )
        }
    }

    /**
     * The metadata row is rewritten with the given game id, because the import data may have been
     * inspected under a different id.
     */
    suspend fun cacheImport(gameId: String, data: NewgroundsImportData) {
        writeMetadata(gameId, data.embed, data.info)
        saveMedals(gameId, data.info)
        metadataDao.upsert(data.metadata.copy(gameId = gameId))
    }

    suspend fun cachedMetadata(gameId: String) = metadataDao.find(gameId)
    fun observeMetadata(gameId: String) = metadataDao.observe(gameId)
    fun observeAllMetadata() = metadataDao.observeAll()

    /**
     * Unlike adoptUnlockedMedal, this path always goes through markMedalUnlocked. A medal stored
     * just now starts locked, so it updates a row and emits an unlock event.
     */
    @Synchronized
    fun unlockMedal(gameId: String, medal: GatewayMedal) {
        if (medal.id.isBlank()) return
        val known = medalDao.find(gameId, medal.id)
        Log.d(
            "Newgrounds",
            "Medal unlock confirmed game=$gameId medal=${medal.id} name=${medal.name} " +
                "known=${known != null} alreadyUnlocked=${known?.unlocked == true}"
        )
        if (known == null) storeMedal(gameId, medal)
        markMedalUnlocked(gameId, medal.id)
    }

    /**
     * New rows start locked, which lets markMedalUnlocked count them as updated. They take the
     * portal id from the cached JSON file name, or "" when no file exists yet, and Long.MAX_VALUE
     * as badgeOrder, the largest possible order value.
     */
    private fun storeMedal(gameId: String, medal: GatewayMedal) = medalDao.upsert(
        NewgroundsMedalEntity(
            gameId = gameId,
            portalId = cachedPortalId(gameId).orEmpty(),
            id = medal.id,
            name = medal.name,
            description = medal.description,
            value = medal.value,
            difficulty = medal.difficulty,
            secret = medal.secret,
            unlocked = false,
            iconUrl = normalizeRemoteUrl(medal.iconUrl),
            iconPath = "",
            badgeOrder = Long.MAX_VALUE,
            updatedAt = System.currentTimeMillis()
        )
    )

    /**
     * Synchronized, like the other unlock methods, so that looking up a medal and marking it
     * cannot interleave between threads on this instance.
     */
    @Synchronized
    fun markMedalUnlocked(gameId: String, medalId: String) {
        if (medalId.isBlank()) return
        // Only known medals that were not yet unlocked emit an unlock event.
        val medal = medalDao.find(gameId, medalId) ?: return
        // The DAO returns the number of rows it changed, and zero stops the method before an event
        // is emitted or the file is touched.
        if (medalDao.markUnlocked(gameId, medalId, System.currentTimeMillis()) == 0) return
        _medalUnlocks.tryEmit(NewgroundsMedalUnlock(gameId, medal.toModel(true)))
        // Updating the JSON file is best effort, and a missing or unreadable file is ignored. Each
        // return inside this inline lambda leaves markMedalUnlocked after the event has already
        // been emitted.
        runCatching {
            val portalId = cachedPortalId(gameId) ?: return
            val file = metadataFile(gameId, portalId)
            if (!file.isFile) return
            val json = JSONObject(file.readText())
            val medals = json.optJSONArray("medals") ?: return
            // Every entry with a matching id is flagged, so duplicate ids in the file are all
            // marked.
            for (index in 0 until medals.length()) {
                val value = medals.optJSONObject(index) ?: continue
                if (value.optString("id") == medalId) value.put("unlocked", true)
            }
            json.put("updatedAt", System.currentTimeMillis())
            file.writeText(json.toString())
        }
    }

    /**
     * HTTP errors from the first loadPortal escape the inner runCatching and fail the Result at
     * once. Only a parse failure of the emulate=flash page leads to a second request for the plain
     * page, whose own failures also end up in the Result and are logged.
     */
    private fun resolvePage(portalId: String) = runCatching {
        val html = loadPortal(
            portalId,
            "https://www.newgrounds.com/portal/view/$portalId?emulate=flash"
        )
        runCatching { parseEmbed(portalId, html) }
            .map { NewgroundsPageData(it, parsedGameInfo(portalId, html), html) }
            .getOrElse { error ->
                Log.w(
                    "Newgrounds",
                    "Portal embed hidden portal=$portalId message=${error.message} chars=${html.length} " +
                        "controller=${"embedController" in html} ruffle=${"ruffle_embed" in html} iframe=${html.contains("<iframe", true)}" +
                        "" + "${html.contains("", true)}"
                )
                // The plain page is requested only after parsing the emulate=flash variant has
                // failed. If this one also fails to parse, the exception fails the whole Result.
                val fallbackHtml = loadPortal(
                    portalId,
                    "https://www.newgrounds.com/portal/view/$portalId"
                )
                NewgroundsPageData(
                    embed = parseEmbed(portalId, fallbackHtml),
                    info = parsedGameInfo(portalId, fallbackHtml),
                    html = fallbackHtml
                )
            }
    }.onFailure { error ->
        Log.e(
            "Newgrounds",
            "Portal resolve failed portal=$portalId type=${error.javaClass.simpleName} message=${error.message}",
            error
        )
    }

    /**
     * Executes synchronously on the calling thread. Any non-2xx response throws "Newgrounds
     * returned <code>", the message format that isUnavailable and isConnectionFailure match on.
     */
    private fun loadPortal(portalId: String, url: String): String {
        val cookies = sessionCookies()
        Log.d(
            "Newgrounds",
            "Portal request portal=$portalId session=${cookies.isNotBlank()} cookies=${cookies.split(';').count { it.isNotBlank() }}"
        )
        return httpClient.newCall(
            Request.Builder().url(url).header("User-Agent", "Mozilla/5.0").apply {
                // Without cookies the page is fetched anonymously, and no empty Cookie header is
                // sent.
                if (cookies.isNotBlank()) header("Cookie", cookies)
            }.build()
        ).execute().use { response ->
            Log.d("Newgrounds", "Portal response portal=$portalId code=${response.code}")
            if (!response.isSuccessful) {
                throw IllegalStateException("Newgrounds returned ${response.code}")
            }
            response.body.string()
        }
    }

    /**
     * Rebuilds the file from scratch on each call. Only the gamepad layout URL and JSON carry over
     * from the previous file, and only when the new page gave blank values. A previous file that
     * cannot be read is treated as absent.
     */
    private fun writeMetadata(gameId: String, embed: NewgroundsEmbed, info: NewgroundsGameInfo) {
        val destination = metadataFile(gameId, embed.portalId)
        val existing = runCatching {
            if (destination.isFile) JSONObject(destination.readText()) else null
        }.getOrNull()
        destination.parentFile?.mkdirs()
        // The flashvars map becomes a nested object, which cachedEmbed reads back as string
        // values.
        val flashvars = JSONObject(embed.flashvars)
        val json = JSONObject()
            .put("portalId", embed.portalId)
            .put("swfUrl", embed.swfUrl)
            .put("launchUrl", embed.launchUrl)
            .put("projectId", embed.projectId)
            .put("itemId", embed.itemId)
            .put("width", embed.width)
            .put("height", embed.height)
            .put("flashvars", flashvars)
            .put("updatedAt", System.currentTimeMillis())
        val medals = JSONArray()
        info.medals.forEach { medal ->
            medals.put(
                JSONObject()
                    .put("id", medal.id)
                    .put("name", medal.name)
                    .put("description", medal.description)
                    .put("value", medal.value)
                    .put("difficulty", medal.difficulty)
                    .put("secret", medal.secret)
                    .put("unlocked", medal.unlocked)
                    .put("iconUrl", medal.iconUrl)
                    .put("iconPath", medal.iconPath)
                    .put("badgeOrder", medal.badgeOrder)
            )
        }
        json.put("medals", medals)
        // Keeps an earlier gamepad layout when this parse found none.
        json.put("gamepadLayoutUrl", info.gamepadLayoutUrl.ifBlank { existing?.optString("gamepadLayoutUrl").orEmpty() })
        json.put("gamepadLayoutJson", info.gamepadLayoutJson.ifBlank { existing?.optString("gamepadLayoutJson").orEmpty() })
        destination.writeText(json.toString())
    }

    /**
     * Collects the content URL, ids, size and flashvars from several page formats. It throws
     * IllegalStateException when no content URL is found, which triggers resolvePage's fallback
     * request.
     */
    private fun parseEmbed(portalId: String, html: String): NewgroundsEmbed {
        // Everything after the embedController call's opening "([", or "" when the page has no
        // controller.
        val controller = html.substringAfter("new embedController([", "")
        val urlPatterns = listOf(
            Regex("""<iframe\b[^>]*\bsrc\s*=\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE),
            Regex("", RegexOption.IGNORE_CASE)
        )
        // Collects the iframe src values, unescapes JS and HTML escapes, keeps only absolute
        // http(s) URLs and drops duplicates while keeping their first-seen order.
        val candidateUrls = urlPatterns.asSequence()
            .flatMap { it.findAll(html) }
            .map { htmlText(jsString(it.groupValues.getOrNull(1).orEmpty())) }
            .filter { it.startsWith("http://", true) || it.startsWith("https://", true) }
            .distinct()
            .toList()
        // Picks the first iframe URL whose host ends in ungrounded.net or whose text contains
        // /content/embed, or "" when none qualifies. A URL that cannot be parsed counts as having
        // no host.
        val isolated = candidateUrls
            .firstOrNull {
                runCatching { Uri.parse(it).host.orEmpty() }
                    .getOrDefault("")
                    .endsWith("ungrounded.net", true) || it.contains("/content/embed", true)
            }.orEmpty()

        // A non-greedy, multi-line match up to the first "};" after "props =", so a "};" inside
        // the props cuts the block short.
        val ruffleExpression = "\\bprops\\s*=\\s*\\{(.*?)\\};".toRegex(RegexOption.DOT_MATCHES_ALL)
        val ruffleProps = ruffleExpression.find(html)?.groupValues?.getOrNull(1).orEmpty()
        // Takes the vars object inside the props, and stops at its first closing brace.
        val ruffleVars = Regex("\\bvars\\s*:\\s*\\{(.*?)\\}", RegexOption.DOT_MATCHES_ALL)
            .find(ruffleProps)?.groupValues?.getOrNull(1).orEmpty()

        // The capture allows backslash-escaped quotes, so a JSON string like "a\"b" is taken whole
        // and unescaped later by jsString.
        val controllerUrl = Regex(""""url"\s*:\s*"((?:\\.|[^"])*)"""").find(controller)
            ?.groupValues?.getOrNull(1)
        val propsCandidate = Regex("").find(ruffleProps)
            ?.groupValues?.getOrNull(1)
        val swfObjectUrl = Regex("""swfobject\.embedSWF\(\s*"((?:\\.|[^"])*)"""")
            .find(html)?.groupValues?.getOrNull(1)
        val pageMatch = Regex("")
            .find(html)?.value
        // The first non-blank candidate wins, with the controller URL first, then the later
        // patterns, then the swfobject URL, and the isolated iframe URL last. jsString then
        // unescapes it.
        val swf = listOf(controllerUrl, propsCandidate, swfObjectUrl, pageMatch, isolated)
            .firstOrNull { !it.isNullOrBlank() }
            ?.let(::jsString).orEmpty()

        // Falls back to the whole page when no controller is found, so project and size patterns
        // search everything.
        val controllerObject = controller.ifBlank { html }
        val projectId = Regex(""""project_id"\s*:\s*(\d+)""").find(controllerObject)?.groupValues?.getOrNull(1).orEmpty()
        val itemId = Regex("").find(controllerObject)?.groupValues?.getOrNull(1).orEmpty()
        // A ruffle "width: 800" takes precedence over a controller "\"width\":640", and with
        // neither the width is 0. Height follows the same order.
        val width = Regex("\\bwidth\\s*:\\s*(\\d+)").find(ruffleProps)?.groupValues?.getOrNull(1)?.toIntOrNull()
            ?: Regex(""""width"\s*:\s*(\d+)""").find(controllerObject)?.groupValues?.getOrNull(1)?.toIntOrNull()
            ?: 0
        val height = Regex("\\bheight\\s*:\\s*(\\d+)").find(ruffleProps)?.groupValues?.getOrNull(1)?.toIntOrNull()
            ?: Regex(""""height"\s*:\s*(\d+)""").find(controllerObject)?.groupValues?.getOrNull(1)?.toIntOrNull()
            ?: 0

        // Covers embedSWF calls with the flashvars object directly before params, and calls where
        // a null argument sits in between. The first non-blank capture is used.
        val vars = listOf(
            """swfobject\.embedSWF\(.+?,\s*\{(.*?)\}\s*,\s*params\)""",
            """swfobject\.embedSWF\(.+?,\s*null\s*,\s*\{(.*?)\}\s*,\s*params\)"""
        ).map { pattern ->
            Regex(pattern, RegexOption.DOT_MATCHES_ALL).find(html)?.groupValues?.getOrNull(1)
        }.firstOrNull { !it.isNullOrBlank() }
        // The isolated URL's query string, cut at a stray quote and empty when there is no '?'.
        val query = isolated.substringAfter('?', "").substringBefore('"')
        // Splits on '&' and URL-decodes each key and value. For "a=1&b&=2&c=%41" this yields {a=1,
        // c=A}: pairs without '=' or with an empty key are dropped, and so is any pair that fails
        // to decode.
        val queryVars = query.split(*charArrayOf('&')).mapNotNull { pair ->
            val separator = pair.indexOf('=')
            if (separator <= 0) null else runCatching {
                URLDecoder.decode(pair.substring(0, separator), StandardCharsets.UTF_8.name()) to
                    URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8.name())
            }.getOrNull()
        }.toMap()
        fun isSessionParameter(key: String) = key == "ngio_session_id" || key == "ng_username" ||
            key.startsWith("NewgroundsAPI_")
        // Session parameters from the content URL override same-named page values.
        val credentials = queryVars.filterKeys(::isSessionParameter)
        // The flashvars come from the embedSWF object, or else the ruffle vars, or else the
        // page-wide session keys, and the session keys from the content URL are added on top. For
        // example, page {ng_username=x, w=1} plus query ng_username=y gives {ng_username=y, w=1}.
        val parsedVars = (vars?.let(::parseVars).orEmpty()
            .ifEmpty { parseVars(ruffleVars) }
            .ifEmpty {
                // Last resort: only session parameters found anywhere in the page.
                val candidate = parseVars(html)
                candidate.filterKeys(::isSessionParameter)
            }) + credentials

        val uri = runCatching { Uri.parse(swf) }.getOrNull()
        // A blank URL ends parsing with a message listing which page structures were found, for
        // the resolve-failure log.
        check(swf.isNotBlank()) {
            "No playable content found in Newgrounds embed " +
                "(controller=${controller.isNotBlank()}, ruffle=${ruffleProps.isNotBlank()}, " +
                "iframes=${candidateUrls.size}, " +
                "isolated=${html.contains("isolated.ungrounded.net", true)}" +
                "" + "${html.contains("", true)})"
        }
        val contentPath = swf.substringBefore('?').trimEnd('/')
        val contentType = if (contentPath.endsWith(".swf", true)) "Flash" else "HTML5"
        val isolatedBase = isolated.substringBefore('?')
        val hostedBase = swf.substringBefore('?').trimEnd('/') + "/"
        Log.d(
            "Newgrounds",
            "Portal parsed portal=$portalId type=$contentType project=$projectId item=$itemId parameters=${parsedVars.size}"
        )
        return NewgroundsEmbed(
            portalId, swf, isolatedBase.ifBlank { hostedBase }, projectId, itemId,
            width, height, parsedVars, contentType
        )
    }

    /**
     * Finds every "key": value pair anywhere in the block, including nested objects. String values
     * are unescaped, while numbers, true, false and null stay as raw text. A repeated key keeps
     * its first position, but takes the later value.
     */
    private fun parseVars(block: String): Map<String, String> {
        val values = linkedMapOf<String, String>()
        Regex(""""([^"]+)"\s*:\s*("((?:\\.|[^"])*)"|\d+|true|false|null)""")
            .findAll(block).forEach {
                val raw = it.groupValues[2]
                values[it.groupValues[1]] = if (raw.startsWith('"')) jsString(it.groupValues[3]) else raw
            }
        return values
    }

    /**
     * One file per game and portal pair, named after the portal, which lets cachedPortalId recover
     * the portal id from the name.
     */
    private fun metadataFile(gameId: String, portalId: String) =
        root.resolve(safe(gameId)).resolve("$portalId.json")

    /**
     * All rows share one timestamp. An upsert never deletes stored medals that have disappeared
     * from the page.
     */
    private suspend fun saveMedals(gameId: String, info: NewgroundsGameInfo) {
        val timestamp = System.currentTimeMillis()
        medalDao.upsertAll(info.medals.map {
            NewgroundsMedalEntity(
                gameId, info.portalId, it.id, it.name, it.description, it.value,
                it.difficulty, it.secret, it.unlocked, it.iconUrl, it.iconPath,
                it.badgeOrder, timestamp
            )
        })
    }

    /**
     * A lowercase 64-character SHA-256 hex string of the UTF-8 bytes, so that ids and URLs give
     * stable file names without path separators.
     */
    private fun safe(value: String) =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * The unlocked state is passed in rather than copied, so markMedalUnlocked can report true
     * before it reloads the row.
     */
    private fun NewgroundsMedalEntity.toModel(unlocked: Boolean) = NewgroundsMedal(
        id, name, description, value, difficulty, secret, unlocked, iconUrl, iconPath, badgeOrder
    )

    /**
     * With a "legacy" source the WebView cookies come first, and otherwise the stored v2 cookies
     * do. Either falls back to the other when blank.
     */
    fun sessionCookies(): String {
        val stored = sessionStore.read()
        val webCookies = WebViewSupport.cookies(context, "https://www.newgrounds.com")
        return if (prefs.getString("sessionSource", "") == "legacy") webCookies.ifBlank { stored }
        else stored.ifBlank { webCookies }
    }

    /**
     * Stored v2 cookies come first, then WebView cookies, with blank sets left out. When both
     * strings are identical, only the stored entry with label "" is kept.
     */
    private fun sessionCandidates(): List<Pair<String, String>> {
        val candidates = listOf(
            "" to sessionStore.read(),
            "legacy" to WebViewSupport.cookies(context, "https://www.newgrounds.com")
        ).filter { it.second.isNotBlank() }
        val seen = linkedSetOf<String>()
        return candidates.filter { seen.add(it.second) }
    }

    /**
     * A blocking home page request with the given cookies. It returns null on any exception, on a
     * non-2xx status or when the page shows no user name.
     */
    private fun profile(cookies: String): NewgroundsProfile? {
        val request = Request.Builder().url("https://www.newgrounds.com/")
            .header("User-Agent", "Mozilla/5.0").header("Cookie", cookies).build()
        return runCatching {
            httpClient.newCall(request).execute().use {
                if (!it.isSuccessful) null else parseProfile(it.body.string())
                    .takeIf { profile -> profile.name.isNotBlank() }
            }
        }.getOrNull()
    }

    /**
     * Tries the user menu profile first, then a /users/ link with a full or a relative URL, then a
     * "username" JSON string, then an ng_username assignment. It returns "" when none of these
     * matches.
     */
    private fun parseAccountName(html: String): String {
        parseProfile(html).name.takeIf(String::isNotBlank)?.let { return it }
        Regex("""href=["']https?://[^"']*newgrounds\.com/users/([^"'/#?]+)""")
            .find(html)?.groupValues?.getOrNull(1)?.let { return Uri.decode(it) }
        Regex("""href=["']/users/([^"'/#?]+)""")
            .find(html)?.groupValues?.getOrNull(1)?.let { return Uri.decode(it) }
        Regex(""""username"\s*:\s*"((?:\\.|[^"])*)"""")
            .find(html)?.groupValues?.getOrNull(1)?.let(::jsString)?.takeIf(String::isNotBlank)?.let { return it }
        Regex("""ng_username["']?\s*[:=]\s*["']([^"']+)""")
            .find(html)?.groupValues?.getOrNull(1)?.takeIf(String::isNotBlank)?.let { return it }
        return ""
    }

    /**
     * Reads medals from the page's "var medals = [...]" array and takes their secret and unlocked
     * state from the CSS classes of the matching medal-icon links. Medal icons are downloaded
     * while parsing.
     */
    private fun parsedGameInfo(portalId: String, html: String): NewgroundsGameInfo {
        val medalsJson = """var\s+medals\s*=\s*(\[.*?\]);"""
            .toRegex(RegexOption.DOT_MATCHES_ALL)
            .find(html)?.groupValues?.getOrNull(1)
        // Maps each medal id to the class list of its medal-icon link and the link's position on
        // the page. When an id appears twice, the later link wins.
        val iconStates = """href=["'][^"']*/ngio/medal/(\d+)[^"']*["'][^>]*>\s*<div\s+class=["']([^"']*\bmedal-icon\b[^"']*)["']"""
            .toRegex(RegexOption.DOT_MATCHES_ALL)
            .findAll(html)
            .mapIndexedNotNull { index, match ->
                val id = match.groupValues.getOrNull(1).orEmpty()
                val classes = match.groupValues.getOrNull(2).orEmpty()
                if (id.isBlank()) null else id to (classes to index.toLong())
            }.toMap()
        // Malformed medal JSON gives an empty medal list rather than failing the page parse.
        val medals = runCatching {
            JSONArray(medalsJson ?: "[]").let { array ->
                (0 until array.length()).mapNotNull { index ->
                    val medal = array.optJSONObject(index) ?: return@mapNotNull null
                    val id = medal.optString("medal_id")
                    val state = iconStates[id]
                    val classes = state?.first.orEmpty()
                    // Unescapes JSON "\/" and makes relative icon URLs absolute before
                    // downloading.
                    val iconUrl = normalizeRemoteUrl(medal.optString("medal_icon").replace("\\/", "/"))
                    NewgroundsMedal(
                        id = id,
                        name = medal.optString("medal_name"),
                        description = medal.optString("medal_description"),
                        value = medal.optInt("value"),
                        difficulty = medal.optInt("medal_difficulty"),
                        secret = medal.optInt("is_secret") == 1 || "secret" in classes.split(*charArrayOf(' ', '\t', '\n')),
                        unlocked = "unlocked" in classes.split(*charArrayOf(' ', '\t', '\n')),
                        iconUrl = iconUrl,
                        iconPath = cacheRemoteFile(iconUrl, "medals"),
                        badgeOrder = state?.second ?: index.toLong()
                    )
                }
            }
        }.getOrDefault(emptyList())
        // The first absolute gamepad-layout link on the page, or "" when there is none.
        val gamepadLayoutUrl = "https://www\\.newgrounds\\.com/portal/gamepad-layout/\\d+"
            .toRegex()
            .find(html)
            ?.value
            .orEmpty()
        val officialGamepadLayout = newgroundsOfficialGamepadLayoutJson(html)
        return NewgroundsGameInfo(portalId, medals, gamepadLayoutUrl, officialGamepadLayout, System.currentTimeMillis())
    }

    /**
     * Both fields come from the toggle-user-menu anchor: the name from its title attribute and the
     * icon from an SVG image href. When there is no such menu, as on a logged-out page, the name
     * is blank.
     */
    private fun parseProfile(html: String): NewgroundsProfile {
        val userMenu = Regex("""<a\b[^>]*id=["']toggle-user-menu["'][\s\S]*?</a>""")
            .find(html)?.value.orEmpty()
        val name = Regex("""\btitle=["']([^"']+)["']""")
            .find(userMenu)?.groupValues?.getOrNull(1)?.let(::htmlText).orEmpty()
        val iconHref = Regex("""<image\b[^>]*href=["']([^"']+)["']""")
            .find(userMenu)?.groupValues?.getOrNull(1).orEmpty()
        val iconUrl = normalizeRemoteUrl(htmlText(iconHref))
        return NewgroundsProfile(name, cacheRemoteFile(iconUrl, "profile"))
    }

    /**
     * Builds the store metadata row from meta tags, the author comments, credits and tags, and
     * copies the remaining fields from the given entity.
     */
    private fun parsedMetadata(
        entity: GameEntity,
        portalId: String,
        html: String
    ): NewgroundsGameMetadataEntity {
        // Image lookup order: meta "image", then og:image, then twitter:image.
        val imageUrl = metaContent(html, "image").ifBlank { metaContent(html, "og:image") }
            .ifBlank { metaContent(html, "twitter:image") }
        val authorDescription = """<div\b[^>]*id=["']author_comments["'][^>]*>([\s\S]*?)</div>\s*<script""".toRegex()
            .find(html)?.groupValues?.getOrNull(1).orEmpty()
        val credits = newgroundsCredits(html)
        // Credit names whose role mentions "publisher", ignoring case, without duplicates. With
        // none, the publisher is "Newgrounds".
        val publishers = credits
            .filter { it.second.contains("publisher", ignoreCase = true) }
            .map { it.first }
            .distinct()
        val firstDetail = Regex("")
            .find(html)?.groupValues?.getOrNull(1).orEmpty()
        val secondDetail = Regex("")
            .find(html)?.groupValues?.getOrNull(1).orEmpty()
        // The tag links inside the Tags definition list, converted to plain text, non-blank and
        // deduplicated.
        val tagsHtml = Regex(
            """<dt[^>]*class=["']tags["'][^>]*>\s*Tags\s*</dt>\s*<dd[^>]*class=["']tags["'][^>]*>([\s\S]*?)</dd>"""
        ).find(html)?.groupValues?.getOrNull(1).orEmpty()
        val tags = Regex("""<a\b[^>]*>([\s\S]*?)</a>""").findAll(tagsHtml)
            .map { plainHtml(it.groupValues[1]) }
            .filter { it.isNotBlank() }
            .distinct()
            .toList()
        // The author's comments converted to Markdown, or else the meta description, or else
        // og:description.
        val description = authorDescription.htmlToMarkdown()
            .ifBlank { metaContent(html, "description").ifBlank { metaContent(html, "og:description") } }
        val title = metaContent(html, "title").ifBlank { metaContent(html, "og:title") }
            .ifBlank { entity.title }
        val canonicalUrl = "https://www.newgrounds.com/portal/view/$portalId"
        // Uses the downloaded card image path, or the remote URL when the download failed.
        val localImagePath = cacheRemoteFile(imageUrl, "cards").ifBlank { imageUrl }
        val firstDetailLine = plainHtml(firstDetail).lineSequence().firstOrNull { it.isNotBlank() }.orEmpty()
        return NewgroundsGameMetadataEntity(
            gameId = entity.id,
            portalId = portalId,
            title = title,
            alternateTitles = entity.alternateTitles,
            description = description,
            developer = newgroundsPrimaryCredit(credits),
            publisher = publishers.joinToString(", ").ifBlank { "Newgrounds" },
            series = entity.series,
            library = entity.library,
            platform = entity.platform,
            playMode = entity.playMode,
            releaseDate = firstDetailLine,
            tags = tags,
            source = canonicalUrl,
            launchCommand = entity.launchCommand,
            applicationPath = entity.applicationPath,
            logoUrl = localImagePath,
            screenshotUrl = localImagePath,
            dateAdded = entity.dateAdded,
            dateModified = entity.dateModified,
            updatedAt = System.currentTimeMillis(),
            logoRemoteUrl = normalizeRemoteUrl(imageUrl)
        )
    }

    /**
     * The portal id is the name of a JSON file in the game's directory. It is null when the
     * directory is missing or holds no JSON file.
     */
    private fun cachedPortalId(gameId: String): String? =
        root.resolve(safe(gameId)).listFiles()
            ?.firstOrNull { it.extension == "json" }
            ?.nameWithoutExtension

    /**
     * Yields "" when the file is missing or cannot be parsed.
     */
    private fun cachedGamepadLayoutUrl(gameId: String, portalId: String): String {
        val file = metadataFile(gameId, portalId)
        if (!file.isFile) return ""
        return runCatching { JSONObject(file.readText()).optString("gamepadLayoutUrl") }
            .getOrDefault("")
    }

    private fun cachedGamepadLayoutJson(gameId: String, portalId: String): String {
        val file = metadataFile(gameId, portalId)
        if (!file.isFile) return ""
        return runCatching { JSONObject(file.readText()).optString("gamepadLayoutJson") }
            .getOrDefault("")
    }

    /**
     * Prefers the medal rows and refreshes their icons. When the table holds none, it rebuilds the
     * info from the JSON file and writes it back to the table. It returns null when there is
     * neither a portal id nor a file.
     */
    suspend fun cachedGameInfo(gameId: String): NewgroundsGameInfo? {
        val portalId = cachedPortalId(gameId) ?: return null
        val stored = medalDao.forGame(gameId)
        // Refresh icon URLs and re-download icons whose cached files are gone.
        val medals = stored.map { entity ->
            val iconUrl = normalizeRemoteUrl(entity.iconUrl)
            // A blank path, or one whose file has been deleted, triggers a new download under
            // "medals".
            val iconPath = entity.iconPath.takeIf { it.isNotBlank() && File(it).isFile }
                ?: cacheRemoteFile(iconUrl, "medals")
            entity.copy(iconUrl = iconUrl, iconPath = iconPath)
        }
        if (medals.isEmpty()) {
            val file = metadataFile(gameId, portalId)
            if (!file.isFile) return null
            // Any parse error gives null, and nothing is written back to the table.
            return runCatching {
                val json = JSONObject(file.readText())
                val array = json.optJSONArray("medals") ?: JSONArray()
                val parsed = buildList {
                    for (index in 0 until array.length()) {
                        val medal = array.optJSONObject(index) ?: continue
                        val iconUrl = normalizeRemoteUrl(medal.optString("iconUrl"))
                        val iconPath = medal.optString("iconPath").takeIf { it.isNotBlank() && File(it).isFile }
                            ?: cacheRemoteFile(iconUrl, "medals")
                        add(
                            NewgroundsMedal(
                                medal.optString("id"),
                                medal.optString("name"),
                                medal.optString("description"),
                                medal.optInt("value"),
                                medal.optInt("difficulty"),
                                medal.optBoolean("secret"),
                                medal.optBoolean("unlocked"),
                                iconUrl,
                                iconPath,
                                medal.optLong("badgeOrder", index.toLong())
                            )
                        )
                    }
                }
                val info = NewgroundsGameInfo(
                    json.optString("portalId", portalId),
                    parsed,
                    json.optString("gamepadLayoutUrl"),
                    json.optString("gamepadLayoutJson"),
                    json.optLong("updatedAt")
                )
                // Backfills the table, so the next call takes the table-based path.
                saveMedals(gameId, info)
                info
            }.getOrNull()
        }
        // Rows are written only when normalising or re-downloading changed a URL or path, since
        // data class equality compares every field.
        if (medals != stored) medalDao.upsertAll(medals)
        // The medal list cannot be empty here because the empty case returned above, so maxOf
        // always has an element.
        return NewgroundsGameInfo(
            portalId,
            medals.map { it.toModel(it.unlocked) },
            cachedGamepadLayoutUrl(gameId, portalId),
            cachedGamepadLayoutJson(gameId, portalId),
            medals.maxOf { it.updatedAt }
        )
    }

    /**
     * Builds an embed from the cached JSON alone. It returns null when the file is missing,
     * unreadable or has a blank content URL, and the launch URL defaults to the content URL.
     */
    fun cachedEmbed(gameId: String, portalId: String): NewgroundsEmbed? {
        val file = metadataFile(gameId, portalId)
        if (!file.isFile) return null
        return runCatching {
            val json = JSONObject(file.readText())
            val flashvars = json.optJSONObject("flashvars") ?: JSONObject()
            val values = buildMap {
                // Every flashvar value is read back as a string.
                flashvars.keys().forEach { key -> put(key, flashvars.optString(key)) }
            }
            NewgroundsEmbed(
                portalId = json.optString("portalId", portalId),
                swfUrl = json.optString("swfUrl"),
                launchUrl = json.optString("launchUrl", json.optString("swfUrl")),
                projectId = json.optString("projectId"),
                itemId = json.optString("itemId"),
                width = json.optInt("width", 0),
                height = json.optInt("height", 0),
                flashvars = values
            )
        }.getOrNull()?.takeIf { it.swfUrl.isNotBlank() }
    }

    private fun cacheRemoteFile(rawUrl: String, directory: String): String {
        val url = normalizeRemoteUrl(rawUrl)
        if (url.isBlank()) return ""
        val cleanUrl = url.substringBefore('?')
        val extension = cleanUrl.substringAfterLast('.', "")
            .takeIf { it.length in 2..5 }
            .orEmpty()
        val destination = root.resolve(directory).resolve("${safe(url)}.$extension")
        // A non-empty file already on disk is reused without any request, so a changed remote
        // image behind the same URL is not fetched again.
        if (destination.isFile && destination.length() > 0L) return destination.absolutePath
        return runCatching {
            destination.parentFile?.mkdirs()
            httpClient.newCall(
                Request.Builder().url(url).header("User-Agent", "Mozilla/5.0").build()
            ).execute().use { response ->
                if (!response.isSuccessful) return ""
                response.body.byteStream().use { input ->
                    destination.outputStream().use { output -> input.copyTo(output) }
                }
            }
            destination.absolutePath
        }.getOrDefault("")
    }

    private fun normalizeRemoteUrl(url: String) = when {
        url.startsWith("//") -> "https:$url"
        url.startsWith("/") -> "https://www.newgrounds.com$url"
        else -> url
    }

    /**
     * Matches a meta tag whose name or property equals the given key and whose content attribute
     * comes after it, in double or single quotes, ignoring case. The value is HTML-unescaped, and
     * "" is returned when there is no match.
     */
    private fun metaContent(html: String, name: String) = Regex(
        """<meta\b[^>]*(?:name|property)=["']${Regex.escape(name)}["'][^>]*content=(?:"([^"]*)"|'([^']*)')""",
        RegexOption.IGNORE_CASE
    ).find(html)?.groupValues?.let { it[1].ifEmpty { it[2] } }?.let(::htmlText).orEmpty()

    private fun jsString(value: String): String = value
        .replace("\\/", "/").replace("\\\"", "\"")
        .replace("\\n", "\n").replace("\\t", "\t").replace("\\u0026", "&")
}
