/*
 * Edits an on-screen control layout. The screen keeps every element change as a whole new element
 * list in an undo history, and a single commit step drops any redo tail first. The current list is
 * drawn on a black canvas with the screen's aspect ratio, where taps select, double taps open the
 * editor and drags move. The element dialog reports each change as a whole updated element, which
 * the screen writes back by id. Helpers map direction slot strings to labels and element fields,
 * derive the element type, create new elements and build the drawn outline.
 */
package io.pelnoria.swiff.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiSymbols
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.input.ElementShape
import io.pelnoria.swiff.data.input.ElementType
import io.pelnoria.swiff.data.input.InputAction
import io.pelnoria.swiff.data.input.OnScreenElement
import io.pelnoria.swiff.data.input.OnScreenLayoutData
import io.pelnoria.swiff.data.input.buttonShapes
import io.pelnoria.swiff.data.input.dpadShapes
import io.pelnoria.swiff.data.input.elementOutline
import io.pelnoria.swiff.data.input.stickShapes
import io.pelnoria.swiff.domain.CatalogPlatform
import io.pelnoria.swiff.ui.components.AppDialog
import io.pelnoria.swiff.ui.components.AppTextField
import io.pelnoria.swiff.ui.components.DialogButton
import io.pelnoria.swiff.ui.components.DialogOption
import io.pelnoria.swiff.ui.components.FocusIconButton
import io.pelnoria.swiff.ui.components.MaterialIconFont
import io.pelnoria.swiff.ui.settings.SettingsSwitchItem
import java.util.UUID
import kotlinx.coroutines.launch

import kotlin.math.roundToInt

/**
 * Edits an on-screen layout on a screen-shaped canvas: drag an element to move it, tap it to
 * select it; the selected element's options, size, shape and actions are edited in a dialog. The
 * toolbar adds elements, undoes and redoes, and saves. With [showDiagonalInversions], d-pads and
 * sticks also map their diagonals.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OnScreenLayoutEditorScreen(
    layoutName: String,
    data: OnScreenLayoutData,
    allowedOrientations: String,
    layoutOpacity: Float,
    platform: CatalogPlatform?,
    showDiagonalInversions: Boolean = false,
    onBack: () -> Unit,
    onSave: (String, OnScreenLayoutData) -> Unit,
) {
    // A rename stays in this local state and reaches the caller only through the save button.
    var name by remember(layoutName) { mutableStateOf(layoutName) }
    // Every edit pushes the elements; undo steps back through them, redo forward again.
    val history = remember(data) { mutableStateListOf(data.elements) }
    // Index of the shown snapshot in history. Undo and redo move only this index and never change
    // the list. Both history and position start over when data changes.
    var position by remember(data) { mutableStateOf(0) }
    // Everything drawn and saved comes from the snapshot at position, not from the last one
    // pushed.
    val elements = history[position]
    // Selection is by id, so it survives edits that replace the element object.
    var selectedId by remember { mutableStateOf<String?>(null) }
    var editing by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf(false) }
    var addMenu by remember { mutableStateOf(false) }

    // Example: with history [A,B,C] and position 1 after one undo, committing D removes C, appends
    // D and leaves [A,B,D] with position 2, so C can no longer be redone.
    fun commit(next: List<OnScreenElement>) {
        while (history.size > position + 1) history.removeAt(history.size - 1)
        history.add(next)
        position = history.size - 1
    }
    // Replaces the element with the same id in the current snapshot. If no id matches, an
    // identical list is still pushed as a new step.
    fun update(element: OnScreenElement) = commit(history[position].map { if (it.id == element.id) element else it })

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        name,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.pointerInput(Unit) { detectTapGestures { renaming = true } },
                    )
                },
                navigationIcon = { FocusIconButton(onClick = onBack, content = layoutBackIcon) },
                actions = {
                    FocusIconButton(onClick = { renaming = true }, content = layoutEditIcon)
                    Box {
                        // Tapping the add button opens the dropdown. Each item closes it again.
                        FocusIconButton(onClick = { addMenu = true }, content = layoutAddIcon)
                        DropdownMenu(expanded = addMenu, onDismissRequest = { addMenu = false }) {
                            // One menu item per element type. Adding commits the new element and
                            // selects it right away, so the bottom bar shows it.
                            ElementType.entries.forEach { type ->
                                DropdownMenuItem(
                                    text = { Text(elementTypeLabel(type)) },
                                    leadingIcon = addElementMenuIcon,
                                    onClick = {
                                        addMenu = false
                                        val element = newElement(type)
                                        commit(elements + element)
                                        selectedId = element.id
                                    },
                                )
                            }
                        }
                    }
                    FocusIconButton(onClick = { if (position > 0) position-- }, enabled = position > 0, content = layoutUndoIcon)
                    FocusIconButton(onClick = { if (position < history.size - 1) position++ }, enabled = position < history.size - 1, content = layoutRedoIcon)
                    FocusIconButton(
                        onClick = { onSave(name.trim().ifBlank { layoutName }, OnScreenLayoutData(elements, data.media)) },
                        content = layoutSaveIcon,
                    )
                },
            )
        },
        bottomBar = {
            val selected = elements.firstOrNull { it.id == selectedId }
            if (selected != null) {
                // Shown only while the selected id matches an element in the current snapshot.
                // After an undo removes that element, the bar disappears.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // An unlabelled element is named after its type.
                    Text(
                        selected.label.ifBlank { elementTypeLabel(elementType(selected)) },
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    FocusIconButton(onClick = { editing = true }, content = layoutEditIcon)
                    // Deleting is a history step, so undo brings the element back. The selection
                    // is cleared.
                    FocusIconButton(
                        onClick = {
                            commit(elements.filterNot { it.id == selected.id })
                            selectedId = null
                        },
                        content = deleteElementIcon,
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
            // Only the exact value "portrait" gives a 9:16 canvas. Any other value gives 16:9.
            val aspect = if (allowedOrientations == "portrait") 9f / 16f else 16f / 9f
            // A tap on an empty part of the canvas clears the selection.
            BoxWithConstraints(
                modifier = Modifier
                    .aspectRatio(aspect)
                    .background(Color.Black, RoundedCornerShape(12.dp))
                    .pointerInput(Unit) { detectTapGestures { selectedId = null } },
            ) {
                // The canvas size in pixels. Element x and y are stored as fractions of it.
                val width = constraints.maxWidth.toFloat()
                val height = constraints.maxHeight.toFloat()
                val density = LocalDensity.current
                elements.forEach { element -> key(element.id) {
                    // Example: on a 1600×900 px canvas, a size of 0.12 gives a side of 0.12 × 900
                    // = 108 px, and a wide shape is 216 px across.
                    val side = element.size * minOf(width, height)
                    val boxWidth = if (isWide(element)) side * 2f else side
                    // Drag moves the element live; the move is one history step when it ends.
                    var drag by remember(element) { mutableStateOf(androidx.compose.ui.geometry.Offset.Zero) }
                    // The element's centre in pixels is its stored position plus any drag in
                    // progress.
                    val centerX = element.x * width + drag.x
                    val centerY = element.y * height + drag.y
                    Box(
                        modifier = Modifier
                            .offset { IntOffset((centerX - boxWidth / 2f).roundToInt(), (centerY - side / 2f).roundToInt()) }
                            .size(with(density) { boxWidth.toDp() }, with(density) { side.toDp() })
                            .alpha(layoutOpacity.coerceIn(0.2f, 1f))
                            .then(
                                if (element.id == selectedId) {
                                    // The selected element gets a 2 dp outline in the theme's
                                    // primary colour, following its own shape.
                                    Modifier.border(2.dp, MaterialTheme.colorScheme.primary, elementShape(element))
                                } else {
                                    Modifier
                                },
                            )
                            .background(Color(element.color), elementShape(element))
                            .pointerInput(element) {
                                // A tap selects. A double tap also opens the element dialog.
                                detectTapGestures(onTap = { selectedId = element.id }, onDoubleTap = {
                                    selectedId = element.id
                                    editing = true
                                })
                            }
                            .pointerInput(element) {
                                // The handlers restart whenever the element changes, so onDragEnd
                                // always reads the current position and id.
                                detectDragGestures(
                                    onDragStart = { selectedId = element.id },
                                    onDragEnd = {
                                        val moved = element.copy(
                                            x = ((element.x * width + drag.x) / width).coerceIn(0f, 1f),
                                            y = ((element.y * height + drag.y) / height).coerceIn(0f, 1f),
                                        )
                                        drag = androidx.compose.ui.geometry.Offset.Zero
                                        update(moved)
                                    },
                                    onDragCancel = { drag = androidx.compose.ui.geometry.Offset.Zero },
                                ) { change, amount ->
                                    change.consume()
                                    // Only the local offset changes while dragging. Nothing enters
                                    // the history until the drag ends. Example: x 0.5, width 1600
                                    // and a 400 px drag give (800 + 400) / 1600 = 0.75 at the end,
                                    // and a drag past an edge is clamped to 0 or 1.
                                    drag += amount
                                }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The element's own label wins. Otherwise the label of its action is
                        // shown, and nothing if both are blank.
                        val text = element.label.ifBlank { element.action?.label.orEmpty() }
                        if (text.isNotBlank()) {
                            Text(
                                text,
                                color = Color(0xFF000000),
                                style = MaterialTheme.typography.labelLarge,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                } }
            }
        }
    }

    // The dialog is drawn outside the scaffold and looks up the selected element again in the
    // current snapshot. Each onChange from it becomes its own history step.
    val selected = elements.firstOrNull { it.id == selectedId }
    if (editing && selected != null) {
        ElementEditorDialog(
            element = selected,
            platform = platform,
            showDiagonals = showDiagonalInversions,
            onDismiss = { editing = false },
            onChange = { update(it) },
        )
    }
    if (renaming) {
        // The remembered text leaves composition when the dialog closes, so each opening starts
        // from the current name.
        var text by remember { mutableStateOf(name) }
        AppDialog(
            title = stringResource(R.string.layout_name),
            onDismiss = { renaming = false },
            actions = {
                DialogButton(stringResource(R.string.cancel), { renaming = false })
                DialogButton(stringResource(R.string.save), {
                    // A blank entry keeps the previous name.
                    name = text.trim().ifBlank { name }
                    renaming = false
                })
            },
        ) {
            AppTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                singleLine = true,
                label = layoutNameLabel,
            )
        }
    }
}

/** The options of one element: text, size, shape, toggling, and its action or directions. */
@Composable
private fun ElementEditorDialog(
    element: OnScreenElement,
    platform: CatalogPlatform?,
    showDiagonals: Boolean,
    onDismiss: () -> Unit,
    onChange: (OnScreenElement) -> Unit,
) {
    // Decides which rows follow: buttons get toggling and one action, d-pads and sticks get
    // direction slots.
    val type = elementType(element)
    // The binding being picked: "action" or a direction slot string. Null means no picker is open.
    var picking by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The picker result arrives later, so the image pickers get the latest element instead of the
    // one captured when the launcher was registered.
    val current by rememberUpdatedState(element)
    // The artwork the image picker was opened for: the element's content, its shape or its grabber.
    var imageTarget by remember { mutableStateOf("content") }
    // A cancelled pick returns null and changes nothing.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // The work runs in the dialog's composition scope, so it is cancelled if the dialog
            // leaves composition first.
            scope.launch {
                // Any target other than "shape" or "thumb" sets the element's content image.
                when (imageTarget) {
                    "shape" -> ElementShapeImagePicker(context, uri, onChange, current).pick()
                    "thumb" -> ElementThumbImagePicker(context, uri, onChange, current).pick()
                    else -> ElementContentImagePicker(context, uri, onChange, current).pick()
                }
            }
        }
    }
    // The target has to be set before launching, because the result callback reads it to know
    // which picker to use.
    fun pick(target: String) {
        imageTarget = target
        pickImage.launch("image/*")
    }
    var choosingIcon by remember { mutableStateOf(false) }
    AppDialog(
        title = stringResource(R.string.edit_element),
        onDismiss = onDismiss,
        fullWidthContent = true,
        actions = { DialogButton(stringResource(R.string.ok), onDismiss) },
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keyed by id, so typing keeps its own text while the element passed in is replaced.
            // Each keystroke also commits a history step.
            var label by remember(element.id) { mutableStateOf(element.label) }
            AppTextField(
                value = label,
                onValueChange = {
                    label = it
                    onChange(element.copy(label = it))
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = elementTextLabel,
            )
            // The action button clears the icon. Tapping the row opens the icon grid.
            OptionRow(
                icon = Icons.Outlined.EmojiSymbols,
                label = stringResource(R.string.element_icon),
                value = element.icon.ifBlank { stringResource(R.string.none) },
                onClick = { onChange(element.copy(icon = "")) },
                rowClick = { choosingIcon = true },
            )
            // The action button clears the image. Tapping the row picks a new content image.
            OptionRow(
                icon = Icons.Outlined.Image,
                label = stringResource(R.string.element_image),
                value = if (element.image.isBlank()) stringResource(R.string.none) else stringResource(R.string.element_image),
                onClick = { onChange(element.copy(image = "")) },
                rowClick = { pick("content") },
            )
            // Only sticks have a separate grabber image. Clearing it also resets the grabber shape
            // to a circle.
            if (type == ElementType.Stick) {
                OptionRow(
                    icon = Icons.Outlined.Image,
                    label = stringResource(R.string.element_thumb_image),
                    value = if (element.thumbImage.isBlank()) stringResource(R.string.none) else stringResource(R.string.element_image),
                    onClick = { onChange(element.copy(thumbImage = "", thumbShape = ElementShape.Circle.value)) },
                    rowClick = { pick("thumb") },
                )
            }
            // Shows the committed size, so 0.12 reads "12%". It does not follow the slider until
            // the drag is finished.
            Text("${(element.size * 100).roundToInt()}%", style = MaterialTheme.typography.labelLarge)
            // The slider moves a local value and commits once when released, so one drag is one
            // history step. The size runs from 5% to 50% of the canvas's shorter side.
            var size by remember(element.id) { mutableStateOf(element.size) }
            Slider(
                value = size,
                onValueChange = { size = it },
                onValueChangeFinished = { onChange(element.copy(size = size)) },
                valueRange = 0.05f..0.5f,
            )
            // Each type offers only its own list of shapes.
            val shapes = when (type) {
                ElementType.DPad -> dpadShapes
                ElementType.Stick -> stickShapes
                ElementType.Button -> buttonShapes
            }
            // Picking the image shape opens the image picker instead of setting the shape here.
            ChoiceRow(
                title = stringResource(R.string.shape),
                value = element.shape,
                icon = elementShapeIcon,
                options = shapes.map { DialogOption(it.value, it.name) },
                selected = element.shape,
                // The image shape takes its artwork from the picker.
                onSelected = { if (it == ElementShape.Image.value) pick("shape") else onChange(element.copy(shape = it)) },
            )
            // Buttons get the toggle switch and one action binding. The second callback clears the
            // action.
            if (type == ElementType.Button) {
                SettingsSwitchItem(
                    title = stringResource(R.string.toggleable),
                    subtitle = "",
                    checked = element.toggleable,
                    icon = toggleableIcon,
                    onCheckedChange = { onChange(element.copy(toggleable = it)) },
                )
                BindingRow(stringResource(R.string.settings_section_actions), element.action, { picking = "action" }, {
                    onChange(element.copy(action = null))
                })
            } else {
                // The directions, each under its label, as panels that follow the rows above.
                val slots: List<Any?> = directionSlots(showDiagonals).map { it to directionLabel(it) }
                // Each slot is a pair of its slot string and label resource. There are 4 without
                // diagonals and 8 with them.
                val row = ElementOptionsItemContent(slots, slots.size + 2, element, onChange) { picking = it }
                LazyColumn(Modifier.fillMaxWidth().heightIn(max = 480.dp)) {
                    // Rows are keyed by slot string, so each direction keeps its identity when the
                    // diagonals are switched.
                    items(slots.size, ElementOptionsItemKey({ _, item -> (item as Pair<*, *>).first!! }, slots), ElementOptionsItemContentType(slots)) { index ->
                        row(this, index)
                    }
                }
            }
        }
    }
    if (choosingIcon) {
        // The icon list is loaded once each time the grid opens.
        val icons: List<Any?> = remember { MaterialIconFont.all(context) }
        AppDialog(
            title = stringResource(R.string.element_icon),
            onDismiss = { choosingIcon = false },
            actions = { DialogButton(stringResource(R.string.cancel), { choosingIcon = false }) },
        ) {
            // Choosing an icon closes the grid and commits the element with that icon.
            val cell = ElementIconDialogItemContent(icons, element.icon) { name ->
                choosingIcon = false
                // An icon is the element's content in place of its text and image.
                onChange(element.copy(icon = name, label = "", image = ""))
            }
            LazyVerticalGrid(
                columns = GridCells.Adaptive(56.dp),
                modifier = Modifier.fillMaxWidth().heightIn(max = 400.dp).padding(horizontal = 16.dp),
            ) {
                // The grid cells come from the same list the cell content reads by index.
                items(icons.size, contentType = ElementIconDialogItemContentType(ElementIconDialogDefaultKey, icons)) { index ->
                    cell(this, index)
                }
            }
        }
    }
    // The one open picker edits either the button action or a single direction. Selecting closes
    // it and writes the result back through onChange.
    picking?.let { slot ->
        ActionPickerDialog(
            title = if (slot == "action") element.label.ifBlank { stringResource(R.string.edit_element) } else stringResource(directionLabel(slot)),
            platform = platform,
            current = if (slot == "action") element.action else directionAction(element, slot),
            onDismiss = { picking = null },
            onSelect = { action ->
                picking = null
                onChange(if (slot == "action") element.copy(action = action) else withDirection(element, slot, action))
            },
        )
    }
}

/**
 * The order here is the order the direction rows appear in.
 */
private fun directionSlots(diagonals: Boolean): List<String> =
    listOf("up", "down", "left", "right") + if (diagonals) listOf("up_left", "up_right", "down_left", "down_right") else emptyList()

/**
 * Any string that isn't one of the other seven gets the down-right label.
 */
private fun directionLabel(slot: String): Int = when (slot) {
    "up" -> R.string.direction_up
    "down" -> R.string.direction_down
    "left" -> R.string.direction_left
    "right" -> R.string.direction_right
    "up_left" -> R.string.direction_up_left
    "up_right" -> R.string.direction_up_right
    "down_left" -> R.string.direction_down_left
    else -> R.string.direction_down_right
}

/**
 * The reverse of withDirection: both use the same slot strings as directionSlots. An unknown slot
 * reads as unbound.
 */
internal fun directionAction(element: OnScreenElement, slot: String): InputAction? = when (slot) {
    "up" -> element.up
    "down" -> element.down
    "left" -> element.left
    "right" -> element.right
    "up_left" -> element.upLeft
    "up_right" -> element.upRight
    "down_left" -> element.downLeft
    "down_right" -> element.downRight
    else -> null
}

/**
 * An unknown slot leaves the element unchanged.
 */
internal fun withDirection(element: OnScreenElement, slot: String, action: InputAction?): OnScreenElement = when (slot) {
    "up" -> element.copy(up = action)
    "down" -> element.copy(down = action)
    "left" -> element.copy(left = action)
    "right" -> element.copy(right = action)
    "up_left" -> element.copy(upLeft = action)
    "up_right" -> element.copy(upRight = action)
    "down_left" -> element.copy(downLeft = action)
    "down_right" -> element.copy(downRight = action)
    else -> element
}

/**
 * A type value with no match is treated as a button.
 */
private fun elementType(element: OnScreenElement): ElementType =
    ElementType.entries.firstOrNull { it.value == element.type } ?: ElementType.Button

/**
 * Recomposed with the current locale's strings. It covers every type, so there is no fallback
 * case.
 */
@Composable
private fun elementTypeLabel(type: ElementType): String = when (type) {
    ElementType.Button -> stringResource(R.string.element_button)
    ElementType.DPad -> stringResource(R.string.element_dpad)
    ElementType.Stick -> stringResource(R.string.element_stick)
}

/** A new element of [type] in the middle of the screen, with the type's first shape. */
private fun newElement(type: ElementType): OnScreenElement = OnScreenElement(
    id = UUID.randomUUID().toString(),
    type = type.value,
    shape = when (type) {
        // A button starts as a circle at 0.12 of the shorter canvas side. A d-pad starts with
        // arrows and a stick as a circle, both at 0.26.
        ElementType.Button -> ElementShape.Circle.value
        ElementType.DPad -> ElementShape.DpadArrows.value
        ElementType.Stick -> ElementShape.Circle.value
    },
    size = if (type == ElementType.Button) 0.12f else 0.26f,
    color = 0xFFFFFFFF,
)

// Rectangles are drawn twice as wide as high; every other shape is square.
internal fun isWide(element: OnScreenElement): Boolean =
    element.shape == ElementShape.Rectangle.value || element.shape == ElementShape.RoundRectangle.value

/** The outline an element is drawn with: the polygon shapes from their outline, else a basic shape. */
internal fun elementShape(element: OnScreenElement): Shape = when (element.shape) {
    // Both circle shapes are drawn with the same circle outline.
    ElementShape.Circle.value, ElementShape.DpadCircle.value -> CircleShape
    // The corners are rounded by 30% of the smaller side.
    ElementShape.RoundRectangle.value -> RoundedCornerShape(percent = 30)
    // These shapes are clipped to a plain rectangle. An image shape relies on its artwork for its
    // outline.
    ElementShape.Rectangle.value, ElementShape.Square.value, ElementShape.Image.value, ElementShape.DpadArrows.value -> RectangleShape
    else -> GenericShape { size, _ ->
        val outline = elementOutline(element.shape, size.width, size.height)
        // The outline is a flat list of x, y pixel pairs. Fewer than 6 numbers cannot make a
        // polygon, so an oval is drawn instead.
        if (outline == null || outline.size < 6) {
            addOval(androidx.compose.ui.geometry.Rect(0f, 0f, size.width, size.height))
        } else {
            // Example: [0,0, 10,0, 5,8] moves to (0,0), draws lines to (10,0) and (5,8), then
            // closes back to the start.
            moveTo(outline[0], outline[1])
            var i = 2
            // The loop needs a whole pair, so a trailing odd number is ignored.
            while (i + 1 < outline.size) {
                lineTo(outline[i], outline[i + 1])
                i += 2
            }
            close()
        }
    }
}
