/*
 * Stores one settings row per game in the game_settings table of a Room database and reads it
 * back, either once or as a Flow that re-runs whenever the table changes. Writes go through a
 * single insert adapter whose bind step maps all 56 entity fields to positional parameters: 23
 * text values, 29 Boolean flags (28 of them nullable), 3 Floats and 1 Int. The three readers look
 * up each column by name and rebuild the entity through its 56-argument constructor in that same
 * field order. Booleans travel as SQLite integers 1, 0 or NULL, and Floats travel as doubles. The
 * remaining writes are single statements that delete a row, or set one reference column to NULL
 * wherever it equals a given value, and every statement is closed in a finally block.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements GameSettingsDao against the RoomDatabase passed to the constructor. The suppressions
 * only silence compiler warnings about unchecked casts, deprecated or removed APIs and redundant
 * projections; they do not change behaviour.
 */
@Suppress(names = arrayOf("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"))
class GameSettingsDao_Impl(
  __db: RoomDatabase,
) : GameSettingsDao {
  /**
   * Every method runs through this database, via performSuspending or createFlow. The class never
   * keeps a connection of its own between calls.
   */
  private val db: RoomDatabase

  /**
   * Built once in init and reused by every upsert. It owns both the INSERT text and the bind
   * logic, so the column list and the bind positions have to be changed together.
   */
  private val __insertAdapterOfGameSettingsEntity: EntityInsertAdapter<GameSettingsEntity>
  /**
   * Both vals are declared without initialisers, so Kotlin requires each one to be assigned
   * exactly once in this block before any method can use it.
   */
  init {
    this.db = __db
    // An anonymous EntityInsertAdapter: its insert call prepares the createQuery SQL on the
    // connection it is given, calls bind for the entity, and steps the statement. Upsert supplies
    // the connection from its own transaction.
    this.__insertAdapterOfGameSettingsEntity = object : EntityInsertAdapter<GameSettingsEntity>() {
      // INSERT OR REPLACE: if the new row collides with an existing one on a primary-key or unique
      // constraint, SQLite deletes the old row and inserts this one. Upsert therefore overwrites
      // every column, and a null entity field clears the stored value instead of keeping the old
      // one. The 56 column names line up one to one with the 56 placeholders and with bind
      // positions 1 to 56.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `game_settings` (`gameId`,`resolution`,`stretchResolution`,`ruffleQuality`,`ruffleRenderer`,`mouseMode`,`showVirtualMouse`,`showOnScreenLayout`,`showOnScreenLayoutWithGamepad`,`onScreenLayoutId`,`gamepadLayoutId`,`useProxy`,`proxyDomain`,`selectedAdditionalAppId`,`selectedGameDataId`,`askApplicationOnStartup`,`newgroundsGamesIntegration`,`useNewgroundsMetadata`,`newgroundsMedalPopup`,`newgroundsMedalPopupPosition`,`newgroundsOfficialLayoutSuppressed`,`directGamepadInput`,`enableDiagonalInputMapping`,`mouseSensitivity`,`virtualMouseSize`,`webViewUserAgent`,`performanceProfile`,`blockAds`,`blockUrlRedirections`,`allowNetworkConnections`,`injectFlashRuntime`,`injectShockwaveRuntime`,`injectUnityRuntime`,`injectedFlashPlayer`,`injectedShockwaveRuntime`,`lockMouseToGame`,`allowedOrientations`,`gameAlignment`,`avoidDisplayCutout`,`gameBackground`,`onScreenLayoutOpacity`,`flashRuntime`,`webPlayer`,`shockwaveRuntime`,`framerate`,`savedataLocationUri`,`pauseGameOnFocusLost`,`quickPanelPausesContent`,`dualScreenIntegration`,`confirmExit`,`onlyShowGameContent`,`showOnRecentlyPlayed`,`trackPlayingTime`,`enableRichPresence`,`allowRemotePlayJoin`,`runtimeVariants`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills placeholders 1 to 56 in the order of the createQuery column list, and every branch
      // binds something for its index. Each nullable value takes one of three shapes: text or
      // NULL, long or NULL, or double or NULL. The only values bound without a null branch are
      // gameId and showOnRecentlyPlayed.
      protected override fun bind(statement: SQLiteStatement, entity: GameSettingsEntity) {
        // Position 1 needs no null check because the entity property is a non-null String. This
        // same value is the key that find, observe and delete match with gameId = ?.
        statement.bindText(1, entity.gameId)
        // Position 2, resolution: a null property becomes SQL NULL, and the readers turn NULL back
        // into null, so null survives the round trip unchanged.
        val _tmpResolution: String? = entity.resolution
        if (_tmpResolution == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpResolution)
        }
        // Position 3 shows the flag encoding used for all 28 nullable Booleans: true becomes 1,
        // false becomes 0 and null stays null, and the Int is then widened to Long for bindLong.
        // For example, stretchResolution = false binds 0, and the readers turn that back into
        // false because 0 != 0 is false.
        val _tmpStretchResolution: Boolean? = entity.stretchResolution
        val _tmp: Int?
        if (_tmpStretchResolution == null) {
          _tmp = null
        } else {
          // Each flag needs its own temporary, _tmp up to _tmp_28, because a Kotlin val can be
          // assigned only once. The number after the underscore follows bind order, and the
          // readers reuse the same temporary name for the same column.
          _tmp = if (_tmpStretchResolution) 1 else 0
        }
        if (_tmp == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmp.toLong())
        }
        // Positions 4 to 6 (ruffleQuality, ruffleRenderer, mouseMode) are free text. Nothing here
        // checks a string against a set of allowed values, so whatever the entity holds is stored
        // as given.
        val _tmpRuffleQuality: String? = entity.ruffleQuality
        if (_tmpRuffleQuality == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpRuffleQuality)
        }
        val _tmpRuffleRenderer: String? = entity.ruffleRenderer
        if (_tmpRuffleRenderer == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpRuffleRenderer)
        }
        val _tmpMouseMode: String? = entity.mouseMode
        if (_tmpMouseMode == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpMouseMode)
        }
        // Positions 7, 8 and 9 apply the flag encoding to showVirtualMouse, showOnScreenLayout and
        // showOnScreenLayoutWithGamepad, each independently of the others.
        val _tmpShowVirtualMouse: Boolean? = entity.showVirtualMouse
        val _tmp_1: Int?
        if (_tmpShowVirtualMouse == null) {
          _tmp_1 = null
        } else {
          _tmp_1 = if (_tmpShowVirtualMouse) 1 else 0
        }
        if (_tmp_1 == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmp_1.toLong())
        }
        val _tmpShowOnScreenLayout: Boolean? = entity.showOnScreenLayout
        val _tmp_2: Int?
        if (_tmpShowOnScreenLayout == null) {
          _tmp_2 = null
        } else {
          _tmp_2 = if (_tmpShowOnScreenLayout) 1 else 0
        }
        if (_tmp_2 == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmp_2.toLong())
        }
        val _tmpShowOnScreenLayoutWithGamepad: Boolean? = entity.showOnScreenLayoutWithGamepad
        val _tmp_3: Int?
        if (_tmpShowOnScreenLayoutWithGamepad == null) {
          _tmp_3 = null
        } else {
          _tmp_3 = if (_tmpShowOnScreenLayoutWithGamepad) 1 else 0
        }
        if (_tmp_3 == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmp_3.toLong())
        }
        // Positions 10 and 11 store layout ids as text. clearOnScreenLayout and clearGamepadLayout
        // later find rows by comparing these columns with =, so a stored id is cleared only when
        // it compares equal to the value passed there.
        val _tmpOnScreenLayoutId: String? = entity.onScreenLayoutId
        if (_tmpOnScreenLayoutId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpOnScreenLayoutId)
        }
        val _tmpGamepadLayoutId: String? = entity.gamepadLayoutId
        if (_tmpGamepadLayoutId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpGamepadLayoutId)
        }
        // Position 12 (useProxy) is a flag and position 13 (proxyDomain) is text. Both are bound
        // without regard to each other, so a domain is stored even when useProxy is false or null.
        val _tmpUseProxy: Boolean? = entity.useProxy
        val _tmp_4: Int?
        if (_tmpUseProxy == null) {
          _tmp_4 = null
        } else {
          _tmp_4 = if (_tmpUseProxy) 1 else 0
        }
        if (_tmp_4 == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmp_4.toLong())
        }
        val _tmpProxyDomain: String? = entity.proxyDomain
        if (_tmpProxyDomain == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpProxyDomain)
        }
        // Position 14, selectedAdditionalAppId, is plain text and nullable like the other
        // identifiers.
        val _tmpSelectedAdditionalAppId: String? = entity.selectedAdditionalAppId
        if (_tmpSelectedAdditionalAppId == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpSelectedAdditionalAppId)
        }
        // Position 15 is the only Int column. It is widened to Long for bindLong, and the readers
        // narrow it back with getLong().toInt(), so any Int value round-trips exactly.
        val _tmpSelectedGameDataId: Int? = entity.selectedGameDataId
        if (_tmpSelectedGameDataId == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpSelectedGameDataId.toLong())
        }
        // Positions 16 to 18 are three more nullable flags (_tmp_5 to _tmp_7), in the same order
        // as the column list: askApplicationOnStartup, newgroundsGamesIntegration,
        // useNewgroundsMetadata.
        val _tmpAskApplicationOnStartup: Boolean? = entity.askApplicationOnStartup
        val _tmp_5: Int?
        if (_tmpAskApplicationOnStartup == null) {
          _tmp_5 = null
        } else {
          _tmp_5 = if (_tmpAskApplicationOnStartup) 1 else 0
        }
        if (_tmp_5 == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmp_5.toLong())
        }
        val _tmpNewgroundsGamesIntegration: Boolean? = entity.newgroundsGamesIntegration
        val _tmp_6: Int?
        if (_tmpNewgroundsGamesIntegration == null) {
          _tmp_6 = null
        } else {
          _tmp_6 = if (_tmpNewgroundsGamesIntegration) 1 else 0
        }
        if (_tmp_6 == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmp_6.toLong())
        }
        val _tmpUseNewgroundsMetadata: Boolean? = entity.useNewgroundsMetadata
        val _tmp_7: Int?
        if (_tmpUseNewgroundsMetadata == null) {
          _tmp_7 = null
        } else {
          _tmp_7 = if (_tmpUseNewgroundsMetadata) 1 else 0
        }
        if (_tmp_7 == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmp_7.toLong())
        }
        // Position 19 is the column newgroundsMedalPopup, but its value comes from the entity
        // property inGamePopups. The SQL only ever sees the column name. The readers pass that
        // column's value back as the constructor's nineteenth argument.
        val _tmpNewgroundsMedalPopup: Boolean? = entity.inGamePopups
        val _tmp_8: Int?
        if (_tmpNewgroundsMedalPopup == null) {
          _tmp_8 = null
        } else {
          _tmp_8 = if (_tmpNewgroundsMedalPopup) 1 else 0
        }
        if (_tmp_8 == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmp_8.toLong())
        }
        // Position 20, column newgroundsMedalPopupPosition, likewise takes its value from the
        // property inGamePopupPosition. Renaming either side means keeping this line, the column
        // list in createQuery and the three readers' lookups in agreement.
        val _tmpNewgroundsMedalPopupPosition: String? = entity.inGamePopupPosition
        if (_tmpNewgroundsMedalPopupPosition == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpNewgroundsMedalPopupPosition)
        }
        // Position 21 is a flag. Like every nullable flag, null is stored as NULL rather than as
        // 0, so the table keeps null distinct from false.
        val _tmpNewgroundsOfficialLayoutSuppressed: Boolean? =
            entity.newgroundsOfficialLayoutSuppressed
        val _tmp_9: Int?
        if (_tmpNewgroundsOfficialLayoutSuppressed == null) {
          _tmp_9 = null
        } else {
          _tmp_9 = if (_tmpNewgroundsOfficialLayoutSuppressed) 1 else 0
        }
        if (_tmp_9 == null) {
          statement.bindNull(21)
        } else {
          statement.bindLong(21, _tmp_9.toLong())
        }
        // Positions 22 and 23, directGamepadInput and enableDiagonalInputMapping, are consecutive
        // flags. Swapping their bind lines would store each value under the other's column without
        // any error, because both have the same type.
        val _tmpDirectGamepadInput: Boolean? = entity.directGamepadInput
        val _tmp_10: Int?
        if (_tmpDirectGamepadInput == null) {
          _tmp_10 = null
        } else {
          _tmp_10 = if (_tmpDirectGamepadInput) 1 else 0
        }
        if (_tmp_10 == null) {
          statement.bindNull(22)
        } else {
          statement.bindLong(22, _tmp_10.toLong())
        }
        val _tmpEnableDiagonalInputMapping: Boolean? = entity.enableDiagonalInputMapping
        val _tmp_11: Int?
        if (_tmpEnableDiagonalInputMapping == null) {
          _tmp_11 = null
        } else {
          _tmp_11 = if (_tmpEnableDiagonalInputMapping) 1 else 0
        }
        if (_tmp_11 == null) {
          statement.bindNull(23)
        } else {
          statement.bindLong(23, _tmp_11.toLong())
        }
        // Positions 24 and 25 are Floats bound with bindDouble. Widening a Float to a Double is
        // exact, and the readers narrow with toFloat, so the original Float comes back unchanged:
        // 0.75f binds 0.75 and reads back as 0.75f.
        val _tmpMouseSensitivity: Float? = entity.mouseSensitivity
        if (_tmpMouseSensitivity == null) {
          statement.bindNull(24)
        } else {
          statement.bindDouble(24, _tmpMouseSensitivity.toDouble())
        }
        val _tmpVirtualMouseSize: Float? = entity.virtualMouseSize
        if (_tmpVirtualMouseSize == null) {
          statement.bindNull(25)
        } else {
          statement.bindDouble(25, _tmpVirtualMouseSize.toDouble())
        }
        // Positions 26 and 27, webViewUserAgent and performanceProfile, are stored as given with
        // no trimming or validation.
        val _tmpWebViewUserAgent: String? = entity.webViewUserAgent
        if (_tmpWebViewUserAgent == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpWebViewUserAgent)
        }
        val _tmpPerformanceProfile: String? = entity.performanceProfile
        if (_tmpPerformanceProfile == null) {
          statement.bindNull(27)
        } else {
          statement.bindText(27, _tmpPerformanceProfile)
        }
        // Positions 28 to 33 are six consecutive flags (_tmp_12 to _tmp_17). Their order must
        // match blockAds, blockUrlRedirections, allowNetworkConnections, injectFlashRuntime,
        // injectShockwaveRuntime and injectUnityRuntime in the column list, because a swap would
        // silently store one flag in another's column.
        val _tmpBlockAds: Boolean? = entity.blockAds
        val _tmp_12: Int?
        if (_tmpBlockAds == null) {
          _tmp_12 = null
        } else {
          _tmp_12 = if (_tmpBlockAds) 1 else 0
        }
        if (_tmp_12 == null) {
          statement.bindNull(28)
        } else {
          statement.bindLong(28, _tmp_12.toLong())
        }
        val _tmpBlockUrlRedirections: Boolean? = entity.blockUrlRedirections
        val _tmp_13: Int?
        if (_tmpBlockUrlRedirections == null) {
          _tmp_13 = null
        } else {
          _tmp_13 = if (_tmpBlockUrlRedirections) 1 else 0
        }
        if (_tmp_13 == null) {
          statement.bindNull(29)
        } else {
          statement.bindLong(29, _tmp_13.toLong())
        }
        val _tmpAllowNetworkConnections: Boolean? = entity.allowNetworkConnections
        val _tmp_14: Int?
        if (_tmpAllowNetworkConnections == null) {
          _tmp_14 = null
        } else {
          _tmp_14 = if (_tmpAllowNetworkConnections) 1 else 0
        }
        if (_tmp_14 == null) {
          statement.bindNull(30)
        } else {
          statement.bindLong(30, _tmp_14.toLong())
        }
        // The three inject flags at positions 31 to 33 are bound separately. Nothing here makes
        // one depend on another, so any combination of true, false and null can be stored.
        val _tmpInjectFlashRuntime: Boolean? = entity.injectFlashRuntime
        val _tmp_15: Int?
        if (_tmpInjectFlashRuntime == null) {
          _tmp_15 = null
        } else {
          _tmp_15 = if (_tmpInjectFlashRuntime) 1 else 0
        }
        if (_tmp_15 == null) {
          statement.bindNull(31)
        } else {
          statement.bindLong(31, _tmp_15.toLong())
        }
        val _tmpInjectShockwaveRuntime: Boolean? = entity.injectShockwaveRuntime
        val _tmp_16: Int?
        if (_tmpInjectShockwaveRuntime == null) {
          _tmp_16 = null
        } else {
          _tmp_16 = if (_tmpInjectShockwaveRuntime) 1 else 0
        }
        if (_tmp_16 == null) {
          statement.bindNull(32)
        } else {
          statement.bindLong(32, _tmp_16.toLong())
        }
        val _tmpInjectUnityRuntime: Boolean? = entity.injectUnityRuntime
        val _tmp_17: Int?
        if (_tmpInjectUnityRuntime == null) {
          _tmp_17 = null
        } else {
          _tmp_17 = if (_tmpInjectUnityRuntime) 1 else 0
        }
        if (_tmp_17 == null) {
          statement.bindNull(33)
        } else {
          statement.bindLong(33, _tmp_17.toLong())
        }
        // Positions 34 and 35 are text stored next to the inject flags. Each is bound whether or
        // not the matching flag is set, so a value can remain here while its flag is false.
        val _tmpInjectedFlashPlayer: String? = entity.injectedFlashPlayer
        if (_tmpInjectedFlashPlayer == null) {
          statement.bindNull(34)
        } else {
          statement.bindText(34, _tmpInjectedFlashPlayer)
        }
        val _tmpInjectedShockwaveRuntime: String? = entity.injectedShockwaveRuntime
        if (_tmpInjectedShockwaveRuntime == null) {
          statement.bindNull(35)
        } else {
          statement.bindText(35, _tmpInjectedShockwaveRuntime)
        }
        // Position 36, lockMouseToGame, is a nullable flag with the same 1/0/NULL encoding as the
        // rest.
        val _tmpLockMouseToGame: Boolean? = entity.lockMouseToGame
        val _tmp_18: Int?
        if (_tmpLockMouseToGame == null) {
          _tmp_18 = null
        } else {
          _tmp_18 = if (_tmpLockMouseToGame) 1 else 0
        }
        if (_tmp_18 == null) {
          statement.bindNull(36)
        } else {
          statement.bindLong(36, _tmp_18.toLong())
        }
        val _tmpAllowedOrientations: String? = entity.allowedOrientations
        if (_tmpAllowedOrientations == null) {
          statement.bindNull(37)
        } else {
          statement.bindText(37, _tmpAllowedOrientations)
        }
        // Positions 37 and 38, allowedOrientations and gameAlignment, are single text values. Any
        // structure inside the string is not interpreted here.
        val _tmpGameAlignment: String? = entity.gameAlignment
        if (_tmpGameAlignment == null) {
          statement.bindNull(38)
        } else {
          statement.bindText(38, _tmpGameAlignment)
        }
        // Position 39 is a flag. Position 40, gameBackground, which follows, is text.
        val _tmpAvoidDisplayCutout: Boolean? = entity.avoidDisplayCutout
        val _tmp_19: Int?
        if (_tmpAvoidDisplayCutout == null) {
          _tmp_19 = null
        } else {
          _tmp_19 = if (_tmpAvoidDisplayCutout) 1 else 0
        }
        if (_tmp_19 == null) {
          statement.bindNull(39)
        } else {
          statement.bindLong(39, _tmp_19.toLong())
        }
        val _tmpGameBackground: String? = entity.gameBackground
        if (_tmpGameBackground == null) {
          statement.bindNull(40)
        } else {
          statement.bindText(40, _tmpGameBackground)
        }
        // Position 41, onScreenLayoutOpacity, is the third Float. It uses the same exact double
        // widening as positions 24 and 25, and no range is enforced, so a value such as 1.5f is
        // stored as is.
        val _tmpOnScreenLayoutOpacity: Float? = entity.onScreenLayoutOpacity
        if (_tmpOnScreenLayoutOpacity == null) {
          statement.bindNull(41)
        } else {
          statement.bindDouble(41, _tmpOnScreenLayoutOpacity.toDouble())
        }
        // Positions 42 to 44 hold flashRuntime, webPlayer and shockwaveRuntime as text.
        // clearFlashRuntime and clearWebPlayer reset the first two to NULL by value. No method in
        // this class resets shockwaveRuntime that way.
        val _tmpFlashRuntime: String? = entity.flashRuntime
        if (_tmpFlashRuntime == null) {
          statement.bindNull(42)
        } else {
          statement.bindText(42, _tmpFlashRuntime)
        }
        val _tmpWebPlayer: String? = entity.webPlayer
        if (_tmpWebPlayer == null) {
          statement.bindNull(43)
        } else {
          statement.bindText(43, _tmpWebPlayer)
        }
        val _tmpShockwaveRuntime: String? = entity.shockwaveRuntime
        if (_tmpShockwaveRuntime == null) {
          statement.bindNull(44)
        } else {
          statement.bindText(44, _tmpShockwaveRuntime)
        }
        // Position 45, framerate, is stored as text rather than as a number, so the readers return
        // it as a String and no numeric conversion happens in this class.
        val _tmpFramerate: String? = entity.framerate
        if (_tmpFramerate == null) {
          statement.bindNull(45)
        } else {
          statement.bindText(45, _tmpFramerate)
        }
        // Position 46 stores the savedata location as text exactly as the entity holds it. It is
        // neither parsed as a URI nor checked here.
        val _tmpSavedataLocationUri: String? = entity.savedataLocationUri
        if (_tmpSavedataLocationUri == null) {
          statement.bindNull(46)
        } else {
          statement.bindText(46, _tmpSavedataLocationUri)
        }
        // Positions 47 to 51 are five more nullable flags (_tmp_20 to _tmp_24), ending with
        // onlyShowGameContent.
        val _tmpPauseGameOnFocusLost: Boolean? = entity.pauseGameOnFocusLost
        val _tmp_20: Int?
        if (_tmpPauseGameOnFocusLost == null) {
          _tmp_20 = null
        } else {
          _tmp_20 = if (_tmpPauseGameOnFocusLost) 1 else 0
        }
        if (_tmp_20 == null) {
          statement.bindNull(47)
        } else {
          statement.bindLong(47, _tmp_20.toLong())
        }
        val _tmpQuickPanelPausesContent: Boolean? = entity.quickPanelPausesContent
        val _tmp_21: Int?
        if (_tmpQuickPanelPausesContent == null) {
          _tmp_21 = null
        } else {
          _tmp_21 = if (_tmpQuickPanelPausesContent) 1 else 0
        }
        if (_tmp_21 == null) {
          statement.bindNull(48)
        } else {
          statement.bindLong(48, _tmp_21.toLong())
        }
        val _tmpDualScreenIntegration: Boolean? = entity.dualScreenIntegration
        val _tmp_22: Int?
        if (_tmpDualScreenIntegration == null) {
          _tmp_22 = null
        } else {
          _tmp_22 = if (_tmpDualScreenIntegration) 1 else 0
        }
        if (_tmp_22 == null) {
          statement.bindNull(49)
        } else {
          statement.bindLong(49, _tmp_22.toLong())
        }
        val _tmpConfirmExit: Boolean? = entity.confirmExit
        val _tmp_23: Int?
        if (_tmpConfirmExit == null) {
          _tmp_23 = null
        } else {
          _tmp_23 = if (_tmpConfirmExit) 1 else 0
        }
        if (_tmp_23 == null) {
          statement.bindNull(50)
        } else {
          statement.bindLong(50, _tmp_23.toLong())
        }
        val _tmpOnlyShowGameContent: Boolean? = entity.onlyShowGameContent
        val _tmp_24: Int?
        if (_tmpOnlyShowGameContent == null) {
          _tmp_24 = null
        } else {
          _tmp_24 = if (_tmpOnlyShowGameContent) 1 else 0
        }
        if (_tmp_24 == null) {
          statement.bindNull(51)
        } else {
          statement.bindLong(51, _tmp_24.toLong())
        }
        // Position 52, showOnRecentlyPlayed, is the only non-null Boolean. It always binds 1 or 0
        // and never NULL, and the readers read it without an isNull check. Making the property
        // nullable would require changing this line and all three read sites.
        val _tmp_25: Int = if (entity.showOnRecentlyPlayed) 1 else 0
        statement.bindLong(52, _tmp_25.toLong())
        // Positions 53 to 55 return to the nullable flag encoding with _tmp_26 to _tmp_28. The
        // missing _tmp_25 slot is the non-null flag just above.
        val _tmpTrackPlayingTime: Boolean? = entity.trackPlayingTime
        val _tmp_26: Int?
        if (_tmpTrackPlayingTime == null) {
          _tmp_26 = null
        } else {
          _tmp_26 = if (_tmpTrackPlayingTime) 1 else 0
        }
        if (_tmp_26 == null) {
          statement.bindNull(53)
        } else {
          statement.bindLong(53, _tmp_26.toLong())
        }
        val _tmpEnableRichPresence: Boolean? = entity.enableRichPresence
        val _tmp_27: Int?
        if (_tmpEnableRichPresence == null) {
          _tmp_27 = null
        } else {
          _tmp_27 = if (_tmpEnableRichPresence) 1 else 0
        }
        if (_tmp_27 == null) {
          statement.bindNull(54)
        } else {
          statement.bindLong(54, _tmp_27.toLong())
        }
        val _tmpAllowRemotePlayJoin: Boolean? = entity.allowRemotePlayJoin
        val _tmp_28: Int?
        if (_tmpAllowRemotePlayJoin == null) {
          _tmp_28 = null
        } else {
          _tmp_28 = if (_tmpAllowRemotePlayJoin) 1 else 0
        }
        if (_tmp_28 == null) {
          statement.bindNull(55)
        } else {
          statement.bindLong(55, _tmp_28.toLong())
        }
        // Position 56, runtimeVariants, is the last placeholder. This index must equal both the
        // number of columns and the number of question marks in createQuery, or the statement and
        // the entity would fall out of step.
        val _tmpRuntimeVariants: String? = entity.runtimeVariants
        if (_tmpRuntimeVariants == null) {
          statement.bindNull(56)
        } else {
          statement.bindText(56, _tmpRuntimeVariants)
        }
      }
    }
  }

  /**
   * Runs the insert adapter inside performSuspending with isReadOnly false and inTransaction true.
   * The INSERT OR REPLACE therefore executes on a writable connection inside a transaction, and
   * the caller suspends instead of blocking. Any exception from binding or stepping reaches the
   * caller. A successful write marks game_settings as changed, which makes the observeAll and
   * observe flows query again.
   */
  public override suspend fun upsert(entity: GameSettingsEntity): Unit = performSuspending(db,
      false, true) { _connection ->
    __insertAdapterOfGameSettingsEntity.insert(_connection, entity)
  }

  /**
   * Collecting the returned Flow runs SELECT * and emits the whole table as a list. The query runs
   * again each time Room reports a change to game_settings. An empty table yields an empty list,
   * never null. inTransaction is false, so each read runs without a wrapping transaction.
   */
  public override fun observeAll(): Flow<List<GameSettingsEntity>> {
    // There is no ORDER BY, so the list comes back in whatever order SQLite returns the rows, and
    // that order is not guaranteed to stay the same between emissions.
    val _sql: String = "SELECT * FROM game_settings"
    return createFlow(db, false, arrayOf("game_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, not by position, so the physical column order of the table
        // does not matter. If the result has no column with a given name, getColumnIndexOrThrow
        // throws, and the exception reaches the collector instead of producing a partly filled
        // entity.
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfResolution: Int = getColumnIndexOrThrow(_stmt, "resolution")
        val _columnIndexOfStretchResolution: Int = getColumnIndexOrThrow(_stmt, "stretchResolution")
        val _columnIndexOfRuffleQuality: Int = getColumnIndexOrThrow(_stmt, "ruffleQuality")
        val _columnIndexOfRuffleRenderer: Int = getColumnIndexOrThrow(_stmt, "ruffleRenderer")
        val _columnIndexOfMouseMode: Int = getColumnIndexOrThrow(_stmt, "mouseMode")
        val _columnIndexOfShowVirtualMouse: Int = getColumnIndexOrThrow(_stmt, "showVirtualMouse")
        // All 56 lookups run once, before the row loop, so each name is resolved once no matter
        // how many rows follow.
        val _columnIndexOfShowOnScreenLayout: Int = getColumnIndexOrThrow(_stmt,
            "showOnScreenLayout")
        val _columnIndexOfShowOnScreenLayoutWithGamepad: Int = getColumnIndexOrThrow(_stmt,
            "showOnScreenLayoutWithGamepad")
        val _columnIndexOfOnScreenLayoutId: Int = getColumnIndexOrThrow(_stmt, "onScreenLayoutId")
        val _columnIndexOfGamepadLayoutId: Int = getColumnIndexOrThrow(_stmt, "gamepadLayoutId")
        val _columnIndexOfUseProxy: Int = getColumnIndexOrThrow(_stmt, "useProxy")
        val _columnIndexOfProxyDomain: Int = getColumnIndexOrThrow(_stmt, "proxyDomain")
        val _columnIndexOfSelectedAdditionalAppId: Int = getColumnIndexOrThrow(_stmt,
            "selectedAdditionalAppId")
        val _columnIndexOfSelectedGameDataId: Int = getColumnIndexOrThrow(_stmt,
            "selectedGameDataId")
        val _columnIndexOfAskApplicationOnStartup: Int = getColumnIndexOrThrow(_stmt,
            "askApplicationOnStartup")
        val _columnIndexOfNewgroundsGamesIntegration: Int = getColumnIndexOrThrow(_stmt,
            "newgroundsGamesIntegration")
        val _columnIndexOfUseNewgroundsMetadata: Int = getColumnIndexOrThrow(_stmt,
            "useNewgroundsMetadata")
        val _columnIndexOfNewgroundsMedalPopup: Int = getColumnIndexOrThrow(_stmt,
            "newgroundsMedalPopup")
        val _columnIndexOfNewgroundsMedalPopupPosition: Int = getColumnIndexOrThrow(_stmt,
            "newgroundsMedalPopupPosition")
        val _columnIndexOfNewgroundsOfficialLayoutSuppressed: Int = getColumnIndexOrThrow(_stmt,
            "newgroundsOfficialLayoutSuppressed")
        // These names are the column names, not the entity property names. For example, the
        // lookups below use newgroundsMedalPopup even though bind fills that column from
        // inGamePopups.
        val _columnIndexOfDirectGamepadInput: Int = getColumnIndexOrThrow(_stmt, "directGamepadInput")
        val _columnIndexOfEnableDiagonalInputMapping: Int = getColumnIndexOrThrow(_stmt,
            "enableDiagonalInputMapping")
        val _columnIndexOfMouseSensitivity: Int = getColumnIndexOrThrow(_stmt, "mouseSensitivity")
        val _columnIndexOfVirtualMouseSize: Int = getColumnIndexOrThrow(_stmt, "virtualMouseSize")
        val _columnIndexOfWebViewUserAgent: Int = getColumnIndexOrThrow(_stmt, "webViewUserAgent")
        val _columnIndexOfPerformanceProfile: Int = getColumnIndexOrThrow(_stmt, "performanceProfile")
        val _columnIndexOfBlockAds: Int = getColumnIndexOrThrow(_stmt, "blockAds")
        val _columnIndexOfBlockUrlRedirections: Int = getColumnIndexOrThrow(_stmt,
            "blockUrlRedirections")
        val _columnIndexOfAllowNetworkConnections: Int = getColumnIndexOrThrow(_stmt,
            "allowNetworkConnections")
        val _columnIndexOfInjectFlashRuntime: Int = getColumnIndexOrThrow(_stmt, "injectFlashRuntime")
        val _columnIndexOfInjectShockwaveRuntime: Int = getColumnIndexOrThrow(_stmt,
            "injectShockwaveRuntime")
        val _columnIndexOfInjectUnityRuntime: Int = getColumnIndexOrThrow(_stmt,
            "injectUnityRuntime")
        val _columnIndexOfInjectedFlashPlayer: Int = getColumnIndexOrThrow(_stmt,
            "injectedFlashPlayer")
        val _columnIndexOfInjectedShockwaveRuntime: Int = getColumnIndexOrThrow(_stmt,
            "injectedShockwaveRuntime")
        val _columnIndexOfLockMouseToGame: Int = getColumnIndexOrThrow(_stmt, "lockMouseToGame")
        val _columnIndexOfAllowedOrientations: Int = getColumnIndexOrThrow(_stmt,
            "allowedOrientations")
        val _columnIndexOfGameAlignment: Int = getColumnIndexOrThrow(_stmt, "gameAlignment")
        val _columnIndexOfAvoidDisplayCutout: Int = getColumnIndexOrThrow(_stmt, "avoidDisplayCutout")
        val _columnIndexOfGameBackground: Int = getColumnIndexOrThrow(_stmt, "gameBackground")
        val _columnIndexOfOnScreenLayoutOpacity: Int = getColumnIndexOrThrow(_stmt,
            "onScreenLayoutOpacity")
        val _columnIndexOfFlashRuntime: Int = getColumnIndexOrThrow(_stmt, "flashRuntime")
        val _columnIndexOfWebPlayer: Int = getColumnIndexOrThrow(_stmt, "webPlayer")
        val _columnIndexOfShockwaveRuntime: Int = getColumnIndexOrThrow(_stmt, "shockwaveRuntime")
        val _columnIndexOfFramerate: Int = getColumnIndexOrThrow(_stmt, "framerate")
        val _columnIndexOfSavedataLocationUri: Int = getColumnIndexOrThrow(_stmt,
            "savedataLocationUri")
        val _columnIndexOfPauseGameOnFocusLost: Int = getColumnIndexOrThrow(_stmt,
            "pauseGameOnFocusLost")
        val _columnIndexOfQuickPanelPausesContent: Int = getColumnIndexOrThrow(_stmt,
            "quickPanelPausesContent")
        val _columnIndexOfDualScreenIntegration: Int = getColumnIndexOrThrow(_stmt,
            "dualScreenIntegration")
        val _columnIndexOfConfirmExit: Int = getColumnIndexOrThrow(_stmt, "confirmExit")
        val _columnIndexOfOnlyShowGameContent: Int = getColumnIndexOrThrow(_stmt,
            "onlyShowGameContent")
        val _columnIndexOfShowOnRecentlyPlayed: Int = getColumnIndexOrThrow(_stmt,
            "showOnRecentlyPlayed")
        val _columnIndexOfTrackPlayingTime: Int = getColumnIndexOrThrow(_stmt, "trackPlayingTime")
        val _columnIndexOfEnableRichPresence: Int = getColumnIndexOrThrow(_stmt,
            "enableRichPresence")
        val _columnIndexOfAllowRemotePlayJoin: Int = getColumnIndexOrThrow(_stmt,
            "allowRemotePlayJoin")
        // runtimeVariants is the last of the 56 lookups. The set of names must match the
        // createQuery column list one for one.
        val _columnIndexOfRuntimeVariants: Int = getColumnIndexOrThrow(_stmt, "runtimeVariants")
        // Starts empty and gains one entity per row. If the first step returns false, this empty
        // list is emitted.
        val _result: MutableList<GameSettingsEntity> = mutableListOf()
        // step moves to the next row and returns false after the last one. The column indices
        // found above stay valid for every row.
        while (_stmt.step()) {
          // A fresh entity is built for each row, and no value carries over from the previous row.
          val _item: GameSettingsEntity
          val _tmpGameId: String
          // gameId is read with getText and no isNull check, matching the non-null property and
          // the unconditional bindText on the write side.
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          // Each nullable text column calls isNull first, so SQL NULL becomes Kotlin null instead
          // of whatever getText would return for a NULL cell.
          val _tmpResolution: String?
          if (_stmt.isNull(_columnIndexOfResolution)) {
            _tmpResolution = null
          } else {
            _tmpResolution = _stmt.getText(_columnIndexOfResolution)
          }
          // Flags are read in three steps: getLong, then narrow to Int, then compare with 0. So 1
          // gives true, 0 gives false and NULL gives null. Any other nonzero Int, such as 2, also
          // gives true.
          val _tmpStretchResolution: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfStretchResolution)) {
            _tmp = null
          } else {
            // toInt keeps only the low 32 bits. The 0 and 1 that bind writes map as intended, but
            // a stored 4294967296 would narrow to 0 and read as false.
            _tmp = _stmt.getLong(_columnIndexOfStretchResolution).toInt()
          }
          // ?.let runs the comparison only when _tmp is non-null. That is how a NULL cell becomes
          // null here rather than false.
          _tmpStretchResolution = _tmp?.let { it != 0 }
          val _tmpRuffleQuality: String?
          if (_stmt.isNull(_columnIndexOfRuffleQuality)) {
            _tmpRuffleQuality = null
          } else {
            _tmpRuffleQuality = _stmt.getText(_columnIndexOfRuffleQuality)
          }
          val _tmpRuffleRenderer: String?
          if (_stmt.isNull(_columnIndexOfRuffleRenderer)) {
            _tmpRuffleRenderer = null
          } else {
            _tmpRuffleRenderer = _stmt.getText(_columnIndexOfRuffleRenderer)
          }
          val _tmpMouseMode: String?
          if (_stmt.isNull(_columnIndexOfMouseMode)) {
            _tmpMouseMode = null
          } else {
            _tmpMouseMode = _stmt.getText(_columnIndexOfMouseMode)
          }
          val _tmpShowVirtualMouse: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfShowVirtualMouse)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfShowVirtualMouse).toInt()
          }
          _tmpShowVirtualMouse = _tmp_1?.let { it != 0 }
          val _tmpShowOnScreenLayout: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfShowOnScreenLayout)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfShowOnScreenLayout).toInt()
          }
          _tmpShowOnScreenLayout = _tmp_2?.let { it != 0 }
          val _tmpShowOnScreenLayoutWithGamepad: Boolean?
          val _tmp_3: Int?
          if (_stmt.isNull(_columnIndexOfShowOnScreenLayoutWithGamepad)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfShowOnScreenLayoutWithGamepad).toInt()
          }
          _tmpShowOnScreenLayoutWithGamepad = _tmp_3?.let { it != 0 }
          val _tmpOnScreenLayoutId: String?
          if (_stmt.isNull(_columnIndexOfOnScreenLayoutId)) {
            _tmpOnScreenLayoutId = null
          } else {
            _tmpOnScreenLayoutId = _stmt.getText(_columnIndexOfOnScreenLayoutId)
          }
          val _tmpGamepadLayoutId: String?
          if (_stmt.isNull(_columnIndexOfGamepadLayoutId)) {
            _tmpGamepadLayoutId = null
          } else {
            _tmpGamepadLayoutId = _stmt.getText(_columnIndexOfGamepadLayoutId)
          }
          val _tmpUseProxy: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfUseProxy)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfUseProxy).toInt()
          }
          _tmpUseProxy = _tmp_4?.let { it != 0 }
          val _tmpProxyDomain: String?
          if (_stmt.isNull(_columnIndexOfProxyDomain)) {
            _tmpProxyDomain = null
          } else {
            _tmpProxyDomain = _stmt.getText(_columnIndexOfProxyDomain)
          }
          val _tmpSelectedAdditionalAppId: String?
          if (_stmt.isNull(_columnIndexOfSelectedAdditionalAppId)) {
            _tmpSelectedAdditionalAppId = null
          } else {
            _tmpSelectedAdditionalAppId = _stmt.getText(_columnIndexOfSelectedAdditionalAppId)
          }
          // selectedGameDataId follows the same isNull-then-getLong path as the flags, but without
          // the comparison with 0, giving the Int? the constructor expects.
          val _tmpSelectedGameDataId: Int?
          if (_stmt.isNull(_columnIndexOfSelectedGameDataId)) {
            _tmpSelectedGameDataId = null
          } else {
            // The narrowing is lossless for any value that bind wrote, since bind widened an Int
            // in the first place.
            _tmpSelectedGameDataId = _stmt.getLong(_columnIndexOfSelectedGameDataId).toInt()
          }
          val _tmpAskApplicationOnStartup: Boolean?
          val _tmp_5: Int?
          if (_stmt.isNull(_columnIndexOfAskApplicationOnStartup)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfAskApplicationOnStartup).toInt()
          }
          _tmpAskApplicationOnStartup = _tmp_5?.let { it != 0 }
          val _tmpNewgroundsGamesIntegration: Boolean?
          val _tmp_6: Int?
          if (_stmt.isNull(_columnIndexOfNewgroundsGamesIntegration)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfNewgroundsGamesIntegration).toInt()
          }
          _tmpNewgroundsGamesIntegration = _tmp_6?.let { it != 0 }
          val _tmpUseNewgroundsMetadata: Boolean?
          val _tmp_7: Int?
          if (_stmt.isNull(_columnIndexOfUseNewgroundsMetadata)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfUseNewgroundsMetadata).toInt()
          }
          _tmpUseNewgroundsMetadata = _tmp_7?.let { it != 0 }
          // This variable holds the column newgroundsMedalPopup and is passed nineteenth to the
          // constructor, mirroring bind, which fills that column from inGamePopups.
          val _tmpNewgroundsMedalPopup: Boolean?
          val _tmp_8: Int?
          if (_stmt.isNull(_columnIndexOfNewgroundsMedalPopup)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getLong(_columnIndexOfNewgroundsMedalPopup).toInt()
          }
          _tmpNewgroundsMedalPopup = _tmp_8?.let { it != 0 }
          // The value of column newgroundsMedalPopupPosition goes in as the twentieth constructor
          // argument, the same slot that bind reads from inGamePopupPosition.
          val _tmpNewgroundsMedalPopupPosition: String?
          if (_stmt.isNull(_columnIndexOfNewgroundsMedalPopupPosition)) {
            _tmpNewgroundsMedalPopupPosition = null
          } else {
            _tmpNewgroundsMedalPopupPosition = _stmt.getText(_columnIndexOfNewgroundsMedalPopupPosition)
          }
          // A NULL in newgroundsOfficialLayoutSuppressed stays null rather than defaulting to
          // false, so callers can tell that no value was stored.
          val _tmpNewgroundsOfficialLayoutSuppressed: Boolean?
          val _tmp_9: Int?
          if (_stmt.isNull(_columnIndexOfNewgroundsOfficialLayoutSuppressed)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getLong(_columnIndexOfNewgroundsOfficialLayoutSuppressed).toInt()
          }
          _tmpNewgroundsOfficialLayoutSuppressed = _tmp_9?.let { it != 0 }
          val _tmpDirectGamepadInput: Boolean?
          val _tmp_10: Int?
          if (_stmt.isNull(_columnIndexOfDirectGamepadInput)) {
            _tmp_10 = null
          } else {
            _tmp_10 = _stmt.getLong(_columnIndexOfDirectGamepadInput).toInt()
          }
          _tmpDirectGamepadInput = _tmp_10?.let { it != 0 }
          val _tmpEnableDiagonalInputMapping: Boolean?
          val _tmp_11: Int?
          if (_stmt.isNull(_columnIndexOfEnableDiagonalInputMapping)) {
            _tmp_11 = null
          } else {
            _tmp_11 = _stmt.getLong(_columnIndexOfEnableDiagonalInputMapping).toInt()
          }
          _tmpEnableDiagonalInputMapping = _tmp_11?.let { it != 0 }
          // Float columns are read with getDouble and then narrowed with toFloat, which undoes the
          // widening done in bind.
          val _tmpMouseSensitivity: Float?
          if (_stmt.isNull(_columnIndexOfMouseSensitivity)) {
            _tmpMouseSensitivity = null
          } else {
            // For a value first written through bind, the result equals the original Float; for
            // example, a stored 1.5 reads back as 1.5f. A double written by other means may be
            // rounded to the nearest Float.
            _tmpMouseSensitivity = _stmt.getDouble(_columnIndexOfMouseSensitivity).toFloat()
          }
          val _tmpVirtualMouseSize: Float?
          if (_stmt.isNull(_columnIndexOfVirtualMouseSize)) {
            _tmpVirtualMouseSize = null
          } else {
            _tmpVirtualMouseSize = _stmt.getDouble(_columnIndexOfVirtualMouseSize).toFloat()
          }
          val _tmpWebViewUserAgent: String?
          if (_stmt.isNull(_columnIndexOfWebViewUserAgent)) {
            _tmpWebViewUserAgent = null
          } else {
            _tmpWebViewUserAgent = _stmt.getText(_columnIndexOfWebViewUserAgent)
          }
          val _tmpPerformanceProfile: String?
          if (_stmt.isNull(_columnIndexOfPerformanceProfile)) {
            _tmpPerformanceProfile = null
          } else {
            _tmpPerformanceProfile = _stmt.getText(_columnIndexOfPerformanceProfile)
          }
          val _tmpBlockAds: Boolean?
          val _tmp_12: Int?
          if (_stmt.isNull(_columnIndexOfBlockAds)) {
            _tmp_12 = null
          } else {
            _tmp_12 = _stmt.getLong(_columnIndexOfBlockAds).toInt()
          }
          _tmpBlockAds = _tmp_12?.let { it != 0 }
          val _tmpBlockUrlRedirections: Boolean?
          val _tmp_13: Int?
          if (_stmt.isNull(_columnIndexOfBlockUrlRedirections)) {
            _tmp_13 = null
          } else {
            _tmp_13 = _stmt.getLong(_columnIndexOfBlockUrlRedirections).toInt()
          }
          _tmpBlockUrlRedirections = _tmp_13?.let { it != 0 }
          val _tmpAllowNetworkConnections: Boolean?
          val _tmp_14: Int?
          if (_stmt.isNull(_columnIndexOfAllowNetworkConnections)) {
            _tmp_14 = null
          } else {
            _tmp_14 = _stmt.getLong(_columnIndexOfAllowNetworkConnections).toInt()
          }
          _tmpAllowNetworkConnections = _tmp_14?.let { it != 0 }
          val _tmpInjectFlashRuntime: Boolean?
          val _tmp_15: Int?
          if (_stmt.isNull(_columnIndexOfInjectFlashRuntime)) {
            _tmp_15 = null
          } else {
            _tmp_15 = _stmt.getLong(_columnIndexOfInjectFlashRuntime).toInt()
          }
          _tmpInjectFlashRuntime = _tmp_15?.let { it != 0 }
          val _tmpInjectShockwaveRuntime: Boolean?
          val _tmp_16: Int?
          if (_stmt.isNull(_columnIndexOfInjectShockwaveRuntime)) {
            _tmp_16 = null
          } else {
            _tmp_16 = _stmt.getLong(_columnIndexOfInjectShockwaveRuntime).toInt()
          }
          _tmpInjectShockwaveRuntime = _tmp_16?.let { it != 0 }
          val _tmpInjectUnityRuntime: Boolean?
          val _tmp_17: Int?
          if (_stmt.isNull(_columnIndexOfInjectUnityRuntime)) {
            _tmp_17 = null
          } else {
            _tmp_17 = _stmt.getLong(_columnIndexOfInjectUnityRuntime).toInt()
          }
          _tmpInjectUnityRuntime = _tmp_17?.let { it != 0 }
          val _tmpInjectedFlashPlayer: String?
          if (_stmt.isNull(_columnIndexOfInjectedFlashPlayer)) {
            _tmpInjectedFlashPlayer = null
          } else {
            _tmpInjectedFlashPlayer = _stmt.getText(_columnIndexOfInjectedFlashPlayer)
          }
          val _tmpInjectedShockwaveRuntime: String?
          if (_stmt.isNull(_columnIndexOfInjectedShockwaveRuntime)) {
            _tmpInjectedShockwaveRuntime = null
          } else {
            _tmpInjectedShockwaveRuntime = _stmt.getText(_columnIndexOfInjectedShockwaveRuntime)
          }
          val _tmpLockMouseToGame: Boolean?
          val _tmp_18: Int?
          if (_stmt.isNull(_columnIndexOfLockMouseToGame)) {
            _tmp_18 = null
          } else {
            _tmp_18 = _stmt.getLong(_columnIndexOfLockMouseToGame).toInt()
          }
          _tmpLockMouseToGame = _tmp_18?.let { it != 0 }
          val _tmpAllowedOrientations: String?
          if (_stmt.isNull(_columnIndexOfAllowedOrientations)) {
            _tmpAllowedOrientations = null
          } else {
            _tmpAllowedOrientations = _stmt.getText(_columnIndexOfAllowedOrientations)
          }
          val _tmpGameAlignment: String?
          if (_stmt.isNull(_columnIndexOfGameAlignment)) {
            _tmpGameAlignment = null
          } else {
            _tmpGameAlignment = _stmt.getText(_columnIndexOfGameAlignment)
          }
          val _tmpAvoidDisplayCutout: Boolean?
          val _tmp_19: Int?
          if (_stmt.isNull(_columnIndexOfAvoidDisplayCutout)) {
            _tmp_19 = null
          } else {
            _tmp_19 = _stmt.getLong(_columnIndexOfAvoidDisplayCutout).toInt()
          }
          _tmpAvoidDisplayCutout = _tmp_19?.let { it != 0 }
          val _tmpGameBackground: String?
          if (_stmt.isNull(_columnIndexOfGameBackground)) {
            _tmpGameBackground = null
          } else {
            _tmpGameBackground = _stmt.getText(_columnIndexOfGameBackground)
          }
          // onScreenLayoutOpacity is the third Float and takes the same isNull, getDouble, toFloat
          // path.
          val _tmpOnScreenLayoutOpacity: Float?
          if (_stmt.isNull(_columnIndexOfOnScreenLayoutOpacity)) {
            _tmpOnScreenLayoutOpacity = null
          } else {
            _tmpOnScreenLayoutOpacity = _stmt.getDouble(_columnIndexOfOnScreenLayoutOpacity).toFloat()
          }
          val _tmpFlashRuntime: String?
          if (_stmt.isNull(_columnIndexOfFlashRuntime)) {
            _tmpFlashRuntime = null
          } else {
            _tmpFlashRuntime = _stmt.getText(_columnIndexOfFlashRuntime)
          }
          val _tmpWebPlayer: String?
          if (_stmt.isNull(_columnIndexOfWebPlayer)) {
            _tmpWebPlayer = null
          } else {
            _tmpWebPlayer = _stmt.getText(_columnIndexOfWebPlayer)
          }
          val _tmpShockwaveRuntime: String?
          if (_stmt.isNull(_columnIndexOfShockwaveRuntime)) {
            _tmpShockwaveRuntime = null
          } else {
            _tmpShockwaveRuntime = _stmt.getText(_columnIndexOfShockwaveRuntime)
          }
          val _tmpFramerate: String?
          if (_stmt.isNull(_columnIndexOfFramerate)) {
            _tmpFramerate = null
          } else {
            _tmpFramerate = _stmt.getText(_columnIndexOfFramerate)
          }
          val _tmpSavedataLocationUri: String?
          if (_stmt.isNull(_columnIndexOfSavedataLocationUri)) {
            _tmpSavedataLocationUri = null
          } else {
            _tmpSavedataLocationUri = _stmt.getText(_columnIndexOfSavedataLocationUri)
          }
          val _tmpPauseGameOnFocusLost: Boolean?
          val _tmp_20: Int?
          if (_stmt.isNull(_columnIndexOfPauseGameOnFocusLost)) {
            _tmp_20 = null
          } else {
            _tmp_20 = _stmt.getLong(_columnIndexOfPauseGameOnFocusLost).toInt()
          }
          _tmpPauseGameOnFocusLost = _tmp_20?.let { it != 0 }
          val _tmpQuickPanelPausesContent: Boolean?
          val _tmp_21: Int?
          if (_stmt.isNull(_columnIndexOfQuickPanelPausesContent)) {
            _tmp_21 = null
          } else {
            _tmp_21 = _stmt.getLong(_columnIndexOfQuickPanelPausesContent).toInt()
          }
          _tmpQuickPanelPausesContent = _tmp_21?.let { it != 0 }
          val _tmpDualScreenIntegration: Boolean?
          val _tmp_22: Int?
          if (_stmt.isNull(_columnIndexOfDualScreenIntegration)) {
            _tmp_22 = null
          } else {
            _tmp_22 = _stmt.getLong(_columnIndexOfDualScreenIntegration).toInt()
          }
          _tmpDualScreenIntegration = _tmp_22?.let { it != 0 }
          val _tmpConfirmExit: Boolean?
          val _tmp_23: Int?
          if (_stmt.isNull(_columnIndexOfConfirmExit)) {
            _tmp_23 = null
          } else {
            _tmp_23 = _stmt.getLong(_columnIndexOfConfirmExit).toInt()
          }
          _tmpConfirmExit = _tmp_23?.let { it != 0 }
          val _tmpOnlyShowGameContent: Boolean?
          val _tmp_24: Int?
          if (_stmt.isNull(_columnIndexOfOnlyShowGameContent)) {
            _tmp_24 = null
          } else {
            _tmp_24 = _stmt.getLong(_columnIndexOfOnlyShowGameContent).toInt()
          }
          _tmpOnlyShowGameContent = _tmp_24?.let { it != 0 }
          // showOnRecentlyPlayed has no isNull branch. getLong is called directly and the result
          // compared with 0, giving the non-null Boolean that the constructor requires.
          val _tmpShowOnRecentlyPlayed: Boolean
          val _tmp_25: Int
          // Because the write side always binds 1 or 0 for this column, the value read here is 0
          // or 1 for any row that upsert wrote.
          _tmp_25 = _stmt.getLong(_columnIndexOfShowOnRecentlyPlayed).toInt()
          // A plain comparison is used instead of ?.let because the temporary is a non-null Int.
          _tmpShowOnRecentlyPlayed = _tmp_25 != 0
          val _tmpTrackPlayingTime: Boolean?
          val _tmp_26: Int?
          if (_stmt.isNull(_columnIndexOfTrackPlayingTime)) {
            _tmp_26 = null
          } else {
            _tmp_26 = _stmt.getLong(_columnIndexOfTrackPlayingTime).toInt()
          }
          _tmpTrackPlayingTime = _tmp_26?.let { it != 0 }
          val _tmpEnableRichPresence: Boolean?
          val _tmp_27: Int?
          if (_stmt.isNull(_columnIndexOfEnableRichPresence)) {
            _tmp_27 = null
          } else {
            _tmp_27 = _stmt.getLong(_columnIndexOfEnableRichPresence).toInt()
          }
          _tmpEnableRichPresence = _tmp_27?.let { it != 0 }
          val _tmpAllowRemotePlayJoin: Boolean?
          val _tmp_28: Int?
          if (_stmt.isNull(_columnIndexOfAllowRemotePlayJoin)) {
            _tmp_28 = null
          } else {
            _tmp_28 = _stmt.getLong(_columnIndexOfAllowRemotePlayJoin).toInt()
          }
          _tmpAllowRemotePlayJoin = _tmp_28?.let { it != 0 }
          // runtimeVariants is the last column read, matching position 56 in bind.
          val _tmpRuntimeVariants: String?
          if (_stmt.isNull(_columnIndexOfRuntimeVariants)) {
            _tmpRuntimeVariants = null
          } else {
            _tmpRuntimeVariants = _stmt.getText(_columnIndexOfRuntimeVariants)
          }
          // The constructor takes all 56 values by position, in column-list order. Adding or
          // reordering a column means updating this call, the matching calls in observe and find,
          // the lookups and the bind positions together.
          _item = GameSettingsEntity(_tmpGameId,_tmpResolution,_tmpStretchResolution,_tmpRuffleQuality,_tmpRuffleRenderer,_tmpMouseMode,_tmpShowVirtualMouse,_tmpShowOnScreenLayout,_tmpShowOnScreenLayoutWithGamepad,_tmpOnScreenLayoutId,_tmpGamepadLayoutId,_tmpUseProxy,_tmpProxyDomain,_tmpSelectedAdditionalAppId,_tmpSelectedGameDataId,_tmpAskApplicationOnStartup,_tmpNewgroundsGamesIntegration,_tmpUseNewgroundsMetadata,_tmpNewgroundsMedalPopup,_tmpNewgroundsMedalPopupPosition,_tmpNewgroundsOfficialLayoutSuppressed,_tmpDirectGamepadInput,_tmpEnableDiagonalInputMapping,_tmpMouseSensitivity,_tmpVirtualMouseSize,_tmpWebViewUserAgent,_tmpPerformanceProfile,_tmpBlockAds,_tmpBlockUrlRedirections,_tmpAllowNetworkConnections,_tmpInjectFlashRuntime,_tmpInjectShockwaveRuntime,_tmpInjectUnityRuntime,_tmpInjectedFlashPlayer,_tmpInjectedShockwaveRuntime,_tmpLockMouseToGame,_tmpAllowedOrientations,_tmpGameAlignment,_tmpAvoidDisplayCutout,_tmpGameBackground,_tmpOnScreenLayoutOpacity,_tmpFlashRuntime,_tmpWebPlayer,_tmpShockwaveRuntime,_tmpFramerate,_tmpSavedataLocationUri,_tmpPauseGameOnFocusLost,_tmpQuickPanelPausesContent,_tmpDualScreenIntegration,_tmpConfirmExit,_tmpOnlyShowGameContent,_tmpShowOnRecentlyPlayed,_tmpTrackPlayingTime,_tmpEnableRichPresence,_tmpAllowRemotePlayJoin,_tmpRuntimeVariants)
          // Rows are appended in the order step returns them, so the list keeps the row order
          // SQLite produced.
          _result.add(_item)
        }
        // The list is the block's result, which createFlow emits. The finally still closes the
        // statement after this value is produced.
        _result
      } finally {
        // Runs whether the loop finishes or a lookup or getter throws, so a failed query does not
        // leave its statement open.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the settings for one game, or null when no row has that gameId. The query runs again
   * after every change to game_settings, including changes to other games' rows, because
   * createFlow watches the table rather than individual rows.
   */
  public override fun observe(gameId: String): Flow<GameSettingsEntity?> {
    // LIMIT 1 stops after the first match, so at most one row is read and mapped for each
    // emission.
    val _sql: String = "SELECT * FROM game_settings WHERE gameId = ? LIMIT 1"
    // Same table list and inTransaction flag as observeAll, so both flows are triggered by the
    // same writes.
    return createFlow(db, false, arrayOf("game_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameters are numbered from 1. _argIndex is 1 for the single ? in the WHERE
        // clause.
        var _argIndex: Int = 1
        // gameId is bound as a parameter rather than spliced into the SQL text, so any string,
        // including one with quotes, is compared as a literal value.
        _stmt.bindText(_argIndex, gameId)
        // These lookups repeat those in observeAll and must stay in step with them and with the
        // column names in createQuery.
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfResolution: Int = getColumnIndexOrThrow(_stmt, "resolution")
        val _columnIndexOfStretchResolution: Int = getColumnIndexOrThrow(_stmt, "stretchResolution")
        val _columnIndexOfRuffleQuality: Int = getColumnIndexOrThrow(_stmt, "ruffleQuality")
        val _columnIndexOfRuffleRenderer: Int = getColumnIndexOrThrow(_stmt, "ruffleRenderer")
        val _columnIndexOfMouseMode: Int = getColumnIndexOrThrow(_stmt, "mouseMode")
        val _columnIndexOfShowVirtualMouse: Int = getColumnIndexOrThrow(_stmt, "showVirtualMouse")
        val _columnIndexOfShowOnScreenLayout: Int = getColumnIndexOrThrow(_stmt,
            "showOnScreenLayout")
        val _columnIndexOfShowOnScreenLayoutWithGamepad: Int = getColumnIndexOrThrow(_stmt,
            "showOnScreenLayoutWithGamepad")
        val _columnIndexOfOnScreenLayoutId: Int = getColumnIndexOrThrow(_stmt, "onScreenLayoutId")
        val _columnIndexOfGamepadLayoutId: Int = getColumnIndexOrThrow(_stmt, "gamepadLayoutId")
        val _columnIndexOfUseProxy: Int = getColumnIndexOrThrow(_stmt, "useProxy")
        val _columnIndexOfProxyDomain: Int = getColumnIndexOrThrow(_stmt, "proxyDomain")
        val _columnIndexOfSelectedAdditionalAppId: Int = getColumnIndexOrThrow(_stmt,
            "selectedAdditionalAppId")
        val _columnIndexOfSelectedGameDataId: Int = getColumnIndexOrThrow(_stmt,
            "selectedGameDataId")
        val _columnIndexOfAskApplicationOnStartup: Int = getColumnIndexOrThrow(_stmt,
            "askApplicationOnStartup")
        val _columnIndexOfNewgroundsGamesIntegration: Int = getColumnIndexOrThrow(_stmt,
            "newgroundsGamesIntegration")
        val _columnIndexOfUseNewgroundsMetadata: Int = getColumnIndexOrThrow(_stmt,
            "useNewgroundsMetadata")
        val _columnIndexOfNewgroundsMedalPopup: Int = getColumnIndexOrThrow(_stmt,
            "newgroundsMedalPopup")
        val _columnIndexOfNewgroundsMedalPopupPosition: Int = getColumnIndexOrThrow(_stmt,
            "newgroundsMedalPopupPosition")
        val _columnIndexOfNewgroundsOfficialLayoutSuppressed: Int = getColumnIndexOrThrow(_stmt,
            "newgroundsOfficialLayoutSuppressed")
        val _columnIndexOfDirectGamepadInput: Int = getColumnIndexOrThrow(_stmt, "directGamepadInput")
        val _columnIndexOfEnableDiagonalInputMapping: Int = getColumnIndexOrThrow(_stmt,
            "enableDiagonalInputMapping")
        val _columnIndexOfMouseSensitivity: Int = getColumnIndexOrThrow(_stmt, "mouseSensitivity")
        val _columnIndexOfVirtualMouseSize: Int = getColumnIndexOrThrow(_stmt, "virtualMouseSize")
        val _columnIndexOfWebViewUserAgent: Int = getColumnIndexOrThrow(_stmt, "webViewUserAgent")
        val _columnIndexOfPerformanceProfile: Int = getColumnIndexOrThrow(_stmt, "performanceProfile")
        val _columnIndexOfBlockAds: Int = getColumnIndexOrThrow(_stmt, "blockAds")
        val _columnIndexOfBlockUrlRedirections: Int = getColumnIndexOrThrow(_stmt,
            "blockUrlRedirections")
        val _columnIndexOfAllowNetworkConnections: Int = getColumnIndexOrThrow(_stmt,
            "allowNetworkConnections")
        val _columnIndexOfInjectFlashRuntime: Int = getColumnIndexOrThrow(_stmt, "injectFlashRuntime")
        val _columnIndexOfInjectShockwaveRuntime: Int = getColumnIndexOrThrow(_stmt,
            "injectShockwaveRuntime")
        val _columnIndexOfInjectUnityRuntime: Int = getColumnIndexOrThrow(_stmt,
            "injectUnityRuntime")
        val _columnIndexOfInjectedFlashPlayer: Int = getColumnIndexOrThrow(_stmt,
            "injectedFlashPlayer")
        val _columnIndexOfInjectedShockwaveRuntime: Int = getColumnIndexOrThrow(_stmt,
            "injectedShockwaveRuntime")
        val _columnIndexOfLockMouseToGame: Int = getColumnIndexOrThrow(_stmt, "lockMouseToGame")
        val _columnIndexOfAllowedOrientations: Int = getColumnIndexOrThrow(_stmt,
            "allowedOrientations")
        val _columnIndexOfGameAlignment: Int = getColumnIndexOrThrow(_stmt, "gameAlignment")
        val _columnIndexOfAvoidDisplayCutout: Int = getColumnIndexOrThrow(_stmt, "avoidDisplayCutout")
        val _columnIndexOfGameBackground: Int = getColumnIndexOrThrow(_stmt, "gameBackground")
        val _columnIndexOfOnScreenLayoutOpacity: Int = getColumnIndexOrThrow(_stmt,
            "onScreenLayoutOpacity")
        val _columnIndexOfFlashRuntime: Int = getColumnIndexOrThrow(_stmt, "flashRuntime")
        val _columnIndexOfWebPlayer: Int = getColumnIndexOrThrow(_stmt, "webPlayer")
        val _columnIndexOfShockwaveRuntime: Int = getColumnIndexOrThrow(_stmt, "shockwaveRuntime")
        val _columnIndexOfFramerate: Int = getColumnIndexOrThrow(_stmt, "framerate")
        val _columnIndexOfSavedataLocationUri: Int = getColumnIndexOrThrow(_stmt,
            "savedataLocationUri")
        val _columnIndexOfPauseGameOnFocusLost: Int = getColumnIndexOrThrow(_stmt,
            "pauseGameOnFocusLost")
        val _columnIndexOfQuickPanelPausesContent: Int = getColumnIndexOrThrow(_stmt,
            "quickPanelPausesContent")
        val _columnIndexOfDualScreenIntegration: Int = getColumnIndexOrThrow(_stmt,
            "dualScreenIntegration")
        val _columnIndexOfConfirmExit: Int = getColumnIndexOrThrow(_stmt, "confirmExit")
        val _columnIndexOfOnlyShowGameContent: Int = getColumnIndexOrThrow(_stmt,
            "onlyShowGameContent")
        val _columnIndexOfShowOnRecentlyPlayed: Int = getColumnIndexOrThrow(_stmt,
            "showOnRecentlyPlayed")
        val _columnIndexOfTrackPlayingTime: Int = getColumnIndexOrThrow(_stmt, "trackPlayingTime")
        val _columnIndexOfEnableRichPresence: Int = getColumnIndexOrThrow(_stmt,
            "enableRichPresence")
        val _columnIndexOfAllowRemotePlayJoin: Int = getColumnIndexOrThrow(_stmt,
            "allowRemotePlayJoin")
        // All 56 indices are resolved before the single step below, as in observeAll.
        val _columnIndexOfRuntimeVariants: Int = getColumnIndexOrThrow(_stmt, "runtimeVariants")
        // Declared without an initialiser, this val is assigned in exactly one of the two branches
        // below; Kotlin checks that.
        val _result: GameSettingsEntity?
        if (_stmt.step()) {
          val _tmpGameId: String
          // The key column is read without a null check, like in observeAll.
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpResolution: String?
          if (_stmt.isNull(_columnIndexOfResolution)) {
            _tmpResolution = null
          } else {
            _tmpResolution = _stmt.getText(_columnIndexOfResolution)
          }
          val _tmpStretchResolution: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfStretchResolution)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfStretchResolution).toInt()
          }
          // The same 1/0/NULL flag decoding as in observeAll. 0 gives false, any other value gives
          // true, and NULL gives null.
          _tmpStretchResolution = _tmp?.let { it != 0 }
          val _tmpRuffleQuality: String?
          if (_stmt.isNull(_columnIndexOfRuffleQuality)) {
            _tmpRuffleQuality = null
          } else {
            _tmpRuffleQuality = _stmt.getText(_columnIndexOfRuffleQuality)
          }
          val _tmpRuffleRenderer: String?
          if (_stmt.isNull(_columnIndexOfRuffleRenderer)) {
            _tmpRuffleRenderer = null
          } else {
            _tmpRuffleRenderer = _stmt.getText(_columnIndexOfRuffleRenderer)
          }
          val _tmpMouseMode: String?
          if (_stmt.isNull(_columnIndexOfMouseMode)) {
            _tmpMouseMode = null
          } else {
            _tmpMouseMode = _stmt.getText(_columnIndexOfMouseMode)
          }
          val _tmpShowVirtualMouse: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfShowVirtualMouse)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfShowVirtualMouse).toInt()
          }
          _tmpShowVirtualMouse = _tmp_1?.let { it != 0 }
          val _tmpShowOnScreenLayout: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfShowOnScreenLayout)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfShowOnScreenLayout).toInt()
          }
          _tmpShowOnScreenLayout = _tmp_2?.let { it != 0 }
          val _tmpShowOnScreenLayoutWithGamepad: Boolean?
          val _tmp_3: Int?
          if (_stmt.isNull(_columnIndexOfShowOnScreenLayoutWithGamepad)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfShowOnScreenLayoutWithGamepad).toInt()
          }
          _tmpShowOnScreenLayoutWithGamepad = _tmp_3?.let { it != 0 }
          val _tmpOnScreenLayoutId: String?
          if (_stmt.isNull(_columnIndexOfOnScreenLayoutId)) {
            _tmpOnScreenLayoutId = null
          } else {
            _tmpOnScreenLayoutId = _stmt.getText(_columnIndexOfOnScreenLayoutId)
          }
          val _tmpGamepadLayoutId: String?
          if (_stmt.isNull(_columnIndexOfGamepadLayoutId)) {
            _tmpGamepadLayoutId = null
          } else {
            _tmpGamepadLayoutId = _stmt.getText(_columnIndexOfGamepadLayoutId)
          }
          val _tmpUseProxy: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfUseProxy)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfUseProxy).toInt()
          }
          _tmpUseProxy = _tmp_4?.let { it != 0 }
          val _tmpProxyDomain: String?
          if (_stmt.isNull(_columnIndexOfProxyDomain)) {
            _tmpProxyDomain = null
          } else {
            _tmpProxyDomain = _stmt.getText(_columnIndexOfProxyDomain)
          }
          val _tmpSelectedAdditionalAppId: String?
          if (_stmt.isNull(_columnIndexOfSelectedAdditionalAppId)) {
            _tmpSelectedAdditionalAppId = null
          } else {
            _tmpSelectedAdditionalAppId = _stmt.getText(_columnIndexOfSelectedAdditionalAppId)
          }
          // The only Int column, read as Long and narrowed back to Int.
          val _tmpSelectedGameDataId: Int?
          if (_stmt.isNull(_columnIndexOfSelectedGameDataId)) {
            _tmpSelectedGameDataId = null
          } else {
            _tmpSelectedGameDataId = _stmt.getLong(_columnIndexOfSelectedGameDataId).toInt()
          }
          val _tmpAskApplicationOnStartup: Boolean?
          val _tmp_5: Int?
          if (_stmt.isNull(_columnIndexOfAskApplicationOnStartup)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfAskApplicationOnStartup).toInt()
          }
          _tmpAskApplicationOnStartup = _tmp_5?.let { it != 0 }
          val _tmpNewgroundsGamesIntegration: Boolean?
          val _tmp_6: Int?
          if (_stmt.isNull(_columnIndexOfNewgroundsGamesIntegration)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfNewgroundsGamesIntegration).toInt()
          }
          _tmpNewgroundsGamesIntegration = _tmp_6?.let { it != 0 }
          val _tmpUseNewgroundsMetadata: Boolean?
          val _tmp_7: Int?
          if (_stmt.isNull(_columnIndexOfUseNewgroundsMetadata)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfUseNewgroundsMetadata).toInt()
          }
          _tmpUseNewgroundsMetadata = _tmp_7?.let { it != 0 }
          // The value read from column newgroundsMedalPopup, which bind fills from the property
          // inGamePopups, again goes to the nineteenth constructor slot.
          val _tmpNewgroundsMedalPopup: Boolean?
          val _tmp_8: Int?
          if (_stmt.isNull(_columnIndexOfNewgroundsMedalPopup)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getLong(_columnIndexOfNewgroundsMedalPopup).toInt()
          }
          _tmpNewgroundsMedalPopup = _tmp_8?.let { it != 0 }
          val _tmpNewgroundsMedalPopupPosition: String?
          if (_stmt.isNull(_columnIndexOfNewgroundsMedalPopupPosition)) {
            _tmpNewgroundsMedalPopupPosition = null
          } else {
            _tmpNewgroundsMedalPopupPosition = _stmt.getText(_columnIndexOfNewgroundsMedalPopupPosition)
          }
          val _tmpNewgroundsOfficialLayoutSuppressed: Boolean?
          val _tmp_9: Int?
          if (_stmt.isNull(_columnIndexOfNewgroundsOfficialLayoutSuppressed)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getLong(_columnIndexOfNewgroundsOfficialLayoutSuppressed).toInt()
          }
          _tmpNewgroundsOfficialLayoutSuppressed = _tmp_9?.let { it != 0 }
          val _tmpDirectGamepadInput: Boolean?
          val _tmp_10: Int?
          if (_stmt.isNull(_columnIndexOfDirectGamepadInput)) {
            _tmp_10 = null
          } else {
            _tmp_10 = _stmt.getLong(_columnIndexOfDirectGamepadInput).toInt()
          }
          _tmpDirectGamepadInput = _tmp_10?.let { it != 0 }
          val _tmpEnableDiagonalInputMapping: Boolean?
          val _tmp_11: Int?
          if (_stmt.isNull(_columnIndexOfEnableDiagonalInputMapping)) {
            _tmp_11 = null
          } else {
            _tmp_11 = _stmt.getLong(_columnIndexOfEnableDiagonalInputMapping).toInt()
          }
          _tmpEnableDiagonalInputMapping = _tmp_11?.let { it != 0 }
          // mouseSensitivity is read as a double and narrowed to Float, undoing bind's exact
          // widening.
          val _tmpMouseSensitivity: Float?
          if (_stmt.isNull(_columnIndexOfMouseSensitivity)) {
            _tmpMouseSensitivity = null
          } else {
            _tmpMouseSensitivity = _stmt.getDouble(_columnIndexOfMouseSensitivity).toFloat()
          }
          val _tmpVirtualMouseSize: Float?
          if (_stmt.isNull(_columnIndexOfVirtualMouseSize)) {
            _tmpVirtualMouseSize = null
          } else {
            _tmpVirtualMouseSize = _stmt.getDouble(_columnIndexOfVirtualMouseSize).toFloat()
          }
          val _tmpWebViewUserAgent: String?
          if (_stmt.isNull(_columnIndexOfWebViewUserAgent)) {
            _tmpWebViewUserAgent = null
          } else {
            _tmpWebViewUserAgent = _stmt.getText(_columnIndexOfWebViewUserAgent)
          }
          val _tmpPerformanceProfile: String?
          if (_stmt.isNull(_columnIndexOfPerformanceProfile)) {
            _tmpPerformanceProfile = null
          } else {
            _tmpPerformanceProfile = _stmt.getText(_columnIndexOfPerformanceProfile)
          }
          val _tmpBlockAds: Boolean?
          val _tmp_12: Int?
          if (_stmt.isNull(_columnIndexOfBlockAds)) {
            _tmp_12 = null
          } else {
            _tmp_12 = _stmt.getLong(_columnIndexOfBlockAds).toInt()
          }
          _tmpBlockAds = _tmp_12?.let { it != 0 }
          val _tmpBlockUrlRedirections: Boolean?
          val _tmp_13: Int?
          if (_stmt.isNull(_columnIndexOfBlockUrlRedirections)) {
            _tmp_13 = null
          } else {
            _tmp_13 = _stmt.getLong(_columnIndexOfBlockUrlRedirections).toInt()
          }
          _tmpBlockUrlRedirections = _tmp_13?.let { it != 0 }
          val _tmpAllowNetworkConnections: Boolean?
          val _tmp_14: Int?
          if (_stmt.isNull(_columnIndexOfAllowNetworkConnections)) {
            _tmp_14 = null
          } else {
            _tmp_14 = _stmt.getLong(_columnIndexOfAllowNetworkConnections).toInt()
          }
          _tmpAllowNetworkConnections = _tmp_14?.let { it != 0 }
          val _tmpInjectFlashRuntime: Boolean?
          val _tmp_15: Int?
          if (_stmt.isNull(_columnIndexOfInjectFlashRuntime)) {
            _tmp_15 = null
          } else {
            _tmp_15 = _stmt.getLong(_columnIndexOfInjectFlashRuntime).toInt()
          }
          _tmpInjectFlashRuntime = _tmp_15?.let { it != 0 }
          val _tmpInjectShockwaveRuntime: Boolean?
          val _tmp_16: Int?
          if (_stmt.isNull(_columnIndexOfInjectShockwaveRuntime)) {
            _tmp_16 = null
          } else {
            _tmp_16 = _stmt.getLong(_columnIndexOfInjectShockwaveRuntime).toInt()
          }
          _tmpInjectShockwaveRuntime = _tmp_16?.let { it != 0 }
          val _tmpInjectUnityRuntime: Boolean?
          val _tmp_17: Int?
          if (_stmt.isNull(_columnIndexOfInjectUnityRuntime)) {
            _tmp_17 = null
          } else {
            _tmp_17 = _stmt.getLong(_columnIndexOfInjectUnityRuntime).toInt()
          }
          _tmpInjectUnityRuntime = _tmp_17?.let { it != 0 }
          val _tmpInjectedFlashPlayer: String?
          if (_stmt.isNull(_columnIndexOfInjectedFlashPlayer)) {
            _tmpInjectedFlashPlayer = null
          } else {
            _tmpInjectedFlashPlayer = _stmt.getText(_columnIndexOfInjectedFlashPlayer)
          }
          val _tmpInjectedShockwaveRuntime: String?
          if (_stmt.isNull(_columnIndexOfInjectedShockwaveRuntime)) {
            _tmpInjectedShockwaveRuntime = null
          } else {
            _tmpInjectedShockwaveRuntime = _stmt.getText(_columnIndexOfInjectedShockwaveRuntime)
          }
          val _tmpLockMouseToGame: Boolean?
          val _tmp_18: Int?
          if (_stmt.isNull(_columnIndexOfLockMouseToGame)) {
            _tmp_18 = null
          } else {
            _tmp_18 = _stmt.getLong(_columnIndexOfLockMouseToGame).toInt()
          }
          _tmpLockMouseToGame = _tmp_18?.let { it != 0 }
          val _tmpAllowedOrientations: String?
          if (_stmt.isNull(_columnIndexOfAllowedOrientations)) {
            _tmpAllowedOrientations = null
          } else {
            _tmpAllowedOrientations = _stmt.getText(_columnIndexOfAllowedOrientations)
          }
          val _tmpGameAlignment: String?
          if (_stmt.isNull(_columnIndexOfGameAlignment)) {
            _tmpGameAlignment = null
          } else {
            _tmpGameAlignment = _stmt.getText(_columnIndexOfGameAlignment)
          }
          val _tmpAvoidDisplayCutout: Boolean?
          val _tmp_19: Int?
          if (_stmt.isNull(_columnIndexOfAvoidDisplayCutout)) {
            _tmp_19 = null
          } else {
            _tmp_19 = _stmt.getLong(_columnIndexOfAvoidDisplayCutout).toInt()
          }
          _tmpAvoidDisplayCutout = _tmp_19?.let { it != 0 }
          val _tmpGameBackground: String?
          if (_stmt.isNull(_columnIndexOfGameBackground)) {
            _tmpGameBackground = null
          } else {
            _tmpGameBackground = _stmt.getText(_columnIndexOfGameBackground)
          }
          val _tmpOnScreenLayoutOpacity: Float?
          if (_stmt.isNull(_columnIndexOfOnScreenLayoutOpacity)) {
            _tmpOnScreenLayoutOpacity = null
          } else {
            // The opacity read mirrors position 41 in bind; no clamping happens on the way back.
            _tmpOnScreenLayoutOpacity = _stmt.getDouble(_columnIndexOfOnScreenLayoutOpacity).toFloat()
          }
          val _tmpFlashRuntime: String?
          if (_stmt.isNull(_columnIndexOfFlashRuntime)) {
            _tmpFlashRuntime = null
          } else {
            _tmpFlashRuntime = _stmt.getText(_columnIndexOfFlashRuntime)
          }
          val _tmpWebPlayer: String?
          if (_stmt.isNull(_columnIndexOfWebPlayer)) {
            _tmpWebPlayer = null
          } else {
            _tmpWebPlayer = _stmt.getText(_columnIndexOfWebPlayer)
          }
          val _tmpShockwaveRuntime: String?
          if (_stmt.isNull(_columnIndexOfShockwaveRuntime)) {
            _tmpShockwaveRuntime = null
          } else {
            _tmpShockwaveRuntime = _stmt.getText(_columnIndexOfShockwaveRuntime)
          }
          val _tmpFramerate: String?
          if (_stmt.isNull(_columnIndexOfFramerate)) {
            _tmpFramerate = null
          } else {
            _tmpFramerate = _stmt.getText(_columnIndexOfFramerate)
          }
          val _tmpSavedataLocationUri: String?
          if (_stmt.isNull(_columnIndexOfSavedataLocationUri)) {
            _tmpSavedataLocationUri = null
          } else {
            _tmpSavedataLocationUri = _stmt.getText(_columnIndexOfSavedataLocationUri)
          }
          val _tmpPauseGameOnFocusLost: Boolean?
          val _tmp_20: Int?
          if (_stmt.isNull(_columnIndexOfPauseGameOnFocusLost)) {
            _tmp_20 = null
          } else {
            _tmp_20 = _stmt.getLong(_columnIndexOfPauseGameOnFocusLost).toInt()
          }
          _tmpPauseGameOnFocusLost = _tmp_20?.let { it != 0 }
          val _tmpQuickPanelPausesContent: Boolean?
          val _tmp_21: Int?
          if (_stmt.isNull(_columnIndexOfQuickPanelPausesContent)) {
            _tmp_21 = null
          } else {
            _tmp_21 = _stmt.getLong(_columnIndexOfQuickPanelPausesContent).toInt()
          }
          _tmpQuickPanelPausesContent = _tmp_21?.let { it != 0 }
          val _tmpDualScreenIntegration: Boolean?
          val _tmp_22: Int?
          if (_stmt.isNull(_columnIndexOfDualScreenIntegration)) {
            _tmp_22 = null
          } else {
            _tmp_22 = _stmt.getLong(_columnIndexOfDualScreenIntegration).toInt()
          }
          _tmpDualScreenIntegration = _tmp_22?.let { it != 0 }
          val _tmpConfirmExit: Boolean?
          val _tmp_23: Int?
          if (_stmt.isNull(_columnIndexOfConfirmExit)) {
            _tmp_23 = null
          } else {
            _tmp_23 = _stmt.getLong(_columnIndexOfConfirmExit).toInt()
          }
          _tmpConfirmExit = _tmp_23?.let { it != 0 }
          val _tmpOnlyShowGameContent: Boolean?
          val _tmp_24: Int?
          if (_stmt.isNull(_columnIndexOfOnlyShowGameContent)) {
            _tmp_24 = null
          } else {
            _tmp_24 = _stmt.getLong(_columnIndexOfOnlyShowGameContent).toInt()
          }
          _tmpOnlyShowGameContent = _tmp_24?.let { it != 0 }
          // The non-null flag again skips isNull, matching the way bind writes it.
          val _tmpShowOnRecentlyPlayed: Boolean
          val _tmp_25: Int
          _tmp_25 = _stmt.getLong(_columnIndexOfShowOnRecentlyPlayed).toInt()
          _tmpShowOnRecentlyPlayed = _tmp_25 != 0
          val _tmpTrackPlayingTime: Boolean?
          val _tmp_26: Int?
          if (_stmt.isNull(_columnIndexOfTrackPlayingTime)) {
            _tmp_26 = null
          } else {
            _tmp_26 = _stmt.getLong(_columnIndexOfTrackPlayingTime).toInt()
          }
          _tmpTrackPlayingTime = _tmp_26?.let { it != 0 }
          val _tmpEnableRichPresence: Boolean?
          val _tmp_27: Int?
          if (_stmt.isNull(_columnIndexOfEnableRichPresence)) {
            _tmp_27 = null
          } else {
            _tmp_27 = _stmt.getLong(_columnIndexOfEnableRichPresence).toInt()
          }
          _tmpEnableRichPresence = _tmp_27?.let { it != 0 }
          val _tmpAllowRemotePlayJoin: Boolean?
          val _tmp_28: Int?
          if (_stmt.isNull(_columnIndexOfAllowRemotePlayJoin)) {
            _tmp_28 = null
          } else {
            _tmp_28 = _stmt.getLong(_columnIndexOfAllowRemotePlayJoin).toInt()
          }
          _tmpAllowRemotePlayJoin = _tmp_28?.let { it != 0 }
          val _tmpRuntimeVariants: String?
          if (_stmt.isNull(_columnIndexOfRuntimeVariants)) {
            _tmpRuntimeVariants = null
          } else {
            _tmpRuntimeVariants = _stmt.getText(_columnIndexOfRuntimeVariants)
          }
          // The same 56-argument positional construction as in observeAll, so both readers produce
          // equal entities from the same row.
          _result = GameSettingsEntity(_tmpGameId,_tmpResolution,_tmpStretchResolution,_tmpRuffleQuality,_tmpRuffleRenderer,_tmpMouseMode,_tmpShowVirtualMouse,_tmpShowOnScreenLayout,_tmpShowOnScreenLayoutWithGamepad,_tmpOnScreenLayoutId,_tmpGamepadLayoutId,_tmpUseProxy,_tmpProxyDomain,_tmpSelectedAdditionalAppId,_tmpSelectedGameDataId,_tmpAskApplicationOnStartup,_tmpNewgroundsGamesIntegration,_tmpUseNewgroundsMetadata,_tmpNewgroundsMedalPopup,_tmpNewgroundsMedalPopupPosition,_tmpNewgroundsOfficialLayoutSuppressed,_tmpDirectGamepadInput,_tmpEnableDiagonalInputMapping,_tmpMouseSensitivity,_tmpVirtualMouseSize,_tmpWebViewUserAgent,_tmpPerformanceProfile,_tmpBlockAds,_tmpBlockUrlRedirections,_tmpAllowNetworkConnections,_tmpInjectFlashRuntime,_tmpInjectShockwaveRuntime,_tmpInjectUnityRuntime,_tmpInjectedFlashPlayer,_tmpInjectedShockwaveRuntime,_tmpLockMouseToGame,_tmpAllowedOrientations,_tmpGameAlignment,_tmpAvoidDisplayCutout,_tmpGameBackground,_tmpOnScreenLayoutOpacity,_tmpFlashRuntime,_tmpWebPlayer,_tmpShockwaveRuntime,_tmpFramerate,_tmpSavedataLocationUri,_tmpPauseGameOnFocusLost,_tmpQuickPanelPausesContent,_tmpDualScreenIntegration,_tmpConfirmExit,_tmpOnlyShowGameContent,_tmpShowOnRecentlyPlayed,_tmpTrackPlayingTime,_tmpEnableRichPresence,_tmpAllowRemotePlayJoin,_tmpRuntimeVariants)
        } else {
          // When no row matches, the Flow emits null, not an exception and not a default entity.
          _result = null
        }
        // The block's value, the entity or null, is what createFlow emits.
        _result
      } finally {
        // Closes the statement on both the found and not-found paths, and also when a getter
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * The one-shot counterpart of observe. It uses the same SQL and the same row mapping but runs
   * once through performSuspending, returning the entity or null without subscribing to later
   * changes.
   */
  public override suspend fun find(gameId: String): GameSettingsEntity? {
    // The same query text as observe, so for the same gameId at the same moment both return the
    // same row.
    val _sql: String = "SELECT * FROM game_settings WHERE gameId = ? LIMIT 1"
    // isReadOnly true lets Room use a read-only connection. inTransaction false means no
    // transaction wraps this single SELECT.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // gameId fills the only placeholder, at index 1, as in observe.
        _stmt.bindText(_argIndex, gameId)
        // A name that is not in the result makes getColumnIndexOrThrow throw, and the exception
        // propagates out of this suspend call.
        val _columnIndexOfGameId: Int = getColumnIndexOrThrow(_stmt, "gameId")
        val _columnIndexOfResolution: Int = getColumnIndexOrThrow(_stmt, "resolution")
        val _columnIndexOfStretchResolution: Int = getColumnIndexOrThrow(_stmt, "stretchResolution")
        val _columnIndexOfRuffleQuality: Int = getColumnIndexOrThrow(_stmt, "ruffleQuality")
        val _columnIndexOfRuffleRenderer: Int = getColumnIndexOrThrow(_stmt, "ruffleRenderer")
        val _columnIndexOfMouseMode: Int = getColumnIndexOrThrow(_stmt, "mouseMode")
        val _columnIndexOfShowVirtualMouse: Int = getColumnIndexOrThrow(_stmt, "showVirtualMouse")
        val _columnIndexOfShowOnScreenLayout: Int = getColumnIndexOrThrow(_stmt,
            "showOnScreenLayout")
        val _columnIndexOfShowOnScreenLayoutWithGamepad: Int = getColumnIndexOrThrow(_stmt,
            "showOnScreenLayoutWithGamepad")
        val _columnIndexOfOnScreenLayoutId: Int = getColumnIndexOrThrow(_stmt, "onScreenLayoutId")
        val _columnIndexOfGamepadLayoutId: Int = getColumnIndexOrThrow(_stmt, "gamepadLayoutId")
        val _columnIndexOfUseProxy: Int = getColumnIndexOrThrow(_stmt, "useProxy")
        val _columnIndexOfProxyDomain: Int = getColumnIndexOrThrow(_stmt, "proxyDomain")
        val _columnIndexOfSelectedAdditionalAppId: Int = getColumnIndexOrThrow(_stmt,
            "selectedAdditionalAppId")
        val _columnIndexOfSelectedGameDataId: Int = getColumnIndexOrThrow(_stmt,
            "selectedGameDataId")
        val _columnIndexOfAskApplicationOnStartup: Int = getColumnIndexOrThrow(_stmt,
            "askApplicationOnStartup")
        val _columnIndexOfNewgroundsGamesIntegration: Int = getColumnIndexOrThrow(_stmt,
            "newgroundsGamesIntegration")
        val _columnIndexOfUseNewgroundsMetadata: Int = getColumnIndexOrThrow(_stmt,
            "useNewgroundsMetadata")
        val _columnIndexOfNewgroundsMedalPopup: Int = getColumnIndexOrThrow(_stmt,
            "newgroundsMedalPopup")
        val _columnIndexOfNewgroundsMedalPopupPosition: Int = getColumnIndexOrThrow(_stmt,
            "newgroundsMedalPopupPosition")
        val _columnIndexOfNewgroundsOfficialLayoutSuppressed: Int = getColumnIndexOrThrow(_stmt,
            "newgroundsOfficialLayoutSuppressed")
        val _columnIndexOfDirectGamepadInput: Int = getColumnIndexOrThrow(_stmt, "directGamepadInput")
        val _columnIndexOfEnableDiagonalInputMapping: Int = getColumnIndexOrThrow(_stmt,
            "enableDiagonalInputMapping")
        val _columnIndexOfMouseSensitivity: Int = getColumnIndexOrThrow(_stmt, "mouseSensitivity")
        val _columnIndexOfVirtualMouseSize: Int = getColumnIndexOrThrow(_stmt, "virtualMouseSize")
        val _columnIndexOfWebViewUserAgent: Int = getColumnIndexOrThrow(_stmt, "webViewUserAgent")
        val _columnIndexOfPerformanceProfile: Int = getColumnIndexOrThrow(_stmt, "performanceProfile")
        val _columnIndexOfBlockAds: Int = getColumnIndexOrThrow(_stmt, "blockAds")
        val _columnIndexOfBlockUrlRedirections: Int = getColumnIndexOrThrow(_stmt,
            "blockUrlRedirections")
        val _columnIndexOfAllowNetworkConnections: Int = getColumnIndexOrThrow(_stmt,
            "allowNetworkConnections")
        val _columnIndexOfInjectFlashRuntime: Int = getColumnIndexOrThrow(_stmt, "injectFlashRuntime")
        val _columnIndexOfInjectShockwaveRuntime: Int = getColumnIndexOrThrow(_stmt,
            "injectShockwaveRuntime")
        val _columnIndexOfInjectUnityRuntime: Int = getColumnIndexOrThrow(_stmt,
            "injectUnityRuntime")
        val _columnIndexOfInjectedFlashPlayer: Int = getColumnIndexOrThrow(_stmt,
            "injectedFlashPlayer")
        val _columnIndexOfInjectedShockwaveRuntime: Int = getColumnIndexOrThrow(_stmt,
            "injectedShockwaveRuntime")
        val _columnIndexOfLockMouseToGame: Int = getColumnIndexOrThrow(_stmt, "lockMouseToGame")
        val _columnIndexOfAllowedOrientations: Int = getColumnIndexOrThrow(_stmt,
            "allowedOrientations")
        val _columnIndexOfGameAlignment: Int = getColumnIndexOrThrow(_stmt, "gameAlignment")
        val _columnIndexOfAvoidDisplayCutout: Int = getColumnIndexOrThrow(_stmt, "avoidDisplayCutout")
        val _columnIndexOfGameBackground: Int = getColumnIndexOrThrow(_stmt, "gameBackground")
        val _columnIndexOfOnScreenLayoutOpacity: Int = getColumnIndexOrThrow(_stmt,
            "onScreenLayoutOpacity")
        val _columnIndexOfFlashRuntime: Int = getColumnIndexOrThrow(_stmt, "flashRuntime")
        val _columnIndexOfWebPlayer: Int = getColumnIndexOrThrow(_stmt, "webPlayer")
        val _columnIndexOfShockwaveRuntime: Int = getColumnIndexOrThrow(_stmt, "shockwaveRuntime")
        val _columnIndexOfFramerate: Int = getColumnIndexOrThrow(_stmt, "framerate")
        val _columnIndexOfSavedataLocationUri: Int = getColumnIndexOrThrow(_stmt,
            "savedataLocationUri")
        val _columnIndexOfPauseGameOnFocusLost: Int = getColumnIndexOrThrow(_stmt,
            "pauseGameOnFocusLost")
        val _columnIndexOfQuickPanelPausesContent: Int = getColumnIndexOrThrow(_stmt,
            "quickPanelPausesContent")
        val _columnIndexOfDualScreenIntegration: Int = getColumnIndexOrThrow(_stmt,
            "dualScreenIntegration")
        val _columnIndexOfConfirmExit: Int = getColumnIndexOrThrow(_stmt, "confirmExit")
        val _columnIndexOfOnlyShowGameContent: Int = getColumnIndexOrThrow(_stmt,
            "onlyShowGameContent")
        val _columnIndexOfShowOnRecentlyPlayed: Int = getColumnIndexOrThrow(_stmt,
            "showOnRecentlyPlayed")
        val _columnIndexOfTrackPlayingTime: Int = getColumnIndexOrThrow(_stmt, "trackPlayingTime")
        val _columnIndexOfEnableRichPresence: Int = getColumnIndexOrThrow(_stmt,
            "enableRichPresence")
        val _columnIndexOfAllowRemotePlayJoin: Int = getColumnIndexOrThrow(_stmt,
            "allowRemotePlayJoin")
        val _columnIndexOfRuntimeVariants: Int = getColumnIndexOrThrow(_stmt, "runtimeVariants")
        // Assigned the mapped entity if a row matches, and null otherwise.
        val _result: GameSettingsEntity?
        if (_stmt.step()) {
          val _tmpGameId: String
          // The key read back is the stored gameId, which matched the argument under SQLite's =
          // comparison.
          _tmpGameId = _stmt.getText(_columnIndexOfGameId)
          val _tmpResolution: String?
          if (_stmt.isNull(_columnIndexOfResolution)) {
            _tmpResolution = null
          } else {
            _tmpResolution = _stmt.getText(_columnIndexOfResolution)
          }
          val _tmpStretchResolution: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfStretchResolution)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfStretchResolution).toInt()
          }
          _tmpStretchResolution = _tmp?.let { it != 0 }
          val _tmpRuffleQuality: String?
          if (_stmt.isNull(_columnIndexOfRuffleQuality)) {
            _tmpRuffleQuality = null
          } else {
            _tmpRuffleQuality = _stmt.getText(_columnIndexOfRuffleQuality)
          }
          val _tmpRuffleRenderer: String?
          if (_stmt.isNull(_columnIndexOfRuffleRenderer)) {
            _tmpRuffleRenderer = null
          } else {
            _tmpRuffleRenderer = _stmt.getText(_columnIndexOfRuffleRenderer)
          }
          val _tmpMouseMode: String?
          if (_stmt.isNull(_columnIndexOfMouseMode)) {
            _tmpMouseMode = null
          } else {
            _tmpMouseMode = _stmt.getText(_columnIndexOfMouseMode)
          }
          val _tmpShowVirtualMouse: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfShowVirtualMouse)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfShowVirtualMouse).toInt()
          }
          _tmpShowVirtualMouse = _tmp_1?.let { it != 0 }
          val _tmpShowOnScreenLayout: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfShowOnScreenLayout)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfShowOnScreenLayout).toInt()
          }
          _tmpShowOnScreenLayout = _tmp_2?.let { it != 0 }
          val _tmpShowOnScreenLayoutWithGamepad: Boolean?
          val _tmp_3: Int?
          if (_stmt.isNull(_columnIndexOfShowOnScreenLayoutWithGamepad)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfShowOnScreenLayoutWithGamepad).toInt()
          }
          _tmpShowOnScreenLayoutWithGamepad = _tmp_3?.let { it != 0 }
          val _tmpOnScreenLayoutId: String?
          if (_stmt.isNull(_columnIndexOfOnScreenLayoutId)) {
            _tmpOnScreenLayoutId = null
          } else {
            _tmpOnScreenLayoutId = _stmt.getText(_columnIndexOfOnScreenLayoutId)
          }
          val _tmpGamepadLayoutId: String?
          if (_stmt.isNull(_columnIndexOfGamepadLayoutId)) {
            _tmpGamepadLayoutId = null
          } else {
            _tmpGamepadLayoutId = _stmt.getText(_columnIndexOfGamepadLayoutId)
          }
          val _tmpUseProxy: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfUseProxy)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfUseProxy).toInt()
          }
          _tmpUseProxy = _tmp_4?.let { it != 0 }
          val _tmpProxyDomain: String?
          if (_stmt.isNull(_columnIndexOfProxyDomain)) {
            _tmpProxyDomain = null
          } else {
            _tmpProxyDomain = _stmt.getText(_columnIndexOfProxyDomain)
          }
          val _tmpSelectedAdditionalAppId: String?
          if (_stmt.isNull(_columnIndexOfSelectedAdditionalAppId)) {
            _tmpSelectedAdditionalAppId = null
          } else {
            _tmpSelectedAdditionalAppId = _stmt.getText(_columnIndexOfSelectedAdditionalAppId)
          }
          // The Int column is read the same way in all three readers.
          val _tmpSelectedGameDataId: Int?
          if (_stmt.isNull(_columnIndexOfSelectedGameDataId)) {
            _tmpSelectedGameDataId = null
          } else {
            _tmpSelectedGameDataId = _stmt.getLong(_columnIndexOfSelectedGameDataId).toInt()
          }
          val _tmpAskApplicationOnStartup: Boolean?
          val _tmp_5: Int?
          if (_stmt.isNull(_columnIndexOfAskApplicationOnStartup)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfAskApplicationOnStartup).toInt()
          }
          _tmpAskApplicationOnStartup = _tmp_5?.let { it != 0 }
          val _tmpNewgroundsGamesIntegration: Boolean?
          val _tmp_6: Int?
          if (_stmt.isNull(_columnIndexOfNewgroundsGamesIntegration)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfNewgroundsGamesIntegration).toInt()
          }
          _tmpNewgroundsGamesIntegration = _tmp_6?.let { it != 0 }
          val _tmpUseNewgroundsMetadata: Boolean?
          val _tmp_7: Int?
          if (_stmt.isNull(_columnIndexOfUseNewgroundsMetadata)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfUseNewgroundsMetadata).toInt()
          }
          _tmpUseNewgroundsMetadata = _tmp_7?.let { it != 0 }
          // The flag at column newgroundsMedalPopup is again decoded into the nineteenth
          // constructor argument.
          val _tmpNewgroundsMedalPopup: Boolean?
          val _tmp_8: Int?
          if (_stmt.isNull(_columnIndexOfNewgroundsMedalPopup)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getLong(_columnIndexOfNewgroundsMedalPopup).toInt()
          }
          _tmpNewgroundsMedalPopup = _tmp_8?.let { it != 0 }
          val _tmpNewgroundsMedalPopupPosition: String?
          if (_stmt.isNull(_columnIndexOfNewgroundsMedalPopupPosition)) {
            _tmpNewgroundsMedalPopupPosition = null
          } else {
            _tmpNewgroundsMedalPopupPosition = _stmt.getText(_columnIndexOfNewgroundsMedalPopupPosition)
          }
          val _tmpNewgroundsOfficialLayoutSuppressed: Boolean?
          val _tmp_9: Int?
          if (_stmt.isNull(_columnIndexOfNewgroundsOfficialLayoutSuppressed)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getLong(_columnIndexOfNewgroundsOfficialLayoutSuppressed).toInt()
          }
          _tmpNewgroundsOfficialLayoutSuppressed = _tmp_9?.let { it != 0 }
          val _tmpDirectGamepadInput: Boolean?
          val _tmp_10: Int?
          if (_stmt.isNull(_columnIndexOfDirectGamepadInput)) {
            _tmp_10 = null
          } else {
            _tmp_10 = _stmt.getLong(_columnIndexOfDirectGamepadInput).toInt()
          }
          _tmpDirectGamepadInput = _tmp_10?.let { it != 0 }
          val _tmpEnableDiagonalInputMapping: Boolean?
          val _tmp_11: Int?
          if (_stmt.isNull(_columnIndexOfEnableDiagonalInputMapping)) {
            _tmp_11 = null
          } else {
            _tmp_11 = _stmt.getLong(_columnIndexOfEnableDiagonalInputMapping).toInt()
          }
          _tmpEnableDiagonalInputMapping = _tmp_11?.let { it != 0 }
          // Float decoding as in the other readers: a double narrowed to Float.
          val _tmpMouseSensitivity: Float?
          if (_stmt.isNull(_columnIndexOfMouseSensitivity)) {
            _tmpMouseSensitivity = null
          } else {
            _tmpMouseSensitivity = _stmt.getDouble(_columnIndexOfMouseSensitivity).toFloat()
          }
          val _tmpVirtualMouseSize: Float?
          if (_stmt.isNull(_columnIndexOfVirtualMouseSize)) {
            _tmpVirtualMouseSize = null
          } else {
            _tmpVirtualMouseSize = _stmt.getDouble(_columnIndexOfVirtualMouseSize).toFloat()
          }
          val _tmpWebViewUserAgent: String?
          if (_stmt.isNull(_columnIndexOfWebViewUserAgent)) {
            _tmpWebViewUserAgent = null
          } else {
            _tmpWebViewUserAgent = _stmt.getText(_columnIndexOfWebViewUserAgent)
          }
          val _tmpPerformanceProfile: String?
          if (_stmt.isNull(_columnIndexOfPerformanceProfile)) {
            _tmpPerformanceProfile = null
          } else {
            _tmpPerformanceProfile = _stmt.getText(_columnIndexOfPerformanceProfile)
          }
          val _tmpBlockAds: Boolean?
          val _tmp_12: Int?
          if (_stmt.isNull(_columnIndexOfBlockAds)) {
            _tmp_12 = null
          } else {
            _tmp_12 = _stmt.getLong(_columnIndexOfBlockAds).toInt()
          }
          _tmpBlockAds = _tmp_12?.let { it != 0 }
          val _tmpBlockUrlRedirections: Boolean?
          val _tmp_13: Int?
          if (_stmt.isNull(_columnIndexOfBlockUrlRedirections)) {
            _tmp_13 = null
          } else {
            _tmp_13 = _stmt.getLong(_columnIndexOfBlockUrlRedirections).toInt()
          }
          _tmpBlockUrlRedirections = _tmp_13?.let { it != 0 }
          val _tmpAllowNetworkConnections: Boolean?
          val _tmp_14: Int?
          if (_stmt.isNull(_columnIndexOfAllowNetworkConnections)) {
            _tmp_14 = null
          } else {
            _tmp_14 = _stmt.getLong(_columnIndexOfAllowNetworkConnections).toInt()
          }
          _tmpAllowNetworkConnections = _tmp_14?.let { it != 0 }
          val _tmpInjectFlashRuntime: Boolean?
          val _tmp_15: Int?
          if (_stmt.isNull(_columnIndexOfInjectFlashRuntime)) {
            _tmp_15 = null
          } else {
            _tmp_15 = _stmt.getLong(_columnIndexOfInjectFlashRuntime).toInt()
          }
          _tmpInjectFlashRuntime = _tmp_15?.let { it != 0 }
          val _tmpInjectShockwaveRuntime: Boolean?
          val _tmp_16: Int?
          if (_stmt.isNull(_columnIndexOfInjectShockwaveRuntime)) {
            _tmp_16 = null
          } else {
            _tmp_16 = _stmt.getLong(_columnIndexOfInjectShockwaveRuntime).toInt()
          }
          _tmpInjectShockwaveRuntime = _tmp_16?.let { it != 0 }
          val _tmpInjectUnityRuntime: Boolean?
          val _tmp_17: Int?
          if (_stmt.isNull(_columnIndexOfInjectUnityRuntime)) {
            _tmp_17 = null
          } else {
            _tmp_17 = _stmt.getLong(_columnIndexOfInjectUnityRuntime).toInt()
          }
          _tmpInjectUnityRuntime = _tmp_17?.let { it != 0 }
          val _tmpInjectedFlashPlayer: String?
          if (_stmt.isNull(_columnIndexOfInjectedFlashPlayer)) {
            _tmpInjectedFlashPlayer = null
          } else {
            _tmpInjectedFlashPlayer = _stmt.getText(_columnIndexOfInjectedFlashPlayer)
          }
          val _tmpInjectedShockwaveRuntime: String?
          if (_stmt.isNull(_columnIndexOfInjectedShockwaveRuntime)) {
            _tmpInjectedShockwaveRuntime = null
          } else {
            _tmpInjectedShockwaveRuntime = _stmt.getText(_columnIndexOfInjectedShockwaveRuntime)
          }
          val _tmpLockMouseToGame: Boolean?
          val _tmp_18: Int?
          if (_stmt.isNull(_columnIndexOfLockMouseToGame)) {
            _tmp_18 = null
          } else {
            _tmp_18 = _stmt.getLong(_columnIndexOfLockMouseToGame).toInt()
          }
          _tmpLockMouseToGame = _tmp_18?.let { it != 0 }
          val _tmpAllowedOrientations: String?
          if (_stmt.isNull(_columnIndexOfAllowedOrientations)) {
            _tmpAllowedOrientations = null
          } else {
            _tmpAllowedOrientations = _stmt.getText(_columnIndexOfAllowedOrientations)
          }
          val _tmpGameAlignment: String?
          if (_stmt.isNull(_columnIndexOfGameAlignment)) {
            _tmpGameAlignment = null
          } else {
            _tmpGameAlignment = _stmt.getText(_columnIndexOfGameAlignment)
          }
          val _tmpAvoidDisplayCutout: Boolean?
          val _tmp_19: Int?
          if (_stmt.isNull(_columnIndexOfAvoidDisplayCutout)) {
            _tmp_19 = null
          } else {
            _tmp_19 = _stmt.getLong(_columnIndexOfAvoidDisplayCutout).toInt()
          }
          _tmpAvoidDisplayCutout = _tmp_19?.let { it != 0 }
          val _tmpGameBackground: String?
          if (_stmt.isNull(_columnIndexOfGameBackground)) {
            _tmpGameBackground = null
          } else {
            _tmpGameBackground = _stmt.getText(_columnIndexOfGameBackground)
          }
          val _tmpOnScreenLayoutOpacity: Float?
          if (_stmt.isNull(_columnIndexOfOnScreenLayoutOpacity)) {
            _tmpOnScreenLayoutOpacity = null
          } else {
            // onScreenLayoutOpacity comes back as a Float with no range check.
            _tmpOnScreenLayoutOpacity = _stmt.getDouble(_columnIndexOfOnScreenLayoutOpacity).toFloat()
          }
          val _tmpFlashRuntime: String?
          if (_stmt.isNull(_columnIndexOfFlashRuntime)) {
            _tmpFlashRuntime = null
          } else {
            _tmpFlashRuntime = _stmt.getText(_columnIndexOfFlashRuntime)
          }
          val _tmpWebPlayer: String?
          if (_stmt.isNull(_columnIndexOfWebPlayer)) {
            _tmpWebPlayer = null
          } else {
            _tmpWebPlayer = _stmt.getText(_columnIndexOfWebPlayer)
          }
          val _tmpShockwaveRuntime: String?
          if (_stmt.isNull(_columnIndexOfShockwaveRuntime)) {
            _tmpShockwaveRuntime = null
          } else {
            _tmpShockwaveRuntime = _stmt.getText(_columnIndexOfShockwaveRuntime)
          }
          val _tmpFramerate: String?
          if (_stmt.isNull(_columnIndexOfFramerate)) {
            _tmpFramerate = null
          } else {
            _tmpFramerate = _stmt.getText(_columnIndexOfFramerate)
          }
          val _tmpSavedataLocationUri: String?
          if (_stmt.isNull(_columnIndexOfSavedataLocationUri)) {
            _tmpSavedataLocationUri = null
          } else {
            _tmpSavedataLocationUri = _stmt.getText(_columnIndexOfSavedataLocationUri)
          }
          val _tmpPauseGameOnFocusLost: Boolean?
          val _tmp_20: Int?
          if (_stmt.isNull(_columnIndexOfPauseGameOnFocusLost)) {
            _tmp_20 = null
          } else {
            _tmp_20 = _stmt.getLong(_columnIndexOfPauseGameOnFocusLost).toInt()
          }
          _tmpPauseGameOnFocusLost = _tmp_20?.let { it != 0 }
          val _tmpQuickPanelPausesContent: Boolean?
          val _tmp_21: Int?
          if (_stmt.isNull(_columnIndexOfQuickPanelPausesContent)) {
            _tmp_21 = null
          } else {
            _tmp_21 = _stmt.getLong(_columnIndexOfQuickPanelPausesContent).toInt()
          }
          _tmpQuickPanelPausesContent = _tmp_21?.let { it != 0 }
          val _tmpDualScreenIntegration: Boolean?
          val _tmp_22: Int?
          if (_stmt.isNull(_columnIndexOfDualScreenIntegration)) {
            _tmp_22 = null
          } else {
            _tmp_22 = _stmt.getLong(_columnIndexOfDualScreenIntegration).toInt()
          }
          _tmpDualScreenIntegration = _tmp_22?.let { it != 0 }
          val _tmpConfirmExit: Boolean?
          val _tmp_23: Int?
          if (_stmt.isNull(_columnIndexOfConfirmExit)) {
            _tmp_23 = null
          } else {
            _tmp_23 = _stmt.getLong(_columnIndexOfConfirmExit).toInt()
          }
          _tmpConfirmExit = _tmp_23?.let { it != 0 }
          val _tmpOnlyShowGameContent: Boolean?
          val _tmp_24: Int?
          if (_stmt.isNull(_columnIndexOfOnlyShowGameContent)) {
            _tmp_24 = null
          } else {
            _tmp_24 = _stmt.getLong(_columnIndexOfOnlyShowGameContent).toInt()
          }
          _tmpOnlyShowGameContent = _tmp_24?.let { it != 0 }
          // The only column read without an isNull guard apart from gameId.
          val _tmpShowOnRecentlyPlayed: Boolean
          val _tmp_25: Int
          _tmp_25 = _stmt.getLong(_columnIndexOfShowOnRecentlyPlayed).toInt()
          _tmpShowOnRecentlyPlayed = _tmp_25 != 0
          val _tmpTrackPlayingTime: Boolean?
          val _tmp_26: Int?
          if (_stmt.isNull(_columnIndexOfTrackPlayingTime)) {
            _tmp_26 = null
          } else {
            _tmp_26 = _stmt.getLong(_columnIndexOfTrackPlayingTime).toInt()
          }
          _tmpTrackPlayingTime = _tmp_26?.let { it != 0 }
          val _tmpEnableRichPresence: Boolean?
          val _tmp_27: Int?
          if (_stmt.isNull(_columnIndexOfEnableRichPresence)) {
            _tmp_27 = null
          } else {
            _tmp_27 = _stmt.getLong(_columnIndexOfEnableRichPresence).toInt()
          }
          _tmpEnableRichPresence = _tmp_27?.let { it != 0 }
          val _tmpAllowRemotePlayJoin: Boolean?
          val _tmp_28: Int?
          if (_stmt.isNull(_columnIndexOfAllowRemotePlayJoin)) {
            _tmp_28 = null
          } else {
            _tmp_28 = _stmt.getLong(_columnIndexOfAllowRemotePlayJoin).toInt()
          }
          _tmpAllowRemotePlayJoin = _tmp_28?.let { it != 0 }
          val _tmpRuntimeVariants: String?
          if (_stmt.isNull(_columnIndexOfRuntimeVariants)) {
            _tmpRuntimeVariants = null
          } else {
            _tmpRuntimeVariants = _stmt.getText(_columnIndexOfRuntimeVariants)
          }
          // Same positional construction as in the two flow readers; the three calls must change
          // together.
          _result = GameSettingsEntity(_tmpGameId,_tmpResolution,_tmpStretchResolution,_tmpRuffleQuality,_tmpRuffleRenderer,_tmpMouseMode,_tmpShowVirtualMouse,_tmpShowOnScreenLayout,_tmpShowOnScreenLayoutWithGamepad,_tmpOnScreenLayoutId,_tmpGamepadLayoutId,_tmpUseProxy,_tmpProxyDomain,_tmpSelectedAdditionalAppId,_tmpSelectedGameDataId,_tmpAskApplicationOnStartup,_tmpNewgroundsGamesIntegration,_tmpUseNewgroundsMetadata,_tmpNewgroundsMedalPopup,_tmpNewgroundsMedalPopupPosition,_tmpNewgroundsOfficialLayoutSuppressed,_tmpDirectGamepadInput,_tmpEnableDiagonalInputMapping,_tmpMouseSensitivity,_tmpVirtualMouseSize,_tmpWebViewUserAgent,_tmpPerformanceProfile,_tmpBlockAds,_tmpBlockUrlRedirections,_tmpAllowNetworkConnections,_tmpInjectFlashRuntime,_tmpInjectShockwaveRuntime,_tmpInjectUnityRuntime,_tmpInjectedFlashPlayer,_tmpInjectedShockwaveRuntime,_tmpLockMouseToGame,_tmpAllowedOrientations,_tmpGameAlignment,_tmpAvoidDisplayCutout,_tmpGameBackground,_tmpOnScreenLayoutOpacity,_tmpFlashRuntime,_tmpWebPlayer,_tmpShockwaveRuntime,_tmpFramerate,_tmpSavedataLocationUri,_tmpPauseGameOnFocusLost,_tmpQuickPanelPausesContent,_tmpDualScreenIntegration,_tmpConfirmExit,_tmpOnlyShowGameContent,_tmpShowOnRecentlyPlayed,_tmpTrackPlayingTime,_tmpEnableRichPresence,_tmpAllowRemotePlayJoin,_tmpRuntimeVariants)
        } else {
          // No matching row yields null, so callers must handle an absent game.
          _result = null
        }
        // Returned from performSuspending as the result of find.
        _result
      } finally {
        // Closed on every path, including exceptions thrown by getters.
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row whose gameId matches. If no row does, nothing changes and the call still
   * completes normally. It runs on a writable connection inside a transaction, like upsert, and a
   * deletion makes the game_settings flows query again.
   */
  public override suspend fun delete(gameId: String): Unit {
    // Only the exact gameId is matched. Rows for other games are left untouched.
    val _sql: String = "DELETE FROM game_settings WHERE gameId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gameId)
        // step executes the DELETE. Its Boolean result is ignored, since a DELETE returns no rows,
        // and the number of deleted rows is not reported.
        _stmt.step()
      } finally {
        // The statement is closed even when step throws, so the exception reaches the caller
        // without leaving the statement open.
        _stmt.close()
      }
    }
  }

  /**
   * Sets gamepadLayoutId to NULL in every row that currently holds the given id, leaving all other
   * columns and rows unchanged. With no matching rows the update does nothing. Afterwards, readers
   * return null for that field in the affected games.
   */
  public override suspend fun clearGamepadLayout(gamepadLayoutId: String): Unit {
    // The WHERE clause uses =, so rows whose gamepadLayoutId is already NULL never match and are
    // left as they are.
    val _sql: String =
        "UPDATE game_settings SET gamepadLayoutId = NULL WHERE gamepadLayoutId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, gamepadLayoutId)
        // One step runs the UPDATE across all matching rows at once; no row count is returned.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same shape as clearGamepadLayout, applied to onScreenLayoutId. Every row holding the given id
   * has that column set to NULL in one write transaction.
   */
  public override suspend fun clearOnScreenLayout(onScreenLayoutId: String): Unit {
    // Only onScreenLayoutId changes; gamepadLayoutId and every other column keep their stored
    // values.
    val _sql: String =
        "UPDATE game_settings SET onScreenLayoutId = NULL WHERE onScreenLayoutId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, onScreenLayoutId)
        // Executes the update. As with the other clear methods, the result is ignored and the
        // number of affected rows is not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets flashRuntime to NULL wherever it equals the given string, in a write transaction.
   * Afterwards the readers return null for that field in those games.
   */
  public override suspend fun clearFlashRuntime(flashRuntime: String): Unit {
    // A NULL flashRuntime never compares equal, so those rows are not touched.
    val _sql: String = "UPDATE game_settings SET flashRuntime = NULL WHERE flashRuntime = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, flashRuntime)
        // A single step updates every matching row.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets webPlayer to NULL wherever it equals the given string, following the same pattern and
   * transaction settings as the other clear methods.
   */
  public override suspend fun clearWebPlayer(webPlayer: String): Unit {
    // Other columns of the matched rows, including flashRuntime and shockwaveRuntime, stay as
    // stored.
    val _sql: String = "UPDATE game_settings SET webPlayer = NULL WHERE webPlayer = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, webPlayer)
        // Executes the update. The statement is then closed by the finally below, whether or not
        // step throws.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exposes the type converters this DAO needs.
   */
  public companion object {
    /**
     * The list is empty because every column maps straight to a SQLite text, integer or real value
     * through the bind and get calls above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
