/*
 * Builds a vertical keypad from two GridLayouts of HapticDisplayView cells, and rebuilds it each
 * time the view is attached to a window. buildLayout adds the grid built from buildSecondaryRows
 * first and the grid built from buildPrimaryRows second, then calls applyPadding. applyPadding
 * sets padding from theme values scaled by the screen mode's min and max scale. measureBounds
 * reports the size the keypad needs and, as a side effect, sets its scale and horizontal offset.
 * All of these assume that layout is a PrimaryFunctions.
 */
package android.core

import android.content.Context
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout

class DualGridLayout(context: Context) : BaseKeypadView(context) {

    /**
     * Despite its name, this grid takes its rows from buildSecondaryRows and adds its cells as
     * non-secondary.
     */
    private fun buildPrimaryGrid(): View {
        val functions = layout as PrimaryFunctions
        val rows = functions.buildSecondaryRows()
        val gridLayout = GridLayout(context)
        gridLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        gridLayout.isFocusableInTouchMode = false
        for (i in rows.indices) {
            val rowCells = rows[i]
            // step to the next cell by the column span of the current one
            var column = 0
            while (column < rowCells.size) {
                val cell = rowCells[column]
                val item = cell.source
                // The row list is indexed by grid column. For example, if a row's first cell has
                // repeatCount 2, it is placed at column 0 spanning two columns, and the loop
                // continues with rowCells[2], so rowCells[1] is never read.
                addCell(gridLayout, false, i, column, cell.repeatCount, item)
                column = column + cell.repeatCount
            }
        }
        return gridLayout
    }

    /**
     * Works like buildPrimaryGrid, except that the rows come from buildPrimaryRows and the cells
     * are marked secondary.
     */
    private fun buildSecondaryGrid(): View {
        val functions = layout as PrimaryFunctions
        val rows = functions.buildPrimaryRows()
        val gridLayout = GridLayout(context)
        gridLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        gridLayout.isFocusableInTouchMode = false
        for (i in rows.indices) {
            val rowCells = rows[i]
            // step to the next cell by the column span of the current one
            var column = 0
            while (column < rowCells.size) {
                val cell = rowCells[column]
                val item = cell.source
                addCell(gridLayout, true, i, column, cell.repeatCount, item)
                column = column + cell.repeatCount
            }
        }
        return gridLayout
    }

    /**
     * Horizontal padding is scaled by the min scale and vertical padding by the max scale, and
     * each value is rounded with Math.rint. Top padding adds a second scaled theme value. The
     * first child, which is the top grid, gets extra bottom padding, which separates it from the
     * second grid.
     */
    fun applyPadding() {
        val host = AppHost
        val minScale = host.instance.getMinScale(screenMode)
        val maxScale = host.instance.getMaxScale(screenMode)
        val theme = host.instance.getTheme(screenMode)!!
        val state = CalcState.E
        val left = Math.rint((theme.getIntValueFor("", state) * minScale).toDouble()).toFloat()
        val top = Math.rint((theme.getIntValueFor("", state) * maxScale).toDouble()).toFloat()
        val right = Math.rint((theme.getIntValueFor("", state) * minScale).toDouble()).toFloat()
        val bottom = Math.rint((theme.getIntValueFor("", state) * maxScale).toDouble()).toFloat()
        setPadding(
            left.toInt(),
            (top + Math.rint(
                (theme.getIntValueFor("", state) * host.instance.getMaxScale(screenMode)).toDouble()
            ).toFloat()).toInt(),
            right.toInt(),
            bottom.toInt()
        )
        val childBottom = Math.rint((theme.getIntValueFor("", state) * maxScale).toDouble()).toFloat()
        val childAt = getChildAt(0)
        childAt?.setPadding(
            0,
            0,
            0,
            childBottom.toInt()
        )
    }

    override fun measureBounds(): PointF {
        val pointF = PointF()
        val mode = screenMode!!
        val theme = AppHost.instance.getTheme(mode)
        val functions = layout as PrimaryFunctions
        val rows = functions.maxRows
        val state = CalcState.E
        val intValueFor = (theme!!.getIntValueFor("", state) +
                theme.getIntValueFor("", state)) * rows
        val gridColumns = functions.gridColumns * (theme.getIntValueFor(
            "",
            state
        ) + theme.getIntValueFor("", state))
        val tabs = functions.tabCount
        val tabCount = tabs * (theme.getIntValueFor(
            "",
            state
        ) + theme.getIntValueFor("", state))
        val pageSize = functions.pageSize * (theme.getIntValueFor(
            "",
            state
        ) + theme.getIntValueFor("", state))
        // If the width based on rows exceeds the width based on tabs, the difference is spread
        // across the tabs as scale and the offset is zero. Otherwise the shortfall is spread
        // across the rows as offset and the scale is zero. For example, intValueFor 300 and
        // tabCount 240 with 4 tabs give scale 15 and width 300.
        if (intValueFor > tabCount) {
            setScale(((intValueFor - tabCount).toFloat()) / tabs)
            setOffsetX(0.0f)
            pointF.x = intValueFor.toFloat()
        } else {
            setOffsetX(((tabCount - intValueFor).toFloat()) / rows)
            setScale(0.0f)
            pointF.x = tabCount.toFloat()
        }
        // Height is the gridColumns term plus the pageSize term. Theme-derived margins are then
        // added to both dimensions.
        pointF.y = (gridColumns + pageSize).toFloat()
        pointF.x += (theme.getIntValueFor("", state) +
                theme.getIntValueFor("", state)).toFloat()
        pointF.y += (theme.getIntValueFor("", state) +
                theme.getIntValueFor("", state)).toFloat()
        pointF.y += (theme.getIntValueFor("", state)).toFloat()
        return pointF
    }

    fun buildLayout() {
        orientation = LinearLayout.VERTICAL
        // Clearing first keeps repeated attaches from stacking duplicate grids.
        removeAllViews()
        addView(buildPrimaryGrid())
        addView(buildSecondaryGrid())
        applyPadding()
    }

    fun addCell(
        gridLayout: GridLayout,
        secondary: Boolean,
        row: Int,
        column: Int,
        repeatCount: Int,
        key: PrefKey?
    ) {
        // Falls back to RenderContext.MAIN when screenMode is null. A null key throws at the !! on
        // the next line.
        val hapticDisplayView = HapticDisplayView(context, screenMode ?: RenderContext.MAIN)
        hapticDisplayView.bindModel(key!!, null, false)
        hapticDisplayView.setSecondary(secondary)
        hapticDisplayView.setRepeatCount(repeatCount)
        hapticDisplayView.setColumn(column)
        hapticDisplayView.setRow(row)
        bindKeyView(key, null, hapticDisplayView, null)
        // The cell spans one row, aligned to the top, and repeatCount columns starting at column.
        gridLayout.addView(
            hapticDisplayView, GridLayout.LayoutParams(
                GridLayout.spec(row, 1, GridLayout.TOP),
                GridLayout.spec(column, repeatCount)
            )
        )
    }

    /**
     * Recomputes only the padding; the grids are not rebuilt.
     */
    override fun onLayoutChanged() {
        applyPadding()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        buildLayout()
    }
}
