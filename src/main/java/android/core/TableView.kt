/*
 * Builds a vertical keypad panel of setting cells and works out how large it must be. buildContent
 * empties the panel and both cell lists, then adds one section from buildSection: a three-row
 * header, a row of three toggles and a grid of SettingGroup columns. Each keyed cell passes
 * through addCell and applyCellType, which attaches a checker and files the cell into headerCells
 * or cells. measureBounds walks the same group matrix through measureCell to total the widths and
 * heights, and it also resets and may set scale. Padding comes from theme values multiplied by the
 * AppHost scales, and it is reapplied on every layout change.
 */
package android.core

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.view.Gravity
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout

class TableView : BaseKeypadView {

    /**
     * Filled only by bindFormatCell, so it holds the cells whose kind is one of the FORMAT_ kinds.
     */
    val headerCells: MutableList<HapticDisplayView> = ArrayList()
    /**
     * Filled by bindSignCell and bindAngleCell, so it holds the SIGN_ and ANGLE_ cells.
     */
    val cells: MutableList<HapticDisplayView> = ArrayList()

    constructor(context: Context) : super(context)

    /**
     * The panel is rebuilt on every attach, so cells created before the view reaches a window are
     * replaced.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        buildContent()
    }

    /**
     * Needs settings to be non-null, because the section is chosen from settings.bufferSign.
     */
    fun buildContent() {
        orientation = VERTICAL
        // Views and both lists are cleared together, so the lists only ever refer to cells that
        // are shown in the current section.
        removeAllViews()
        headerCells.clear()
        cells.clear()
        addView(buildSection(settings!!.bufferSign))
        applyPadding()
    }

    public override fun onLayoutChanged() {
        applyPadding()
    }

    /**
     * Resets scale and offsetX to zero before it measures, so a scale left from an earlier call
     * never carries over.
     */
    public override fun measureBounds(): PointF {
        val theme = AppHost.getTheme(screenMode)
        val size = PointF()
        val mode: BufferSign = settings!!.bufferSign
        scale = 0f
        offsetX = 0f
        size.x = 0f
        size.y = 0f

        // Weight 0 makes the width of the header rows only their left and right insets, so the two
        // header measurements add height and no width.
        val topRow = measureCell(0, -1, 0, 1, false, false, false, true, mode, false)
        size.y += topRow.y

        val bottomRow = measureCell(0, -1, 0, 1, false, true, false, true, mode, true)
        size.y += bottomRow.y

        val screen = layout as SettingsScreen
        // GAMMA reads the same matrix that buildSection passes to buildGrid, but without compact
        // layout.
        val matrix = if (mode == BufferSign.GAMMA) screen.buildPrimaryGroups(false) else screen.buildGroupMatrix(false)
        var maxWidth = 0f
        var tableHeight = 0f

        // Each inner array is treated as one column: its widest cell gives the column width and
        // its heights are summed, while the columns add up across and only the tallest one counts
        // down.
        for (rowIndex in matrix.indices) {
            val row = matrix[rowIndex]
            val cellCount = row.size

            var rowHeight = 0f
            var rowWidth = 0f
            var collapsedButtonWidth = 0f
            var collapsedButtonWeight = 0f

            for (column in 0 until cellCount) {
                val last = column == row.size - 1
                val group = row[column]
                val dim = measureCell(rowIndex, column, group.position, group.spanCount, group.isHidden(), group.title != null, rowIndex == matrix.size - 1, last, mode, group.isChecked())

                // Only the last hidden group in a column is kept, because each later hidden group
                // overwrites the width and position.
                if (group.isHidden()) {
                    collapsedButtonWidth = dim.x
                    collapsedButtonWeight = group.position.toFloat()
                }

                rowWidth = dim.x.coerceAtLeast(rowWidth)
                rowHeight += dim.y
            }

            // Stretch collapsed cells so they fill the widest cell of the column
            if (collapsedButtonWidth > 0f && collapsedButtonWidth < rowWidth) {
                scale = (rowWidth - collapsedButtonWidth) / collapsedButtonWeight
            }

            maxWidth += rowWidth
            tableHeight = tableHeight.coerceAtLeast(rowHeight)
        }

        size.x = maxWidth.coerceAtLeast(size.x)
        size.y += tableHeight

        // Five theme integers are added as outer margins: two across, and three down, where the
        // top one is made of two values.
        val left = theme!!.getIntValueFor("", CalcState.DEFAULT)
        val top = theme.getIntValueFor("", CalcState.DEFAULT)
        val right = theme.getIntValueFor("", CalcState.DEFAULT)
        val bottom = theme.getIntValueFor("", CalcState.DEFAULT)
        val topTotal = top + theme.getIntValueFor("", CalcState.DEFAULT)
        size.x += (left + right).toFloat()
        size.y += (topTotal + bottom).toFloat()

        return size
    }

    fun buildSection(mode: BufferSign): ViewGroup {
        // GAMMA takes its toggles and its grid from the primary and secondary groups, while every
        // other sign uses the paired groups and the default group.
        val alwaysEnabled = mode == BufferSign.GAMMA
        val topRow: ViewGroup = buildTopRow()
        val midRow: ViewGroup = buildMiddleRow()
        val bottomRow: ViewGroup = buildBottomRow()
        val screen = layout as SettingsScreen
        val secondaryGroups = screen.buildSecondaryGroups()
        val primaryColumns = screen.buildPairedGroups()
        val section = LinearLayout(context)
        section.orientation = VERTICAL
        section.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f)
        val header: ViewGroup = LinearLayout(context)
        header.addView(topRow)
        header.addView(midRow)
        header.addView(bottomRow)
        section.addView(header)
        val secondaryRow: ViewGroup = PaddedGridLayout(context, screenMode!!)
        // The FlagStateView casts hold only when the group passed in is checked, because
        // buildLabel creates a FlagStateView only for emphasized groups.
        val numberToggle = buildRow(0, -1, if (alwaysEnabled) secondaryGroups[0] else primaryColumns[0], 0, false, true)
        (numberToggle as FlagStateView).setPressedState(true)
        secondaryRow.addView(numberToggle, fillParams(0))
        // The first secondary group's position is the base offset for the second toggle, and the
        // third toggle adds the second group's position on top of it.
        val base = secondaryGroups[0].position
        if (alwaysEnabled) {
            val baseToggle = buildRow(1, -1, secondaryGroups[1], base, false, true) as FlagStateView
            baseToggle.setEnabledFlag(true)
            baseToggle.setPressedState(true)
            secondaryRow.addView(baseToggle, fillParams(1))
            val decimalToggle = buildRow(2, -1, secondaryGroups[2], base + secondaryGroups[1].position, true, true)
            (decimalToggle as FlagStateView).setEnabledFlag(true)
            secondaryRow.addView(decimalToggle, fillParams(2))
        } else {
            val baseToggle = buildRow(1, -1, SettingsScreen.getDefaultGroup(), base, false, true) as FlagStateView
            baseToggle.setEnabledFlag(true)
            baseToggle.setPressedState(true)
            secondaryRow.addView(baseToggle, fillParams(1))
            val decimalToggle = buildRow(2, -1, screen.buildPairedGroups()[1], base + SettingsScreen.getDefaultGroup().position, true, true)
            (decimalToggle as FlagStateView).setEnabledFlag(true)
            secondaryRow.addView(decimalToggle, fillParams(2))
        }
        section.addView(secondaryRow)
        // Compact layout is read when the section is built, so changing the setting needs another
        // buildContent before it shows.
        val compactLayout: Boolean = AppSettings.instance.isCompactLayout()
        section.addView(buildGrid(if (alwaysEnabled) screen.buildPrimaryGroups(compactLayout) else screen.buildGroupMatrix(compactLayout)))

        return section
    }

    fun buildTopRow(): GridLayout {
        val row = buildLabel(0, -1, null, 1, false, false, true)
        // A locked layout gets a spacer of the same weight in place of the GRID_START cell, so the
        // columns still line up.
        if (layout!!.isLocked()) {
            addSpacer(row, 0, 0, false, 1.5f, 1)
        } else {
            setPrimaryCell(addCell(row, 0, 0, 0, false, PrefKey.GRID_START, 1.5f, 1))
        }
        addSpacer(row, 1, 0, false, 0.5f, 1)
        addSpacer(row, 2, 0, false, 1.0f, 2)
        return row
    }

    fun buildMiddleRow(): GridLayout {
        val row = buildLabel(1, -1, "", 3, false, false, true)
        addCell(row, 0, 5, 0, false, PrefKey.MIDDLE_LEFT, 1.5f, 1)
        addSpacer(row, 1, 0, false, 0f, 1)
        addCell(row, 2, 7, 0, false, PrefKey.MIDDLE_RIGHT, 1.5f, 1)
        return row
    }

    fun buildBottomRow(): GridLayout {
        val row = buildLabel(2, -1, "", 6, false, false, true)
        addSpacer(row, 0, 0, false, 1.0f, 1)
        if (layout!!.isLocked()) {
            addSpacer(row, 1, 0, false, 1.0f, 1)
        } else {
            addCell(row, 1, -1, 0, false, PrefKey.BOTTOM_LEFT, 1.0f, 1)
        }
        // Column 2 holds a BOTTOM_MID cell only in PLAIN calc mode, and any other mode puts a
        // spacer there.
        if ((getSettingsOrDefault() as SessionController).getCalcMode() == CalcMode.PLAIN) {
            addCell(row, 2, -1, 0, false, PrefKey.BOTTOM_MID, 1.0f, 1)
        } else {
            addSpacer(row, 2, 0, false, 1.0f, 1)
        }
        addCell(row, 3, -1, 0, false, PrefKey.BOTTOM_A, 1.5f, 1)
        addCell(row, 4, -1, 0, false, PrefKey.BOTTOM_B, 1.5f, 1)
        return row
    }

    /**
     * Each column is a vertical LinearLayout, and the columns sit side by side in one horizontal
     * LinearLayout.
     */
    fun buildGrid(groups: Array<Array<SettingGroup>>): ViewGroup {
        val grid: ViewGroup = LinearLayout(context)
        // Adds up the first group's position of each column, giving the base offset for the next
        // column; for example, first positions 3 and 5 give offsets 0, 3 and 8.
        var burden = 0
        for (col in groups.indices) {
            val column = LinearLayout(context)
            column.orientation = VERTICAL
            for (i in groups[col].indices) {
                val group = groups[col][i]
                val lastInColumn = i == groups[col].size - 1
                val row = buildRow(col, i, group, burden, col == groups.size - 1, lastInColumn)
                val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // A run of checked groups is linked to its neighbours: a row is set active when
                // the group above is checked and highlighted when the group below is checked, and
                // a visible checked row stretches to the column width.
                if (group.isChecked()) {
                    if (i > 0 && groups[col][i - 1].isChecked()) {
                        (row as FlagStateView).setActive(true)
                    }
                    if (i < groups[col].size - 1 && groups[col][i + 1].isChecked()) {
                        (row as FlagStateView).setHighlighted(true)
                    }
                    if (!group.isHidden()) {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                }
                column.addView(row, params)
            }
            grid.addView(column)
            burden += groups[col][0].position
        }
        return grid
    }

    /**
     * Puts a toggle in grid row 0 at the given column, filling the cell on both axes.
     */
    fun fillParams(column: Int): GridLayout.LayoutParams {
        val alignment = GridLayout.FILL
        return GridLayout.LayoutParams(GridLayout.spec(0, alignment), GridLayout.spec(column, alignment))
    }

    /**
     * Builds the group's container with buildLabel and then places one view for each button, a
     * spacer when the button has no key and a keyed cell when it has one.
     */
    fun buildRow(
        rowIndex: Int,
        segmentIndex: Int,
        group: SettingGroup,
        basePosition: Int,
        leftAligned: Boolean,
        rightAligned: Boolean
    ): GridLayout {
        val row = buildLabel(
            rowIndex,
            segmentIndex,
            group.title,
            group.position,
            group.isChecked(),
            leftAligned,
            rightAligned
        )
        for (button in group.buttons) {
            // A titled group reserves its first grid row for the title
            val rowPosition = button.row + (if (group.title == null) 0 else 1)
            if (button.key == null) {
                addSpacer(row, button.column, rowPosition, group.isHidden(), button.weight, button.span)
            } else {
                // The group's hidden state is passed as the aligned flag, and basePosition is used
                // as the cell's segment index.
                addCell(row, button.column, basePosition, rowPosition, group.isHidden(), button.key, button.weight, button.span)
            }
        }
        return row
    }

    /**
     * Emphasized labels give a FlagStateView, which the callers that cast to it rely on; all other
     * labels give a plain PaddedGridLayout.
     */
    fun buildLabel(
        rowIndex: Int,
        segmentIndex: Int,
        label: String?,
        weight: Int,
        emphasized: Boolean,
        leftAligned: Boolean,
        rightAligned: Boolean
    ): GridLayout {
        val row: PaddedGridLayout = if (emphasized) {
            FlagStateView(context, screenMode)
        } else {
            PaddedGridLayout(context, screenMode!!)
        }
        if (label != null) {
            val formatted = StringFormatter.getMessage(label)
            val clusterLabel = SegmentedTextView(context, screenMode!!)
            clusterLabel.defaultValue = weight
            // A message that formats to an empty string is passed on as null.
            clusterLabel.parseSegments(if (formatted.length <= 0) null else formatted)
            val rowSpec = GridLayout.spec(0, 1, GridLayout.TOP)
            // The title sits in grid row 0 and spans weight columns, so weight doubles as the
            // title's column span.
            val columnSpec = GridLayout.spec(0, weight)
            val params = GridLayout.LayoutParams(rowSpec, columnSpec)
            params.setGravity(Gravity.FILL_HORIZONTAL)
            row.addView(clusterLabel, params)
        }
        row.setPaddingRect(cellInsets(rowIndex, segmentIndex, leftAligned, rightAligned, settings!!.bufferSign, emphasized))
        return row
    }

    /**
     * The key must be non-null; buildRow calls it only for buttons that have a key, and the header
     * rows pass fixed PrefKey values.
     */
    fun addCell(
        row: GridLayout,
        baseIndex: Int,
        segmentIndex: Int,
        innerIndex: Int,
        aligned: Boolean,
        key: PrefKey?,
        weight: Float,
        span: Int
    ): HapticDisplayView {
        val button = HapticDisplayView(context, screenMode!!)
        button.bindModel(key!!, null, false)
        button.setKeySelected(aligned)
        button.setScale(span)
        button.setBaseSize(baseIndex)
        // The override size is the sum of the segment and base indexes; for example, column 2 with
        // base offset 3 gives 5.
        button.setOverrideSize(segmentIndex + baseIndex)
        button.setInnerSize(innerIndex)
        button.setFontScale(weight)
        applyCellType(button)
        bindKey(key, null, button, null)

        // The cell goes in grid row innerIndex, spanning span columns from baseIndex, and is
        // aligned to the top of its row.
        row.addView(
            button, GridLayout.LayoutParams(
                GridLayout.spec(innerIndex, 1, GridLayout.TOP),
                GridLayout.spec(baseIndex, span)
            )
        )
        return button
    }

    // The cell that opens the grid
    private var primaryCell: HapticDisplayView? = null

    private fun setPrimaryCell(cell: HapticDisplayView) {
        primaryCell = cell
    }

    // Attaches the toggle behaviour that matches the kind of the cell
    fun applyCellType(cell: HapticDisplayView) {
        when (cell.getCellKind()) {
            // The cycle, next and previous angle kinds are bound without a fixed unit, unlike the
            // three unit kinds below.
            CellKind.ANGLE_CYCLE, CellKind.ANGLE_NEXT, CellKind.ANGLE_PREVIOUS ->
                cell.checker = bindAngleCell(cell, null)
            CellKind.SIGN_ALPHA -> cell.checker = bindSignCell(cell, BufferSign.ALPHA)
            CellKind.SIGN_BETA -> cell.checker = bindSignCell(cell, BufferSign.BETA)
            CellKind.SIGN_GAMMA -> cell.checker = bindSignCell(cell, BufferSign.GAMMA)
            CellKind.SIGN_DELTA -> cell.checker = bindSignCell(cell, BufferSign.DELTA)
            CellKind.ANGLE_DEGREE -> cell.checker = bindAngleCell(cell, AngleUnit.DEGREE)
            CellKind.ANGLE_RADIAN -> cell.checker = bindAngleCell(cell, AngleUnit.RADIAN)
            CellKind.ANGLE_GRADIAN -> cell.checker = bindAngleCell(cell, AngleUnit.GRADIAN)
            CellKind.FORMAT_NORMAL -> cell.checker = bindFormatCell(cell, Filter.NORMAL)
            CellKind.FORMAT_FIXED -> cell.checker = bindFormatCell(cell, Filter.FIXED)
            CellKind.FORMAT_SCIENTIFIC -> cell.checker = bindFormatCell(cell, Filter.SCIENTIFIC)
            CellKind.FORMAT_ENGINEERING -> cell.checker = bindFormatCell(cell, Filter.ENGINEERING)
            CellKind.FORMAT_FRACTION -> cell.checker = bindFormatCell(cell, Filter.FRACTION)
            else -> return
        }
    }

    fun bindSignCell(cell: HapticDisplayView, value: BufferSign): ActivatableItem {
        cells.add(cell)
        return ProductMatchChecker(this, value)
    }

    fun bindFormatCell(cell: HapticDisplayView, value: Filter): ActivatableItem {
        headerCells.add(cell)
        return InvalidationObserver(this, value)
    }

    fun bindAngleCell(cell: HapticDisplayView, value: AngleUnit?): ActivatableItem {
        cells.add(cell)
        return InvalidatingCheck(this, value)
    }

    /**
     * Spacers are KeyButtons with no key binding; they take up grid space but get no checker and
     * are added to neither list.
     */
    fun addSpacer(
        row: GridLayout,
        column: Int,
        segmentIndex: Int,
        aligned: Boolean,
        weight: Float,
        span: Int
    ) {
        val cell = KeyButton(context, screenMode!!).apply {
            setKeySelected(aligned)
            setScale(span)
            setBaseSize(column)
            setInnerSize(segmentIndex)
            setFontScale(weight)
        }
        row.addView(
            cell, GridLayout.LayoutParams(
                GridLayout.spec(segmentIndex, 1, GridLayout.TOP),
                GridLayout.spec(column, span)
            )
        )
    }

    /**
     * Left and right use minScale, top and bottom use maxScale, and the top also gets an extra
     * value scaled by minScale.
     */
    fun applyPadding() {
        val host = AppHost
        val theme = host.getTheme(screenMode)
        val minScale = host.getMinScale(screenMode)
        val maxScale = host.getMaxScale(screenMode)
        // Math.rint rounds halves to the even neighbour, so a theme value of 7 at scale 1.5 gives
        // 10.5, which becomes 10.
        val left = Math.rint((theme!!.getIntValueFor("", CalcState.DEFAULT) * minScale).toDouble()).toFloat()
        val top = Math.rint((theme.getIntValueFor("", CalcState.DEFAULT) * maxScale).toDouble()).toFloat()
        val right = Math.rint((theme.getIntValueFor("", CalcState.DEFAULT) * minScale).toDouble()).toFloat()
        val bottom = Math.rint((theme.getIntValueFor("", CalcState.DEFAULT) * maxScale).toDouble()).toFloat()
        setPadding(
            left.toInt(),
            (top + Math.rint((theme.getIntValueFor("", CalcState.DEFAULT) * minScale).toDouble()).toFloat()).toInt(),
            right.toInt(),
            bottom.toInt()
        )
    }

    /**
     * The insets depend on the session's calc mode as well as the sign, position, alignment and
     * emphasis, so the same cell can get different padding in another mode.
     */
    fun cellInsets(
        rowIndex: Int,
        segmentIndex: Int,
        leftAligned: Boolean,
        rightAligned: Boolean,
        mode: BufferSign,
        emphasized: Boolean
    ): RectF? {
        val theme = AppHost.getTheme(screenMode)
        val calcMode = (getSettingsOrDefault() as SessionController).getCalcMode()
        return theme!!.measureLayout(
            calcMode, mode, rowIndex, segmentIndex, leftAligned, rightAligned, emphasized
        )
    }

    /**
     * Gives the size of one group without building any views, and measureBounds uses it to predict
     * the grid that buildSection lays out.
     */
    fun measureCell(
        rowIndex: Int,
        segmentIndex: Int,
        weight: Int,
        span: Int,
        aligned: Boolean,
        hasLabel: Boolean,
        leftAligned: Boolean,
        rightAligned: Boolean,
        mode: BufferSign,
        emphasized: Boolean
    ): PointF {
        val theme = AppHost.getTheme(screenMode)
        // A title adds the y value of the theme point as its height; untitled groups add nothing.
        val labelHeight = if (hasLabel) theme!!.getPointValue(null, true)!!.y.toInt() else 0
        val cellWidth: Int
        val cellHeight: Int
        val cellGap: Int
        val spanGap: Int
        if (aligned) {
            cellWidth = theme!!.getIntValueFor("", CalcState.DEFAULT)
            cellHeight = theme.getIntValueFor("", CalcState.DEFAULT)
            cellGap = theme.getIntValueFor("", CalcState.DEFAULT)
            spanGap = theme.getIntValueFor("", CalcState.DEFAULT)
        } else {
            cellWidth = theme!!.getIntValueFor("", CalcState.DEFAULT)
            cellHeight = theme.getIntValueFor("", CalcState.DEFAULT)
            cellGap = theme.getIntValueFor("", CalcState.DEFAULT)
            spanGap = theme.getIntValueFor("", CalcState.DEFAULT)
        }
        val insets = cellInsets(rowIndex, segmentIndex, leftAligned, rightAligned, mode, emphasized)!!

        // Example: insets 4 on each side, theme values 30 and 10 and weight 2 give 4 + (30 + 10) *
        // 2 + 4 = 88 as the width.
        val width = insets.left + (cellWidth + cellHeight) * weight + insets.right
        // The height grows with span, not with weight; for example, span 3 with gaps 6 and 2 adds
        // 24 on top of the insets and the title height.
        val height = insets.top + labelHeight + span * (cellGap + spanGap) + insets.bottom
        return PointF(width, height)
    }

}
