package io.pelnoria.swiff.ui.settings

import androidx.compose.ui.res.stringResource
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.local.entity.GameSettingsEntity
import io.pelnoria.swiff.data.repository.AppSettings

// ── General ──

val settingsCategories = SettingsPage {
	intro { "General" }

	section("dual-screen") {
		scalarSetting {
			id = "general.dualScreen.entry"
			category = SettingsCategory.General
			kind = ValueKind.Enum
			inGameGroup = "in-game"
			screenBody { state ->
				stringResource(
					if (state.hasSecondaryDisplay) R.string.dual_screen_integration_body
					else R.string.dual_screen_unavailable
				)
			}
			// Opens the dual-screen screen whether or not a secondary display exists; only the
			// body text changes.
			onClick { _, navigator -> navigator.open("settingsDualScreen") }
		}
	}

	scalarSetting {
		id = "general.inGamePopups"
		category = SettingsCategory.General
		kind = ValueKind.Toggle
		// The true fallback covers settings that are not loaded yet and matches the reset value.
		general = { settings: AppSettings? -> settings?.inGamePopups ?: true }
		setGeneral = { model, v -> model.setInGamePopups(v) }
		resetGeneral = { model -> model.setInGamePopups(true) }
		// A null result, whether from no entity or an unset field, means the game has no override
		// and the general value applies.
		override = { entity: GameSettingsEntity? -> entity?.inGamePopups }
		setOverride = { model, v -> model.setInGamePopups(v) }
		inGameGroup = "in-game"
		overridable = true
	}
	submenuSetting {
				id = "general.inGamePopupPosition"
				category = SettingsCategory.General
				kind = ValueKind.Enum
				// Only shown while in-game popups are on (game override first, then the general setting)
				availability { state ->
					state.override?.inGamePopups ?: state.general?.inGamePopups ?: true
				}
				// Keep this "top_center" fallback equal to the reset value below, or a reset would
				// show a different value than an unset setting.
				general = { settings: AppSettings? -> settings?.inGamePopupPosition ?: "top_center" }
				setGeneral = { model, v -> model.setInGamePopupPosition(v) }
				resetGeneral = { model -> model.setInGamePopupPosition("top_center") }
				override = { entity: GameSettingsEntity? -> entity?.inGamePopupPosition }
				setOverride = { model, v -> model.setInGamePopupPosition(v) }
				screenRoute = "settingsInGamePopupPosition"
				screenBackLabel = "Back"
				// The "use general" choice is added only when state.override is non-null, so a
				// per-game list can fall back to the general value while the general list shows
				// only concrete positions.
				choices = { state ->
					val options = popupPositionOptions()
					if (state.override == null) options else listOf(useGeneralOption()) + options
				}
				valueLabel = { _, value -> popupPositionLabel(value) }
				inGameGroup = "in-game"
		screenSubtitle("Where in-game")
		overridable = true
	}
	scalarSetting {
		id = "general.savingIndicator"
		category = SettingsCategory.General
		kind = ValueKind.Toggle
		general = { settings: AppSettings? -> settings?.savingIndicator ?: true }
		setGeneral = { model, v -> model.setSavingIndicator(v) }
		resetGeneral = { model -> model.setSavingIndicator(true) }
		// No override or setOverride here, so the saving indicator is only a general setting.
		inGameGroup = "in-game"
	}
	scalarSetting {
		id = "general.trackPlayingTime"
		category = SettingsCategory.General
		kind = ValueKind.Toggle
		general = { settings: AppSettings? -> settings?.trackPlayingTime ?: true }
		setGeneral = { model, v -> model.setTrackPlayingTime(v) }
		resetGeneral = { model -> model.setTrackPlayingTime(true) }
		override = { entity: GameSettingsEntity? -> entity?.trackPlayingTime }
		setOverride = { model, v -> model.setTrackPlayingTime(v) }
		inGameGroup = "in-game"
		overridable = true
	}
	submenuSetting {
				id = "general.gameFramerate"
				category = SettingsCategory.General
				kind = ValueKind.Enum
				general = { settings: AppSettings? -> settings?.gameFramerate ?: "auto" }
				setGeneral = { model, v -> model.setGameFramerate(v) }
				resetGeneral = { model -> model.setGameFramerate("auto") }
				// The per-game value lives in the entity's framerate field, not gameFramerate.
				override = { entity: GameSettingsEntity? -> entity?.framerate }
				setOverride = { model, v -> model.setFramerate(v) }
				screenRoute = "settingsFramerate"
				// As with popup position, the "use general" entry leads the list only when a game
				// override exists.
				choices = { state ->
					val options = framerateOptions()
					if (state.override == null) options else listOf(useGeneralOption()) + options
				}
				valueLabel = { _, value -> framerateLabel(value) }
				inGameGroup = "in-game"
		screenSubtitle("FPS")
		overridable = true
	}
	submenuSetting {
				id = "general.gameAlignment"
				category = SettingsCategory.General
				kind = ValueKind.Enum
				general = { settings: AppSettings? -> settings?.gameAlignment ?: "center" }
				setGeneral = { model, v -> model.setGameAlignment(v) }
				resetGeneral = { model -> model.setGameAlignment("center") }
				override = { entity: GameSettingsEntity? -> entity?.gameAlignment }
				setOverride = { model, v -> model.setGameAlignment(v) }
				screenRoute = "settingsGameAlignment"
				choices = { state ->
					val options = gameAlignmentOptions()
					if (state.override == null) options else listOf(useGeneralOption()) + options
				}
				valueLabel = { _, value -> gameAlignmentLabel(value) }
				inGameGroup = "in-game"
		screenSubtitle("Where in-game")
		overridable = true
	}

	// Display scalars
	scalarSetting {
		id = "general.avoidDisplayCutout"
		category = SettingsCategory.General
		kind = ValueKind.Toggle
		general = { settings: AppSettings? -> settings?.avoidDisplayCutout ?: true }
		setGeneral = { model, v -> model.setAvoidDisplayCutout(v) }
		resetGeneral = { model -> model.setAvoidDisplayCutout(true) }
		override = { entity: GameSettingsEntity? -> entity?.avoidDisplayCutout }
		setOverride = { model, v -> model.setAvoidDisplayCutout(v) }
		screenGroup = "Display"
		overridable = true
	}
	scalarSetting {
		id = "general.stretchResolution"
		category = SettingsCategory.General
		kind = ValueKind.Toggle
		general = { settings: AppSettings? -> settings?.stretchResolution ?: false }
		setGeneral = { model, v -> model.setStretchResolution(v) }
		resetGeneral = { model -> model.setStretchResolution(false) }
		override = { entity: GameSettingsEntity? -> entity?.stretchResolution }
		setOverride = { model, v -> model.setStretchResolution(v) }
		screenGroup = "Display"
		overridable = true
		// Hidden on Android TV; the general and per-game values stay stored.
		availability { state -> !state.isAndroidTv }
	}

	// ── Input ──
	section("input") {
		// When direct gamepad input is on, the whole input section is hidden; for J2ME it stays
		// visible but disabled.
		availability { state -> !state.directGamepadInput }
		enabled { state -> !state.isJ2me }

		scalarSetting {
			id = "input.showVirtualMouse"
			kind = ValueKind.Toggle
			general = { settings: AppSettings? -> settings?.showVirtualMouse ?: false }
			setGeneral = { model, v -> model.setShowVirtualMouse(v) }
			resetGeneral = { model -> model.setShowVirtualMouse(true) }
			override = { entity: GameSettingsEntity? -> entity?.showVirtualMouse }
			setOverride = { model, v -> model.setShowVirtualMouse(v) }
			overridable = true
			// This entry and mouse mode also hide themselves for J2ME, on top of the section being
			// disabled.
			availability { state -> !state.isJ2me }
		}
		submenuSetting {
			id = "input.mouseMode"
			kind = ValueKind.Enum
			choices = { state ->
				val options = mouseModeOptions()
				if (state.override == null) options else listOf(useGeneralOption()) + options
			}
			general = { settings: AppSettings? -> settings?.mouseMode ?: "direct" }
			setGeneral = { model, v -> model.setMouseMode(v) }
			resetGeneral = { model -> model.setMouseMode("direct") }
			override = { entity: GameSettingsEntity? -> entity?.mouseMode }
			setOverride = { model, v -> model.setMouseMode(v) }
			valueLabel = { _, value -> mouseModeLabel(value) }
			overridable = true
			availability { state -> !state.isJ2me }
		}
	}
}
