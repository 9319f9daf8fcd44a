/*
 * Writes one GameSettingsEntity as a row of the game_settings table through Room's
 * EntityInsertAdapter: Room prepares the SQL from createQuery once and then calls bind for each
 * entity to fill its positional parameters. Because the statement is INSERT OR REPLACE, saving
 * settings whose key already exists swaps the old row for the new one rather than failing. Each
 * nullable property becomes SQL NULL when absent, Booleans are stored as integers 1 or 0, numeric
 * settings as long or double, and everything else as text. The bind indices must stay in step with
 * the column order written in the query.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import io.pelnoria.swiff.data.local.entity.GameSettingsEntity

/**
 * Holds no fields: bind reads only from the entity it is handed, so one instance can be reused for
 * any number of inserts.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
private class GameSettingsEntityInsertAdapter : EntityInsertAdapter<GameSettingsEntity>() {
    /**
     * Lists 56 columns, and the n-th placeholder is filled by bind index n, so reordering, adding
     * or removing a column here means changing the matching bind call too. With OR REPLACE, a row
     * that clashes on a unique or primary key is deleted and the new row inserted, so every column
     * is rewritten rather than merged.
     */
    override fun createQuery(): String = "INSERT OR REPLACE INTO `game_settings` (`gameId`,`resolution`,`stretchResolution`,`ruffleQuality`,`ruffleRenderer`,`mouseMode`,`showVirtualMouse`,`showOnScreenLayout`,`showOnScreenLayoutWithGamepad`,`onScreenLayoutId`,`gamepadLayoutId`,`useProxy`,`proxyDomain`,`selectedAdditionalAppId`,`selectedGameDataId`,`askApplicationOnStartup`,`newgroundsGamesIntegration`,`useNewgroundsMetadata`,`newgroundsMedalPopup`,`newgroundsMedalPopupPosition`,`newgroundsOfficialLayoutSuppressed`,`directGamepadInput`,`enableDiagonalInputMapping`,`mouseSensitivity`,`virtualMouseSize`,`webViewUserAgent`,`performanceProfile`,`blockAds`,`blockUrlRedirections`,`allowNetworkConnections`,`injectFlashRuntime`,`injectShockwaveRuntime`,`injectUnityRuntime`,`injectedFlashPlayer`,`injectedShockwaveRuntime`,`lockMouseToGame`,`allowedOrientations`,`gameAlignment`,`avoidDisplayCutout`,`gameBackground`,`onScreenLayoutOpacity`,`flashRuntime`,`webPlayer`,`shockwaveRuntime`,`framerate`,`savedataLocationUri`,`pauseGameOnFocusLost`,`quickPanelPausesContent`,`dualScreenIntegration`,`confirmExit`,`onlyShowGameContent`,`showOnRecentlyPlayed`,`trackPlayingTime`,`enableRichPresence`,`allowRemotePlayJoin`,`runtimeVariants`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    @Suppress("DEPRECATION")
    override fun bind(statement: SQLiteStatement, entity: GameSettingsEntity) {
        // gameId is bound with no null branch, so the entity must always carry it; it is the first
        // column of the row.
        statement.bindText(1, entity.gameId) // 1
        val _tmpResolution = entity.resolution // 2
        if (_tmpResolution == null) statement.bindNull(2) else statement.bindText(2, _tmpResolution)
        val _tmpStretchResolution = entity.stretchResolution // 3
        // Maps a nullable Boolean to an integer: true gives 1, false gives 0, and null passes
        // through the safe call unchanged so the next line binds NULL. For example,
        // stretchResolution = false binds 0 at index 3, while stretchResolution = null leaves
        // column 3 NULL, keeping "not set" distinct from "off".
        val _tmp = _tmpStretchResolution?.let { if (it) 1 else 0 }
        if (_tmp == null) statement.bindNull(3) else statement.bindLong(3, _tmp.toLong())
        val _tmpRuffleQuality = entity.ruffleQuality // 4
        if (_tmpRuffleQuality == null) statement.bindNull(4) else statement.bindText(4, _tmpRuffleQuality)
        val _tmpRuffleRenderer = entity.ruffleRenderer // 5
        if (_tmpRuffleRenderer == null) statement.bindNull(5) else statement.bindText(5, _tmpRuffleRenderer)
        val _tmpMouseMode = entity.mouseMode // 6
        if (_tmpMouseMode == null) statement.bindNull(6) else statement.bindText(6, _tmpMouseMode)
        val _tmpShowVirtualMouse = entity.showVirtualMouse // 7
        val _tmp_1 = _tmpShowVirtualMouse?.let { if (it) 1 else 0 }
        if (_tmp_1 == null) statement.bindNull(7) else statement.bindLong(7, _tmp_1.toLong())
        val _tmpShowOnScreenLayout = entity.showOnScreenLayout // 8
        val _tmp_2 = _tmpShowOnScreenLayout?.let { if (it) 1 else 0 }
        if (_tmp_2 == null) statement.bindNull(8) else statement.bindLong(8, _tmp_2.toLong())
        val _tmpShowOnScreenLayoutWithGamepad = entity.showOnScreenLayoutWithGamepad // 9
        val _tmp_3 = _tmpShowOnScreenLayoutWithGamepad?.let { if (it) 1 else 0 }
        if (_tmp_3 == null) statement.bindNull(9) else statement.bindLong(9, _tmp_3.toLong())
        val _tmpOnScreenLayoutId = entity.onScreenLayoutId // 10
        if (_tmpOnScreenLayoutId == null) statement.bindNull(10) else statement.bindText(10, _tmpOnScreenLayoutId)
        val _tmpGamepadLayoutId = entity.gamepadLayoutId // 11
        if (_tmpGamepadLayoutId == null) statement.bindNull(11) else statement.bindText(11, _tmpGamepadLayoutId)
        val _tmpUseProxy = entity.useProxy // 12
        val _tmp_4 = _tmpUseProxy?.let { if (it) 1 else 0 }
        if (_tmp_4 == null) statement.bindNull(12) else statement.bindLong(12, _tmp_4.toLong())
        val _tmpProxyDomain = entity.proxyDomain // 13
        if (_tmpProxyDomain == null) statement.bindNull(13) else statement.bindText(13, _tmpProxyDomain)
        val _tmpSelectedAdditionalAppId = entity.selectedAdditionalAppId // 14
        if (_tmpSelectedAdditionalAppId == null) statement.bindNull(14) else statement.bindText(14, _tmpSelectedAdditionalAppId)
        val _tmpSelectedGameDataId = entity.selectedGameDataId // 15
        // selectedGameDataId is numeric rather than text and is widened with toLong, so the column
        // receives an integer value.
        if (_tmpSelectedGameDataId == null) statement.bindNull(15) else statement.bindLong(15, _tmpSelectedGameDataId.toLong())
        val _tmpAskApplicationOnStartup = entity.askApplicationOnStartup // 16
        val _tmp_5 = _tmpAskApplicationOnStartup?.let { if (it) 1 else 0 }
        if (_tmp_5 == null) statement.bindNull(16) else statement.bindLong(16, _tmp_5.toLong())
        val _tmpNewgroundsGamesIntegration = entity.newgroundsGamesIntegration // 17
        val _tmp_6 = _tmpNewgroundsGamesIntegration?.let { if (it) 1 else 0 }
        if (_tmp_6 == null) statement.bindNull(17) else statement.bindLong(17, _tmp_6.toLong())
        val _tmpUseNewgroundsMetadata = entity.useNewgroundsMetadata // 18
        val _tmp_7 = _tmpUseNewgroundsMetadata?.let { if (it) 1 else 0 }
        if (_tmp_7 == null) statement.bindNull(18) else statement.bindLong(18, _tmp_7.toLong())
        // Binding is purely positional, so the property inGamePopups lands in the column named
        // newgroundsMedalPopup, and on the next pair inGamePopupPosition lands in
        // newgroundsMedalPopupPosition; renaming either side does not move the value as long as
        // the index stays 19 or 20.
        val _tmpInGamePopups = entity.inGamePopups // 19
        val _tmp_8 = _tmpInGamePopups?.let { if (it) 1 else 0 }
        if (_tmp_8 == null) statement.bindNull(19) else statement.bindLong(19, _tmp_8.toLong())
        val _tmpInGamePopupPosition = entity.inGamePopupPosition // 20
        if (_tmpInGamePopupPosition == null) statement.bindNull(20) else statement.bindText(20, _tmpInGamePopupPosition)
        val _tmpNewgroundsOfficialLayoutSuppressed = entity.newgroundsOfficialLayoutSuppressed // 21
        val _tmp_9 = _tmpNewgroundsOfficialLayoutSuppressed?.let { if (it) 1 else 0 }
        if (_tmp_9 == null) statement.bindNull(21) else statement.bindLong(21, _tmp_9.toLong())
        val _tmpDirectGamepadInput = entity.directGamepadInput // 22
        val _tmp_10 = _tmpDirectGamepadInput?.let { if (it) 1 else 0 }
        if (_tmp_10 == null) statement.bindNull(22) else statement.bindLong(22, _tmp_10.toLong())
        val _tmpEnableDiagonalInputMapping = entity.enableDiagonalInputMapping // 23
        val _tmp_11 = _tmpEnableDiagonalInputMapping?.let { if (it) 1 else 0 }
        if (_tmp_11 == null) statement.bindNull(23) else statement.bindLong(23, _tmp_11.toLong())
        val _tmpMouseSensitivity = entity.mouseSensitivity // 24
        if (_tmpMouseSensitivity == null) statement.bindNull(24) else statement.bindDouble(24, _tmpMouseSensitivity.toDouble())
        val _tmpVirtualMouseSize = entity.virtualMouseSize // 25
        if (_tmpVirtualMouseSize == null) statement.bindNull(25) else statement.bindDouble(25, _tmpVirtualMouseSize.toDouble())
        val _tmpWebViewUserAgent = entity.webViewUserAgent // 26
        if (_tmpWebViewUserAgent == null) statement.bindNull(26) else statement.bindText(26, _tmpWebViewUserAgent)
        val _tmpPerformanceProfile = entity.performanceProfile // 27
        if (_tmpPerformanceProfile == null) statement.bindNull(27) else statement.bindText(27, _tmpPerformanceProfile)
        val _tmpBlockAds = entity.blockAds // 28
        val _tmp_12 = _tmpBlockAds?.let { if (it) 1 else 0 }
        if (_tmp_12 == null) statement.bindNull(28) else statement.bindLong(28, _tmp_12.toLong())
        val _tmpBlockUrlRedirections = entity.blockUrlRedirections // 29
        val _tmp_13 = _tmpBlockUrlRedirections?.let { if (it) 1 else 0 }
        if (_tmp_13 == null) statement.bindNull(29) else statement.bindLong(29, _tmp_13.toLong())
        val _tmpAllowNetworkConnections = entity.allowNetworkConnections // 30
        val _tmp_14 = _tmpAllowNetworkConnections?.let { if (it) 1 else 0 }
        if (_tmp_14 == null) statement.bindNull(30) else statement.bindLong(30, _tmp_14.toLong())
        val _tmpInjectFlashRuntime = entity.injectFlashRuntime // 31
        val _tmp_15 = _tmpInjectFlashRuntime?.let { if (it) 1 else 0 }
        if (_tmp_15 == null) statement.bindNull(31) else statement.bindLong(31, _tmp_15.toLong())
        val _tmpInjectShockwaveRuntime = entity.injectShockwaveRuntime // 32
        val _tmp_16 = _tmpInjectShockwaveRuntime?.let { if (it) 1 else 0 }
        if (_tmp_16 == null) statement.bindNull(32) else statement.bindLong(32, _tmp_16.toLong())
        val _tmpInjectUnityRuntime = entity.injectUnityRuntime // 33
        val _tmp_17 = _tmpInjectUnityRuntime?.let { if (it) 1 else 0 }
        if (_tmp_17 == null) statement.bindNull(33) else statement.bindLong(33, _tmp_17.toLong())
        val _tmpInjectedFlashPlayer = entity.injectedFlashPlayer // 34
        if (_tmpInjectedFlashPlayer == null) statement.bindNull(34) else statement.bindText(34, _tmpInjectedFlashPlayer)
        val _tmpInjectedShockwaveRuntime = entity.injectedShockwaveRuntime // 35
        if (_tmpInjectedShockwaveRuntime == null) statement.bindNull(35) else statement.bindText(35, _tmpInjectedShockwaveRuntime)
        val _tmpLockMouseToGame = entity.lockMouseToGame // 36
        val _tmp_18 = _tmpLockMouseToGame?.let { if (it) 1 else 0 }
        if (_tmp_18 == null) statement.bindNull(36) else statement.bindLong(36, _tmp_18.toLong())
        val _tmpAllowedOrientations = entity.allowedOrientations // 37
        if (_tmpAllowedOrientations == null) statement.bindNull(37) else statement.bindText(37, _tmpAllowedOrientations)
        val _tmpGameAlignment = entity.gameAlignment // 38
        if (_tmpGameAlignment == null) statement.bindNull(38) else statement.bindText(38, _tmpGameAlignment)
        val _tmpAvoidDisplayCutout = entity.avoidDisplayCutout // 39
        val _tmp_19 = _tmpAvoidDisplayCutout?.let { if (it) 1 else 0 }
        if (_tmp_19 == null) statement.bindNull(39) else statement.bindLong(39, _tmp_19.toLong())
        val _tmpGameBackground = entity.gameBackground // 40
        if (_tmpGameBackground == null) statement.bindNull(40) else statement.bindText(40, _tmpGameBackground)
        val _tmpOnScreenLayoutOpacity = entity.onScreenLayoutOpacity // 41
        if (_tmpOnScreenLayoutOpacity == null) statement.bindNull(41) else statement.bindDouble(41, _tmpOnScreenLayoutOpacity.toDouble())
        val _tmpFlashRuntime = entity.flashRuntime // 42
        if (_tmpFlashRuntime == null) statement.bindNull(42) else statement.bindText(42, _tmpFlashRuntime)
        val _tmpWebPlayer = entity.webPlayer // 43
        if (_tmpWebPlayer == null) statement.bindNull(43) else statement.bindText(43, _tmpWebPlayer)
        val _tmpShockwaveRuntime = entity.shockwaveRuntime // 44
        if (_tmpShockwaveRuntime == null) statement.bindNull(44) else statement.bindText(44, _tmpShockwaveRuntime)
        // framerate is bound as text rather than a number, so whatever string the entity holds is
        // stored as is, with no numeric conversion or range check here.
        val _tmpFramerate = entity.framerate // 45
        if (_tmpFramerate == null) statement.bindNull(45) else statement.bindText(45, _tmpFramerate)
        val _tmpSavedataLocationUri = entity.savedataLocationUri // 46
        if (_tmpSavedataLocationUri == null) statement.bindNull(46) else statement.bindText(46, _tmpSavedataLocationUri)
        val _tmpPauseGameOnFocusLost = entity.pauseGameOnFocusLost // 47
        val _tmp_20 = _tmpPauseGameOnFocusLost?.let { if (it) 1 else 0 }
        if (_tmp_20 == null) statement.bindNull(47) else statement.bindLong(47, _tmp_20.toLong())
        val _tmpQuickPanelPausesContent = entity.quickPanelPausesContent // 48
        val _tmp_21 = _tmpQuickPanelPausesContent?.let { if (it) 1 else 0 }
        if (_tmp_21 == null) statement.bindNull(48) else statement.bindLong(48, _tmp_21.toLong())
        val _tmpDualScreenIntegration = entity.dualScreenIntegration // 49
        val _tmp_22 = _tmpDualScreenIntegration?.let { if (it) 1 else 0 }
        if (_tmp_22 == null) statement.bindNull(49) else statement.bindLong(49, _tmp_22.toLong())
        val _tmpConfirmExit = entity.confirmExit // 50
        val _tmp_23 = _tmpConfirmExit?.let { if (it) 1 else 0 }
        if (_tmp_23 == null) statement.bindNull(50) else statement.bindLong(50, _tmp_23.toLong())
        val _tmpOnlyShowGameContent = entity.onlyShowGameContent // 51
        val _tmp_24 = _tmpOnlyShowGameContent?.let { if (it) 1 else 0 }
        if (_tmp_24 == null) statement.bindNull(51) else statement.bindLong(51, _tmp_24.toLong())
        // showOnRecentlyPlayed is a non-nullable Boolean, so unlike its neighbours there is no
        // NULL branch: column 52 always receives 0 or 1.
        val _tmp_25 = if (entity.showOnRecentlyPlayed) 1 else 0 // 52
        statement.bindLong(52, _tmp_25.toLong())
        val _tmpTrackPlayingTime = entity.trackPlayingTime // 53
        val _tmp_26 = _tmpTrackPlayingTime?.let { if (it) 1 else 0 }
        if (_tmp_26 == null) statement.bindNull(53) else statement.bindLong(53, _tmp_26.toLong())
        val _tmpEnableRichPresence = entity.enableRichPresence // 54
        val _tmp_27 = _tmpEnableRichPresence?.let { if (it) 1 else 0 }
        if (_tmp_27 == null) statement.bindNull(54) else statement.bindLong(54, _tmp_27.toLong())
        val _tmpAllowRemotePlayJoin = entity.allowRemotePlayJoin // 55
        val _tmp_28 = _tmpAllowRemotePlayJoin?.let { if (it) 1 else 0 }
        if (_tmp_28 == null) statement.bindNull(55) else statement.bindLong(55, _tmp_28.toLong())
        // Fills the last placeholder, index 56. A new column needs both a new placeholder in the
        // query and a bind call at the next index; otherwise binding fails on the missing index or
        // later values land in the wrong columns.
        val _tmpRuntimeVariants = entity.runtimeVariants
        if (_tmpRuntimeVariants == null) statement.bindNull(56) else statement.bindText(56, _tmpRuntimeVariants)
    }
}
