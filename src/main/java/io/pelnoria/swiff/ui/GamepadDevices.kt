package io.pelnoria.swiff.ui

import android.content.Context
import android.hardware.input.InputManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * One input device seen as a controller interface: [base] is its hardware identity (descriptor, or
 * name and ids), [rank] prefers the gamepad interface over the joystick one.
 */
internal data class GamepadSlot(
    val deviceId: Int,
    val base: String,
    val name: String,
    val controllerNumber: Int,
    val rank: Int,
)

private fun gamepadRank(sources: Int) = when {
    // Prefer the gamepad interface, then the joystick one, when a descriptor shows up more than once.
    sources and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD -> 2
    sources and InputDevice.SOURCE_JOYSTICK == InputDevice.SOURCE_JOYSTICK -> 1
    else -> 0
}

/**
 * With a blank descriptor, identical models share one base, so the suffixing in
 * persistentGamepadDescriptor is what tells them apart.
 */
private fun deviceIdentityBase(device: InputDevice) = device.descriptor.ifBlank {
    "${device.name}:${device.vendorId}:${device.productId}"
}

private fun hasJoystickAxis(device: InputDevice): Boolean {
    // Only stick axes from a joystick-source range count; triggers and hats do not.
    if (device.motionRanges.isEmpty()) return false
    return device.motionRanges.any { range ->
        range.source and InputDevice.SOURCE_JOYSTICK == InputDevice.SOURCE_JOYSTICK &&
            range.axis in setOf(
                MotionEvent.AXIS_X,
                MotionEvent.AXIS_Y,
                MotionEvent.AXIS_Z,
                MotionEvent.AXIS_RX,
                MotionEvent.AXIS_RY,
                MotionEvent.AXIS_RZ,
            )
    }
}

/**
 * Keeps one slot per base and controller number: highest rank wins, then lowest device id. The
 * result lists assigned controller numbers first, then number 0 last; for example numbers 2, 0, 1
 * come out as 1, 2, 0.
 */
internal fun uniqueGamepadSlots(slots: List<GamepadSlot>): List<GamepadSlot> =
    slots.groupBy { it.base to it.controllerNumber }
        .map { (_, group) ->
            group.sortedWith(compareByDescending<GamepadSlot> { it.rank }.thenBy { it.deviceId }).first()
        }
        .sortedWith(compareBy({ if (it.controllerNumber > 0) it.controllerNumber else Int.MAX_VALUE }, { it.deviceId }))

/**
 * A shared base gets "#n": the controller number if no other duplicate has it, else, by device id,
 * the next number that no duplicate holds as its own. For example, controllers 1 and 2 give
 * "base#1" and "base#2", two with number 0 give "#1" and "#2" by id, and controller 1 beside an
 * unnumbered one gives "#1" and "#2".
 */
internal fun persistentGamepadDescriptor(slot: GamepadSlot, slots: List<GamepadSlot>): String {
    val duplicates = slots.filter { it.base == slot.base }
    // A unique base stays unsuffixed, matching keys stored without a suffix.
    if (duplicates.size <= 1) return slot.base
    val duplicateControllerNumbers = duplicates.map { it.controllerNumber }.filter { it > 0 }
    val ownNumbers = duplicateControllerNumbers.filter { number -> duplicateControllerNumbers.count { it == number } == 1 }
    val suffix = when {
        slot.controllerNumber > 0 && duplicateControllerNumbers.count { it == slot.controllerNumber } == 1 ->
            slot.controllerNumber
        // The others take, by device id, the numbers that no duplicate holds as its own.
        else -> generateSequence(1) { it + 1 }.filterNot { it in ownNumbers }.elementAt(
            duplicates.filterNot { it.controllerNumber in ownNumbers }.sortedBy { it.deviceId }.indexOfFirst { it.deviceId == slot.deviceId },
        )
    }
    return "${slot.base}#$suffix"
}

/**
 * Same suffix rule as persistentGamepadDescriptor, joined with a space; blank names compare as
 * "Gamepad <id>".
 */
internal fun displayGamepadName(slot: GamepadSlot, slots: List<GamepadSlot>): String {
    val base = slot.name.ifBlank { "Gamepad ${slot.deviceId}" }
    val duplicates = slots.filter { it.name.ifBlank { "Gamepad ${it.deviceId}" } == base }
    if (duplicates.size <= 1) return base
    val duplicateControllerNumbers = duplicates.map { it.controllerNumber }.filter { it > 0 }
    val ownNumbers = duplicateControllerNumbers.filter { number -> duplicateControllerNumbers.count { it == number } == 1 }
    val suffix = when {
        slot.controllerNumber > 0 && duplicateControllerNumbers.count { it == slot.controllerNumber } == 1 ->
            slot.controllerNumber
        // The others take, by device id, the numbers that no duplicate holds as its own.
        else -> generateSequence(1) { it + 1 }.filterNot { it in ownNumbers }.elementAt(
            duplicates.filterNot { it.controllerNumber in ownNumbers }.sortedBy { it.deviceId }.indexOfFirst { it.deviceId == slot.deviceId },
        )
    }
    return "$base $suffix"
}

/** Observes input hot-plugging so capabilities, names, and labels refresh reactively. */
@Composable
fun rememberConnectedGamepads(): List<ConnectedGamepad> {
    val context = LocalContext.current
    val devices = remember { mutableStateOf(connectedGamepads()) }
    DisposableEffect(context) {
        val manager = context.getSystemService(Context.INPUT_SERVICE) as InputManager
        val mainHandler = Handler(Looper.getMainLooper())
        val refresh = Runnable { devices.value = connectedGamepads() }
        val listener = object : InputManager.InputDeviceListener {
            // Each event cancels the pending refresh and re-arms it, so a burst of events from a
            // multi-interface device causes one rebuild 250 ms after the last.
            override fun onInputDeviceAdded(deviceId: Int) { mainHandler.removeCallbacks(refresh); mainHandler.postDelayed(refresh, 250) }
            override fun onInputDeviceRemoved(deviceId: Int) { mainHandler.removeCallbacks(refresh); mainHandler.postDelayed(refresh, 250) }
            override fun onInputDeviceChanged(deviceId: Int) { mainHandler.removeCallbacks(refresh); mainHandler.postDelayed(refresh, 250) }
        }
        manager.registerInputDeviceListener(listener, Handler(Looper.getMainLooper()))
        // Catches devices that changed between the initial remember and listener registration.
        devices.value = connectedGamepads()
        // Drops a pending refresh so state is not written after disposal.
        onDispose { mainHandler.removeCallbacks(refresh); manager.unregisterInputDeviceListener(listener) }
    }
    return devices.value
}

/** Lists connected gamepads, merging the interfaces that belong to one hardware identity. */
fun connectedGamepads(): List<ConnectedGamepad> {
    // Trigger axes: LTRIGGER/RTRIGGER or BRAKE/GAS.
    val triggerAxes = listOf(
        MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER,
        MotionEvent.AXIS_BRAKE, MotionEvent.AXIS_GAS,
    )
    val stickAxes = listOf(
        MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z,
        MotionEvent.AXIS_RX, MotionEvent.AXIS_RY, MotionEvent.AXIS_RZ,
    )

    val gamepadCandidates = InputDevice.getDeviceIds().asList()
        .mapNotNull { id ->
            InputDevice.getDevice(id)?.takeIf {
                // Alphabetic keyboards without gamepad or joystick bits are not gamepads.
                !it.isVirtual && isGamepadSource(it.sources) &&
                    !(it.sources and (InputDevice.SOURCE_GAMEPAD or InputDevice.SOURCE_JOYSTICK) == 0 &&
                        it.keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC)
            }
        }
    // An external device without a controller number or joystick axis marks a receiver; while one is
    // present, non-external devices without a joystick axis are left out.
    val hasJoystickReceiver = gamepadCandidates.any { device ->
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            device.isExternal &&
            device.controllerNumber == 0 &&
            !hasJoystickAxis(device)
    }
    // Keeps devices with a joystick axis, external devices, or numbered controllers when no
    // receiver is present.
    val allSources = gamepadCandidates.filter { device ->
        val inputDevice = device
        val joystickCapable = hasJoystickAxis(inputDevice)
        // isExternal exists only from Q, so older devices never count as receivers.
        val receiver = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && inputDevice.isExternal
        joystickCapable ||
            receiver ||
            (!hasJoystickReceiver && inputDevice.controllerNumber != 0)
    }

    val grouped = allSources.map { device ->
        GamepadSlot(
            deviceId = device.id,
            base = deviceIdentityBase(device),
            name = device.name,
            controllerNumber = device.controllerNumber,
            rank = gamepadRank(device.sources),
        )
    }
    val slots = uniqueGamepadSlots(grouped)

    return slots.map { slot ->
        val members = allSources.filter { device ->
            deviceIdentityBase(device) == slot.base && device.controllerNumber == slot.controllerNumber
        }
        val sources = members.fold(0) { merged, source -> merged or source.sources }
        // Members always include the slot's own device, since slots come from allSources.
        val device = members.firstOrNull { it.id == slot.deviceId } ?: members.first()
        ConnectedGamepad(
            descriptor = persistentGamepadDescriptor(slot, slots),
            deviceId = slot.deviceId,
            deviceIds = members.mapTo(linkedSetOf()) { it.id },
            name = displayGamepadName(slot, slots),
            vendorId = device.vendorId,
            productId = device.productId,
            sources = sources,
            analogTriggers = members.any { member -> triggerAxes.any { hasAxis(member, it) } },
            joysticks = members.any { member -> stickAxes.any { hasAxis(member, it) } },
            hatDpad = members.any { member ->
                hasAxis(member, MotionEvent.AXIS_HAT_X) || hasAxis(member, MotionEvent.AXIS_HAT_Y)
            },
            tvRemote = slot.controllerNumber == 0 && members.none { hasJoystickAxis(it) },
            keyCodes = members.flatMap { member ->
                val probe = (0..KeyEvent.getMaxKeyCode()).toList().toIntArray()
                // hasKeys answers in probe order, so index i maps back to keycode probe[i].
                member.hasKeys(*probe).asList().mapIndexedNotNull { i, has -> probe[i].takeIf { has } }
            }.toSet(),
            controllerNumber = slot.controllerNumber,
        )
    }
}

/** True if [device] reports a motion range for [axis]. */
private fun hasAxis(device: InputDevice, axis: Int) =
    device.motionRanges.any { it.axis == axis }

/** Persistent descriptor of the gamepad that owns [deviceId], or null. See [ConnectedGamepad.descriptor]. */
fun gamepadDescriptor(deviceId: Int): String? =
    connectedGamepads().firstOrNull { deviceId in it.deviceIds }?.descriptor

/**
 * Precedence: exact descriptor, then base descriptor, then userLayoutId. An unavailable id falls
 * through, and "" means no layout.
 */
internal fun resolvedGamepadLayoutId(
    descriptor: String?,
    baseDescriptor: String?,
    overrides: Map<String, String?>,
    userLayoutId: String,
    availableLayoutIds: Set<String>? = null,
): String {
    // A null set treats every id as available.
    fun isAvailable(id: String) = availableLayoutIds == null || id in availableLayoutIds
    // gamepadValue already falls back to the unsuffixed key, so this may hold the base value.
    val exact = overrides.gamepadValue(descriptor)
    // An explicit "none" or blank on the exact key returns "" without trying the fallbacks.
    if (exact == "__none_input_layout__" || exact?.isBlank() == true) return ""
    if (exact != null && isAvailable(exact)) return exact
    // Fall back to the setting stored under the base descriptor, then to the user layout.
    val legacy = overrides.gamepadValue(baseDescriptor)
    if (legacy == "__none_input_layout__") return ""
    // Unlike the exact key, a blank base value falls through to the user layout.
    if (!legacy.isNullOrBlank() && isAvailable(legacy)) return legacy
    return userLayoutId.takeIf { isAvailable(it) }.orEmpty()
}

/** Exact suffixed identification wins; unsuffixed IDs remain a compatible fallback. */
internal fun <T> Map<String, T>.gamepadValue(descriptor: String?): T? =
    descriptor?.let { get(it) ?: get(it.substringBeforeLast('#', it).takeIf { base -> base != it } ?: return null) }

/** Directional keycodes used by a HID gamepad/keyboard when it lacks an OS D-pad motion axis. */
val dpadKeyCodes = listOf(
    KeyEvent.KEYCODE_DPAD_UP,
    KeyEvent.KEYCODE_DPAD_DOWN,
    KeyEvent.KEYCODE_DPAD_LEFT,
    KeyEvent.KEYCODE_DPAD_RIGHT,
)

/** The OS has advertised an actual D-pad, through a motion hat axis or classic DPAD keys. */
fun hasDpad(gamepad: ConnectedGamepad): Boolean =
    gamepad.hatDpad ||
        gamepad.sources and InputDevice.SOURCE_DPAD == InputDevice.SOURCE_DPAD ||
        dpadKeyCodes.any(gamepad.keyCodes::contains)

/** True for remotes: flagged as such, or a D-pad source without a gamepad source. */
fun isTvRemote(gamepad: ConnectedGamepad): Boolean =
    gamepad.tvRemote || (
        gamepad.sources and InputDevice.SOURCE_DPAD == InputDevice.SOURCE_DPAD &&
            gamepad.sources and InputDevice.SOURCE_GAMEPAD != InputDevice.SOURCE_GAMEPAD
        )

/** Matches Sony controllers by name or descriptor. */
fun isPlayStationController(gamepad: ConnectedGamepad): Boolean {
    // Case-insensitive substring match over name and descriptor together.
    val identity = "${gamepad.name} ${gamepad.descriptor}".lowercase()
    return listOf("playstation", "dualshock", "dualsense", "ps4", "ps5").any(identity::contains)
}
