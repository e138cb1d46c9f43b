/*
 * Builds and edits a keypad made of one or two grids of key cells read from a named table layout.
 * rebuild, run on attach and after a cell edit, clears the view, has loadGridData pick the grid
 * state, orientation and cell lists, has buildContentLayout assemble an optional compact grid and
 * the full grid into one LinearLayout, then applies padding. Every cell goes through addCell,
 * which derives its shown type with resolveCellType and, in edit mode, opens a menu built by
 * showCellDialog, buildMenuFor and the add*Item helpers. measureBounds sizes the same grids from
 * theme values, and it and the builders read the fields set by loadGridData, so that must run
 * first.
 */
package android.core

import android.content.Context
import android.content.DialogInterface
import android.graphics.PointF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * grid, items and cellGrid stay null until loadGridData runs, and most methods dereference them
 * with !!, so calling them earlier throws.
 */
class TableEditor(
        context: Context
) : BaseKeypadView(
        context
) {
    /**
     * When true, cells open the edit menu instead of binding key actions, no pending type is
     * chosen, shift label rows are always reserved, and list mode follows expanded.
     */
    private var editMode = false
    /**
     * Table found by tableName in loadGridData; the source of grid.
     */
    private var tableInfo: KeyFunction? = null
    /**
     * Grid state for the chosen orientation; supplies row and column counts, cell lists and flags.
     * The builders shadow it with a local GridLayout of the same name, so they reach it through
     * this.grid.
     */
    private var grid: KeyFunctionState? = null
    /**
     * Orientation actually in use; loadGridData flips it from the default when the default has no
     * grid state.
     */
    private var vertical = false
    /**
     * Full grid rows, read as items[row][column] with one entry per column; entries inside a span
     * are skipped.
     */
    private var items: List<List<TextLookup>>? = null
    /**
     * Compact grid rows in the same shape as items; null when the grid state has compact mode off.
     */
    private var cellGrid: List<List<TextLookup>>? = null
    /**
     * Read only by isListMode, and only while editMode is on and the grid is landscape.
     */
    private var expanded = false

    init {
        init()
    }

    /**
     * Takes effect on the next loadGridData, since that is where the cell lists are chosen.
     */
    fun setExpanded(value: Boolean) {
        expanded = value
    }

    /** The cells of the full grid. */
    fun getItems(): List<List<TextLookup>>? = items

    /** The cells of the compact grid. */
    fun getGridData(): List<List<TextLookup>>? = cellGrid

    private fun init() {
    }

    /**
     * Needs at least compactRows rows in cellGrid and enough entries per row to cover
     * compactColumns.
     */
    fun buildCellGridView(
            isDestructiveGroup: Boolean,
            initialPendingType: PrefKey?
    ): View {
        val grid = GridLayout(context)
        grid.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        grid.isFocusableInTouchMode = false

        val rows = this.grid!!.compactRows
        val columns = this.grid!!.compactColumns
        for (i in 0 until rows) {
            val row = cellGrid!![i]
            var j = 0
            while (j < columns) {
                val closer = row[j]
                // At most the top-left cell gets the first-pressed flag, and only when
                // isDestructiveGroup; passing false for move sets this grid apart from the full
                // grid inside addCell.
                addCell(
                        grid, false, i, j, closer,
                        isDestructiveGroup && i == 0 && j == 0,
                        initialPendingType
                )
                // Steps past the columns a cell spans: with 3 columns and row[0] repeating 2, j
                // goes 0 then 2, and row[1] is never read. The loop needs every repeat count to be
                // at least 1.
                j += closer.getRepeatCount()
            }
        }
        return grid
    }

    /**
     * Adds a TABLE type item, a divider, then one item per table entry in entry order; every
     * listener carries the same cell position and flags.
     */
    fun addTableItems(
            menu: ContextMenuDialog2,
            isDestructiveGroup: Boolean,
            rowIndex: Int,
            columnIndex: Int,
            isDestructive: Boolean
    ) {
        addTypeItem(menu, PrefKey.TABLE, isDestructiveGroup, rowIndex, columnIndex, isDestructive)
        menu.addDivider(context, false)

        // The n-th table, counting from 0, gets id 20000 + n; addFilterItems counts from 10000 the
        // same way.
        var id = 20000
        val appSettings = AppSettings.instance.getExpressionBuilder()
        for (table in appSettings.entries) {
            val name = TableTitles.instance.titleOf(table)
            val nameRef = "$name$name"
            menu.addItem(
                    context, id, nameRef,
                    CellKeyListener(this, isDestructiveGroup, rowIndex, columnIndex, isDestructive)
            )
            id += 1
        }
    }

    /**
     * Same walk as buildCellGridView over items with the full row and column counts, passing true
     * for move.
     */
    fun buildItemGridView(
            isFirstRow: Boolean,
            initialPendingType: PrefKey?
    ): View {
        val grid = GridLayout(context)
        grid.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        grid.isFocusableInTouchMode = false

        val rows = this.grid!!.rowCount
        val columns = this.grid!!.columnCount
        for (i in 0 until rows) {
            val row = this.items!![i]
            var j = 0
            while (j < columns) {
                val closer = row[j]
                addCell(
                        grid, true, i, j, closer,
                        isFirstRow && i == 0 && j == 0, initialPendingType
                )
                j += closer.getRepeatCount()
            }
        }
        return grid
    }

    /**
     * Padding depends on the screen mode's scales, so it is recomputed whenever the layout
     * changes.
     */
    override fun onLayoutChanged() {
        updatePadding()
    }

    /**
     * If the table has no grid state for the default orientation, the other orientation is tried;
     * when neither exists grid stays null and the next !! throws.
     */
    fun loadGridData() {
        val appSettings = AppSettings.instance.getExpressionBuilder()
        tableInfo = appSettings.findByName(tableName!!)
        vertical = FormulaBase.defaults.isVertical()
        grid = tableInfo!!.selectFormula(vertical, false)
        if (grid == null) {
            vertical = !vertical
            grid = tableInfo!!.selectFormula(vertical, false)
        }
        // isListMode reads grid, so it can only run after grid is assigned above.
        val listMode = isListMode()
        items = if (listMode) {
            grid!!.mainLayout
        } else {
            grid!!.portraitLayout
        }
        if (grid!!.isCompactEnabled()) {
            cellGrid = if (listMode) {
                grid!!.compactLayout
            } else {
                grid!!.compactPortraitLayout
            }
        } else {
            cellGrid = null
        }
    }

    /**
     * Passed as the source of every theme lookup in measureBounds.
     */
    override val layoutSource: AngleMode
        get() {
            if (grid!!.isShowAll()) {
                return AngleMode.SHOW_ALL
            } else {
                return AngleMode.DEFAULT
            }
        }

    /**
     * A grid that is not landscape is always in list mode; otherwise edit mode follows expanded
     * and normal mode asks whether the settings' bufferSign is EXPANDED.
     */
    fun isListMode(): Boolean {
        if (!grid!!.isLandscape()) {
            return true
        }
        if (editMode) {
            return expanded
        } else {
            return settings!!.bufferSign == BufferSign.EXPANDED
        }
    }

    /**
     * Adds the compact and full grid sizes, then padding and a separator or divider. Example,
     * horizontal: full grid of 4 columns, cell width 50, margin 4 gives 216; compact grid of 2
     * columns, width 60, margin 4 gives 128; x = 344 plus left and right padding and the divider.
     */
    override fun measureBounds(): PointF {
        val result = PointF()
        val theme = AppHost.instance.getTheme(screenMode)
        val source = layoutSource
        val showAll = grid!!.isShowAll()
        var shiftLabelHeight = 0
        if (showAll) {
            // The shift label height stays 0 unless the grid shows all labels, so the row sums
            // below add nothing for it then.
            shiftLabelHeight = theme!!.getIntValueFor("", source)
        }
        val compactEnabled = grid!!.isCompactEnabled()
        var compactColumns = 0
        var compactWidth = 0
        var compactHeight = 0
        if (compactEnabled) {
            compactColumns = grid!!.compactColumns
            val compactCellWidth = theme!!.getIntValueFor("", source)
            val compactCellMargin = theme.getIntValueFor("", source)
            val compactRows = grid!!.compactRows
            val compactCellHeight = theme.getIntValueFor("", source)
            val compactRowMargin = theme.getIntValueFor("", source)
            // Example: 3 compact rows in vertical layout with no shift and not editing reserve 2
            // shift labels; otherwise 3.
            val reserveShift = grid!!.hasShift() || editMode
            // In vertical layout without a shift row, the last compact row needs no shift label
            val shiftRows = if (vertical && !reserveShift) compactRows - 1 else compactRows
            compactWidth = compactColumns * (compactCellMargin + compactCellWidth)
            compactHeight = shiftRows * shiftLabelHeight + compactRows * (compactRowMargin + compactCellHeight)
        }
        val columns = grid!!.columnCount
        val cellWidth = theme!!.getIntValueFor("", source)
        val cellMargin = theme.getIntValueFor("", source)
        val rows = grid!!.rowCount
        val cellHeight = theme.getIntValueFor("", source)
        val rowMargin = theme.getIntValueFor("", source)
        val totalItemWidth = (cellMargin + cellWidth) * columns
        // Every full grid row reserves one shift label height on top of its margin and cell
        // height.
        val totalItemHeight = rows * (rowMargin + shiftLabelHeight + cellHeight)
        if (vertical) {
            val reservedShiftHeight = theme.getIntValueFor("", source)
            // Stacked grids take the wider width. A wider compact grid passes its surplus per full
            // column to setFontScale: compact 300, full 260 over 4 columns gives 10. Otherwise the
            // full grid's surplus per compact column goes to setOffsetX: full 300, compact 260, 2
            // columns gives 20.
            if (compactWidth > totalItemWidth) {
                setFontScale((compactWidth - totalItemWidth).toFloat() / columns)
                setOffsetX(0f)
                result.x = compactWidth.toFloat()
            } else {
                if (compactEnabled) {
                    setOffsetX((totalItemWidth - compactWidth).toFloat() / compactColumns)
                } else {
                    setOffsetX(0f)
                }
                setFontScale(0f)
                result.x = totalItemWidth.toFloat()
            }
            result.y = (reservedShiftHeight + compactHeight + totalItemHeight).toFloat()
        } else {
            setFontScale(0f)
            setOffsetX(0f)
            // Side by side, widths add and the height is the taller grid's.
            result.x = (compactWidth + totalItemWidth).toFloat()
            result.y = Math.max(compactHeight, totalItemHeight).toFloat()
        }
        val paddingLeft = theme.getIntValueFor("", source)
        val paddingBottom = theme.getIntValueFor("", source)
        val paddingRight = theme.getIntValueFor("", source)
        val paddingTop = theme.getIntValueFor("", source)
        result.x += (paddingLeft + paddingRight).toFloat()
        result.y += (paddingBottom + paddingTop).toFloat()
        // Vertical layout adds a separator height between the stacked grids; horizontal adds a
        // divider width.
        if (vertical) {
            val separatorHeight = theme.getIntValueFor("", source)
            result.y += separatorHeight.toFloat()
        } else {
            val divider = theme.getIntValueFor("", source)
            result.x += divider.toFloat()
        }
        return result
    }

    fun buildContentLayout(): LinearLayout {
        val contentLayout = LinearLayout(context)
        contentLayout.orientation = if (vertical) {
            LinearLayout.VERTICAL
        } else {
            LinearLayout.HORIZONTAL
        }
        val locked = layout!!.isLocked()
        val isPortrait = isListMode()
        // True when findKey reports a DESTRUCTIVE key in the grid; only when it is false does the
        // first grid built flag its top-left cell.
        var isDestructive = grid!!.findKey(PrefKey.DESTRUCTIVE, isPortrait) != 0
        val initialPendingType: PrefKey?
        if (locked) {
            val buffer = settings!!
            val calculatorMode = buffer.getCalculatorMode()!!
            initialPendingType =
                    if (calculatorMode.isPendingEnabled() && !editMode
                            && grid!!.findKey(PrefKey.PENDING, isPortrait) == 0) {
                        chooseDefaultType(isPortrait)
                    } else {
                        null
                    }
        } else {
            initialPendingType = null
        }
        // The compact grid is added first, so it sits above or left of the full grid. Setting
        // isDestructive afterwards keeps the full grid from flagging a second cell.
        if (grid!!.isCompactEnabled()) {
            val compactGrid = buildCellGridView(!isDestructive, initialPendingType)
            if (!vertical) {
                val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // In horizontal layout the compact grid is bottom-aligned beside the full grid.
                params.gravity = Gravity.BOTTOM
                contentLayout.addView(compactGrid, params)
            } else {
                contentLayout.addView(compactGrid)
            }
            isDestructive = true
        }
        contentLayout.addView(buildItemGridView(!isDestructive, initialPendingType))
        return contentLayout
    }

    /**
     * Picks by precedence from findKey values: AUTOMATION when its value is 1, or 2 while CLEAR's
     * is not 1; then CLEAR if nonzero; then FILL if nonzero; else DESTRUCTIVE. Example: AUTOMATION
     * 2 and CLEAR 1 gives CLEAR.
     */
    fun chooseDefaultType(portrait: Boolean): PrefKey {
        val automation = grid!!.findKey(PrefKey.AUTOMATION, portrait)
        val deleteOrClear = grid!!.findKey(PrefKey.CLEAR, portrait)
        if (automation == 1 || (automation == 2 && deleteOrClear != 1)) {
            return PrefKey.AUTOMATION
        }
        if (deleteOrClear != 0) {
            return PrefKey.CLEAR
        }
        val fill = grid!!.findKey(PrefKey.FILL, portrait)
        if (fill != 0) {
            return PrefKey.FILL
        }
        return PrefKey.DESTRUCTIVE
    }

    /**
     * Unlocked and not editing, the flags decide first: first-pressed gives DESTRUCTIVE, shift
     * state gives SHIFT_TARGET, a HIDDEN flag gives NONE. Locked, a type equal to pendingType
     * becomes PENDING and a non-lockable one becomes NONE; anything else is returned unchanged.
     */
    fun resolveCellType(
            original: PrefKey?,
            isShiftActive: Boolean,
            isShiftState: Boolean,
            pendingType: PrefKey?
    ): PrefKey? {
        val layout = this.layout
        val isLocked = layout!!.isLocked()
        if (!isLocked && !editMode && isShiftActive) {
            return PrefKey.DESTRUCTIVE
        }
        if (!isLocked && !editMode && isShiftState) {
            return PrefKey.SHIFT_TARGET
        }
        if (!isLocked && !editMode) {
            if (original!!.getFlag() == Flag.HIDDEN) {
                return PrefKey.NONE
            }
        }
        if (isLocked && pendingType == original) {
            return PrefKey.PENDING
        }
        return if (isLocked && !original!!.isLockable()) {
            PrefKey.NONE
        } else {
            original
        }
    }

    fun addCell(
            grid: GridLayout,
            move: Boolean,
            rowIndex: Int,
            columnIndex: Int,
            cell: TextLookup,
            isFirstPressed: Boolean,
            initialPendingType: PrefKey?
    ) {
        val mode = this.screenMode!!
        // Shift labels get their own row above the first cell row for the full grid, grids with
        // shift, or in edit mode.
        val sqrtIncluded = move || this.grid!!.hasShift() || editMode
        // The expression label needs a row above the cell, so row 0 gets one only when that extra
        // first row is reserved.
        val hasExpression = this.grid!!.isShowAll() && (sqrtIncluded || rowIndex > 0)
        val type = resolveCellType(cell.getSource(), isFirstPressed, false, initialPendingType)
        // Only a SHIFT cell with no target is in shift state, which turns its NONE target into
        // SHIFT_TARGET when unlocked and not editing.
        val shift = type == PrefKey.SHIFT
                && cell.getTarget() == PrefKey.NONE
        val shiftType = resolveCellType(cell.getTarget(), false, shift, initialPendingType)

        // Each logical row takes two grid rows, label above cell. Examples: row 1 without the
        // extra row gives cell row 2 and label row 1; row 0 with it gives cell row 1 and label row
        // 0.
        var spanRow = 2 * rowIndex
        if (sqrtIncluded) {
            spanRow += 1
        }

        // Grid cell
        val rowSpec = GridLayout.spec(spanRow, 1, GridLayout.TOP)
        val colSpec = GridLayout.spec(columnIndex, cell.getRepeatCount())
        val params = GridLayout.LayoutParams(rowSpec, colSpec)

        val region: View

        // Button cells get a plain key button
        if (type == PrefKey.BUTTON) {
            // Plain buttons respond only in edit mode, opening the edit menu.
            region = KeyButton(context, mode)
            if (editMode) region.setOnClickListener {
                onCellClick(region, cell, move, rowIndex, columnIndex, it)
            }
        } else {
            // Main button area
            val main = HapticDisplayView(context, mode)
            var expression: ExpressionTextView? = null
            if (hasExpression) {
                expression = ExpressionTextView(context, main, mode)
                // shiftType must be non-null whenever an expression is shown.
                expression.setExpression(shiftType!!, cell.getTag())
                expression.compact = move
                val topSpec = GridLayout.spec(spanRow - 1, 1, GridLayout.TOP)
                val topColSpec = GridLayout.spec(columnIndex, cell.getRepeatCount())
                grid.addView(expression, GridLayout.LayoutParams(topSpec, topColSpec))
            }
            main.setPendingModel(type!!, cell.getLabel(), move)

            // With an expression the main view shows the shift type and tag; otherwise the cell's
            // own type and label.
            if (hasExpression) {
                main.setDisplayModel(shiftType, cell.getTag())
            } else {
                main.setDisplayModel(type, cell.getLabel())
            }
            main.setHapticsLocked(move)
            main.setMode(columnIndex)
            main.hapticFeedback(rowIndex)
            main.setScaleClamped(cell.getRepeatCount())

            // Edit mode replaces key behaviour: click opens the menu in normal form, long click
            // passes hasExpression as isDestructive, and the touch listener is cleared.
            if (editMode) {
                main.setOnClickListener {
                    onCellClick(main, cell, move, rowIndex, columnIndex, it)
                }
                main.setOnTouchListener(null)
                main.setOnLongClickListener {
                    openCellDialog(main, cell, move, rowIndex, columnIndex, hasExpression)
                }
            } else {
                // Outside edit mode the key action is bound to the main view and its expression
                // label.
                bindKey(type, cell.getTarget(), main, expression)
            }
            region = main
        }
        grid.addView(region, params)
    }

    /**
     * Builds the cell edit menu under anchor. With isDestructive set, the BUTTON item and the
     * repeat count field are left out and the title differs. Every item's listener carries the
     * same position and flags.
     */
    fun showCellDialog(
            anchor: KeyButton,
            cell: TextLookup,
            isShiftState: Boolean,
            rowIndex: Int,
            columnIndex: Int,
            isDestructive: Boolean
    ) {
        val menu = ContextMenuDialog2.createMenuDialog(
                context,
                RenderContext.MAIN,
                MenuStyle.DEFAULT
        )

        val title = if (isDestructive) {
            FontFamily.decode("")
        } else {
            TextLookup.decodeString("")
        }

        menu.addTitle(title)

        if (!isDestructive) {
            menu.addItem(
                    context,
                    PrefKey.BUTTON.ordinal,
                    FontFamily.decode(""),
                    CellKeyListener(
                            this,
                            isShiftState,
                            rowIndex,
                            columnIndex,
                            isDestructive
                    )
            )
        }
        menu.addItem(
                context,
                PrefKey.NONE.ordinal,
                TextLookup.decodeString(""),
                CellKeyListener(
                        this,
                        isShiftState,
                        rowIndex,
                        columnIndex,
                        isDestructive
                )
        )
        menu.addDivider(context, false)

        // One submenu per ItemCategory entry, built by buildMenuFor.
        for (category in ItemCategory.entries) {
            val submenu = buildMenuFor(
                    category,
                    isShiftState,
                    rowIndex,
                    columnIndex,
                    isDestructive
            )
            menu.addSubmenuItem(context, -1, "" + category.name, submenu)
        }

        if (!isDestructive) {
            menu.addDivider(context, false)
            // The count field is 40dp wide and the label keeps half that as right padding.
            val fieldWidth = AppHost.instance.dpToPx(40f).toInt()
            val panel = LinearLayout(context)
            val labelView = TextView(context)
            labelView.text = StringFormatter.instance.format(FontFamily.decode(""))
            labelView.setPadding(0, 0, fieldWidth / 2, 0)
            panel.addView(
                    labelView, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1f
            }
            )
            val editor = EditText(context)
            editor.setText(cell.getRepeatCount().toString())
            editor.inputType = EditorInfo.TYPE_CLASS_NUMBER
            editor.minWidth = fieldWidth
            panel.addView(
                    editor, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            )
            panel.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            menu.addPaddedView(panel)
            // The count is read when the menu is dismissed in any way, so closing it is what
            // applies the edit.
            menu.setOnDismissListener { applyCellEdit(editor, cell, it) }
        }

        menu.showBelow(anchor, true, true)
    }

    /**
     * Adds one item per filter option that has no name, with ids from 10000 in order; a single
     * divider goes before the first entry with arguments.
     */
    fun addFilterItems(
            menu: ContextMenuDialog2,
            passExistingFilter: Boolean,
            oldWidth: Int,
            oldScale: Int,
            targetShowAll: Boolean
    ) {
        val resources = SessionController.getInstance()!!
        val filters = resources.getModelState().options

        var insertBorder = true
        var id = 10000
        for (entry in filters.items()) {
            if (entry.hasName()) continue
            if (entry.hasArgs() && insertBorder) {
                menu.addDivider(context, false)
                insertBorder = false
            }
            val label = entry.displayName
            val menuItem = "$label$label"
            menu.addItem(
                    context, id, menuItem,
                    CellKeyListener(this, passExistingFilter, oldWidth, oldScale, targetShowAll)
            )
            id += 1
        }
    }

    /**
     * FILTERS and TABLES get their own item builders; every other category lists each PrefKey of
     * that category in declaration order.
     */
    fun buildMenuFor(
            category: ItemCategory,
            isShiftState: Boolean,
            rowIndex: Int,
            columnIndex: Int,
            isDestructive: Boolean
    ): ContextMenuDialog2 {
        val menu = ContextMenuDialog2.createMenuDialog(
                context,
                RenderContext.MAIN,
                MenuStyle.DEFAULT
        )

        menu.addTitle("" + category.name)
        if (category == ItemCategory.FILTERS) {
            addFilterItems(menu, isShiftState, rowIndex, columnIndex, isDestructive)
            return menu
        }

        if (category == ItemCategory.TABLES) {
            addTableItems(menu, isShiftState, rowIndex, columnIndex, isDestructive)
            return menu
        }

        for (key in PrefKey.entries) {
            if (key.getCategory() != category) {
                continue
            }
            addTypeItem(menu, key, isShiftState, rowIndex, columnIndex, isDestructive)
        }
        return menu
    }

    /**
     * The item id is the key's ordinal, and the label joins two formatted strings with two spaces.
     */
    fun addTypeItem(
            menu: ContextMenuDialog2,
            key: PrefKey,
            isShiftState: Boolean,
            rowIndex: Int,
            columnIndex: Int,
            isDestructive: Boolean
    ) {
        val sf = StringFormatter.instance
        val titleKey = "" + key.name + ""
        val descriptionKey = "" + key.name
        val label = sf.format(titleKey) + "  " + sf.format(descriptionKey)
        menu.addItem(context, key.ordinal, label, CellKeyListener(this, isShiftState, rowIndex, columnIndex, isDestructive))
    }

    override var layout: FormulaBase?
        get() {
            return super.layout
        }
        set(source) {
            super.layout = source
        }

    /**
     * The cast fails when layout is null or not a TableFormula.
     */
    val tableName: String?
        get() {
            val src = layout
            return (src as TableFormula).tableName
        }

    /**
     * field is not used; the click always opens the menu in its normal, non-destructive form.
     */
    private fun onCellClick(
            view: KeyButton,
            cell: TextLookup,
            isUpper: Boolean,
            x: Int,
            y: Int,
            field: View
    ) {
        showCellDialog(view, cell, isUpper, x, y, false)
    }

    /**
     * Returns true so the long click counts as handled.
     */
    private fun openCellDialog(
            view: KeyButton,
            cell: TextLookup,
            isUpper: Boolean,
            x: Int,
            y: Int,
            isDestructive: Boolean
    ): Boolean {
        showCellDialog(view, cell, isUpper, x, y, isDestructive)
        return true
    }

    /**
     * Invalid text leaves the cell unchanged; valid text sets the repeat count and rebuilds the
     * whole view so spans are laid out again.
     */
    private fun applyCellEdit(
            editText: EditText,
            cell: TextLookup,
            dialog: DialogInterface
    ) {
        val text = editText.text.toString()
        val validator = InputValidator
        val isValid = validator.validateInput(
                context, text, TextLookup.decodeString(""),
                FontFamily.decode(""), false, 1, 20
        )
        if (!isValid) {
            return
        }
        cell.setRepeatCount(text.toInt())
        rebuild()
    }

    /**
     * Like setExpanded, it only affects views built after the next rebuild.
     */
    fun setEditMode(value: Boolean) {
        editMode = value
    }

    /**
     * Horizontal padding scales by the minimum scale and vertical by the maximum, each rounded
     * with rint: a theme value of 10 at scale 1.5 gives 15. Vertical layout adds a further top
     * padding.
     */
    fun updatePadding() {
        val host = AppHost.instance
        val minScalePercent = host.getMinScale(screenMode)
        val maxScalePercent = host.getMaxScale(screenMode)
        val theme = host.getTheme(screenMode)!!

        val paddingLeft = Math.rint((theme.getIntValue("") * minScalePercent).toDouble()).toFloat()
        val paddingTopBase = Math.rint((theme.getIntValue("") * maxScalePercent).toDouble()).toFloat()
        val paddingRight = Math.rint((theme.getIntValue("") * minScalePercent).toDouble()).toFloat()
        val paddingBottom = Math.rint((theme.getIntValue("") * maxScalePercent).toDouble()).toFloat()

        // Vertical layout gets extra top padding
        var paddingTotal = paddingTopBase
        if (vertical) {
            val extraTop = Math.rint((theme.getIntValue("") * host.getMaxScale(screenMode)).toDouble()).toFloat()
            paddingTotal += extraTop
        }

        this.setPadding(paddingLeft.toInt(), paddingTotal.toInt(), paddingRight.toInt(), paddingBottom.toInt())

        // Child 0 is the content layout added by rebuild; its first child is the compact grid when
        // enabled, else the full grid.
        val wrapChild = (getChildAt(0) as ViewGroup).getChildAt(0)
        if (wrapChild == null) {
            return
        }

        // Vertical layout pads below the first grid and horizontal layout to its right, spacing it
        // from the grid that follows.
        if (vertical) {
            val bottomPadValue = Math.rint((theme.getIntValue("") * maxScalePercent).toDouble()).toFloat().toInt()
            wrapChild.setPadding(0, 0, 0, bottomPadValue)
        } else {
            val rightPadValue = Math.rint((theme.getIntValue("") * minScalePercent).toDouble()).toFloat().toInt()
            wrapChild.setPadding(0, 0, rightPadValue, 0)
        }
    }

    /**
     * The order matters: views are cleared, grid data reloaded, content built from that data, then
     * padding set on the new children.
     */
    fun rebuild() {
        removeAllViews()
        orientation = VERTICAL
        loadGridData()
        addView(buildContentLayout())
        updatePadding()
    }

    /**
     * Rebuilds on every attach so the keypad reflects current settings and mode.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        rebuild()
    }

    companion object {
        /** The key grid [editor] shows (for [LongClickHandler]). */
        @JvmStatic
        fun getGrid(editor: TableEditor): KeyFunctionState? = editor.grid

        /** Opens the edit menu of a key cell of [editor] (for [LongClickHandler]). */
        @JvmStatic
        fun openCellDialog(
                editor: TableEditor, view: KeyButton, cell: TextLookup, isUpper: Boolean, x: Int, y: Int,
                isDestructive: Boolean
        ): Boolean = editor.openCellDialog(view, cell, isUpper, x, y, isDestructive)
    }
}
