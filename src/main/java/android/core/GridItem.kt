/*
 * Lays out and draws a bracketed matrix of FormulaNode cells, with an optional label after the
 * last column, and sends touches, hits and long presses on to individual cells. onLayout lays out
 * every cell and fills rowInfos and columnInfos with row baselines and heights and column offsets
 * and widths. drawContent, cellAtPoint and dispatchTouch read those lists with !!, so onLayout
 * must run before any of them. resize keeps cells rectangular, and cells that resize or setCell
 * removes are detached with setParent(null).
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import kotlin.math.max

class GridItem(settings: NameStrings?) : FormulaNode(settings!!) {

	companion object
	
	var labelWidth: Float = 0f
	var labelX: Float = 0f
	/**
	 * Stays null until the first onLayout, which replaces both lists with new ones on every pass.
	 */
	var columnInfos: MutableList<ColumnInfo>? = null
	var rowInfos: MutableList<RowInfo>? = null
	/**
	 * Stored row by row, so cells[row][col]. After resize, each row has columnCount entries, and
	 * new slots hold null until setCell fills them.
	 */
	val cells: MutableList<MutableList<FormulaNode?>> = ArrayList()
	@get:JvmName("getCachedLabelValue")
	var cachedLabel: TextLayoutRenderer? = null
	
	fun columnCount(): Int {
		return countColumnsFor(showLabel())
	}
	
	// Rows collect baseline offsets and heights first; then columns get their offsets and cells are right-aligned in them
	override fun onLayout() {
		initPaint()
		
		val smallGap = measureScaledWidth(getPaint()!!, 0.7f)
		val gap = smallGap * 2
		val columnSpacer = getPaint()!!.measureText("  ")
		val withLabel = showLabel()
		val rowCount = visibleRows()
		val columnCount = columnCount()
		val rowInfos = ArrayList<RowInfo>().also { this.rowInfos = it }
		val columnInfos = ArrayList<ColumnInfo>().also { this.columnInfos = it }
		var currentY = gap
		
		// Row worked example: cell A has baseline 10 and height 14 (descent 4), and cell B has
		// baseline 8 and height 20 (descent 12). After A, offset is 10 and span is 14. After B,
		// rowDescent is 4, offset stays 10, and span is max(14, 10 + 12) = 22.
		for (row in 0..<rowCount) {
			val rowInfo = RowInfo().apply { setStart(currentY) }
			for (col in 0..<columnCount) {
				// Only the first row creates the column entries; later rows widen the existing
				// ones to their widest cell.
				val columnInfo = if (col < columnInfos.size) {
					columnInfos[col]
				} else {
					ColumnInfo().apply { columnInfos.add(this) }
				}
				val cell = cellAt(row, col)!!
				cell.onLayout()
				val descent = cell.getSize().y - cell.getBaseline()
				columnInfo.setWidth(max(columnInfo.getWidth(), cell.getSize().x))
				val rowDescent = rowInfo.getSpan() - rowInfo.getOffset()
				rowInfo.setOffset(max(rowInfo.getOffset(), cell.getBaseline()))
				rowInfo.setSpan(max(rowInfo.getSpan(), rowInfo.getOffset() + max(descent, rowDescent)))
			}
			rowInfos.add(rowInfo)
			currentY += rowInfo.getSpan()
		}
		
		var currentX = 0f
		for (col in 0..<columnCount) {
			val columnInfo = columnInfos[col]
			// The minimum width includes the spacer after every column except the last one.
			columnInfo.setMinWidth(columnInfo.getWidth() + if (col < columnCount - 1) columnSpacer else 0f)
			if (col > 0) {
				val previous = columnInfos[col - 1]
				columnInfo.setOffset(previous.getOffset() + previous.getMinWidth())
			} else {
				// The first column starts after gap + smallGap, which leaves room for the left
				// bracket.
				columnInfo.setOffset(gap + smallGap)
			}
			for (row in 0..<rowCount) {
				val rowInfo = rowInfos[row]
				val cell = cellAt(row, col)!!
				// Cells are right-aligned in their column. With offset 5, column width 30 and cell
				// width 20, the cell's x is 15.
				cell.getPosition().x = columnInfo.getOffset() + columnInfo.getWidth() - cell.getSize().x
				// Each cell is placed so its baseline sits on the row's shared baseline.
				cell.getPosition().y = rowInfo.getStart() + rowInfo.getOffset() - cell.getBaseline()
			}
			// When the loop ends, this holds the right edge of the last column.
			currentX = columnInfo.getMinWidth() + columnInfo.getOffset()
		}
		
		if (withLabel && hasLabel()) {
			val label = getCachedLabel()
			label.measure()
			val resolvedLabelWidth = label.getWidth()
			labelX = currentX + columnSpacer
			labelWidth = label.getWidth()
			getSize().x = labelX + resolvedLabelWidth + gap + gap
		} else {
			// A labelX of -1 and a labelWidth of 0 make dispatchTouch's label range empty.
			labelX = -1f
			labelWidth = 0f
			getSize().x = currentX + smallGap + gap
		}
		
		val anchor = -getPaint()!!.ascent()
		val height = anchor + getPaint()!!.descent()
		getSize().y = currentY + gap
		// Centres one line of the paint's text (ascent plus descent) vertically in the item and
		// uses that line's baseline.
		setBaseline((getSize().y - height) / 2 + -getPaint()!!.ascent())
	}
	
	// Highlights the selected cell range when both selection ends lie inside this grid
	override fun drawSelection(canvas: Canvas) {
		// If either selection end sits on the container itself, the whole item is highlighted. If
		// the container is only the common parent of both ends, the rectangle spans from the start
		// cell's top-left to the end cell's bottom-right. Otherwise nothing is drawn.
		if (container != null) {
			val root = container!!.getRoot()
			val start = root.getCursor(CursorKind.SELECTION_START)
			if (start != null) {
				val end = root.getCursor(CursorKind.SELECTION_END)
				if (end != null) {
					if (start.getNode() == container || end.getNode() == container) {
						drawHighlight(canvas)
						return
					}
					if (NodeUtils.commonParent(start.getNode(), end.getNode()) == container) {
						val first = start.getNode().getView() as FormulaNode?
						if (first != null) {
							val last = end.getNode().getView() as FormulaNode?
							if (last != null) {
								val color = getThemeColor("")
								val paint = Paint()
								paint.style = Paint.Style.FILL
								paint.color = color
								canvas.drawRect(
									first.getPosition().x, first.getPosition().y,
									last.getPosition().x + last.getSize().x,
									last.getPosition().y + last.getSize().y, paint
								)
								return
							}
						}
					}
				}
			}
		}
	}
	
	override fun dispatchTouch(point: PointF, gesture: ModeSelection): Boolean {
		// A touch at or below the top of the last row that falls within the label's x range
		// selects through the gesture. Anything else goes to the superclass.
		val lastRow = rowInfos!![rowInfos!!.size - 1]
		if (point.y >= lastRow.getStart() && point.x >= labelX && point.x < labelX + labelWidth) {
			gesture.select()
			return true
		}
		return super.dispatchTouch(point, gesture)
	}
	
	fun visibleRows(): Int {
		return rowCount()
	}
	
	fun usesAlternateText(): Boolean {
		return false
	}
	
	fun countColumnsFor(labelShown: Boolean): Int {
		return if (cells.isEmpty()) {
			0
		} else {
			val columns = cells[0].size
			// An extended grid with its label hidden leaves out its last column, so 4 stored
			// columns give 3.
			if (container?.let { (it as Grid).isExtended() && !labelShown } == true) columns - 1 else columns
		}
	}
	
	override fun hitTest(point: PointF, first: Boolean, detached: Boolean): Cursor? {
		val margin = AppHost.getInstance().dpToPx(AppStrings.cornerRadius)
		// When this is not the first test, points more than one corner radius outside the item's
		// width miss it.
		if (!first && (point.x < -margin || point.x > getSize().x + margin)) {
			return null
		}
		var item = cellAtPoint(point)
		if (item != null) {
			val section = item.container!!
			// The hit is passed on to the cell left of this one
			if (!detached && section.isEditable()) {
				val grid = container as Grid
				// The hit goes to the grid's cell one column to the left, and its coordinates are
				// made relative to that cell.
				item = grid.getCellAt(grid.rowOf(section), grid.columnOf(section) - 1).view as FormulaNode
			}
			return item.hitTest(
				PointF(
					point.x - item.getPosition().x,
					point.y - item.getPosition().y
				), first, detached
			)
		}
		val edgeMargin = AppHost.getInstance().dpToPx(AppStrings.cornerRadius)
		// A point on no cell snaps to the container's first position in the left half and to its
		// last position in the right half.
		if (point.x < getSize().x / 2) {
			if (first || point.x >= -edgeMargin) {
				return container!!.findFirstPosition()
			}
		} else if (first || point.x < getSize().x + edgeMargin) {
			return container!!.findLastPosition()
		}
		return null
	}
	
	fun cellAt(row: Int, col: Int): FormulaNode? {
		return cells[row][col]
	}
	
	fun cellAtPoint(point: PointF): FormulaNode? {
		val columnSpacer = getPaint()!!.measureText("  ")
		val pad = measureScaledWidth(getPaint()!!, 0.7f)
		val rows = rowInfos!!
		// The row defaults to the last one, so points below every row still map to the bottom row.
		var row = rows.size - 1
		for (i in rows.indices) {
			val rowInfo = rows[i]
			if (point.y <= rowInfo.getStart() + rowInfo.getSpan()) {
				row = i
				break
			}
		}
		val columns = columnInfos!!
		var col = -1
		// Points left of the first column, minus the pad, match no column, and the method returns
		// null.
		if (point.x >= columns[0].getOffset() - pad) {
			// Inner columns end halfway into the spacer, the last one at the closing bracket
			for (i in columns.indices) {
				val columnInfo = columns[i]
				val right = if (i < columns.size - 1) {
					columnInfo.getOffset() + columnInfo.getWidth() + columnSpacer / 2
				} else {
					getSize().x - 2 * pad
				}
				if (point.x <= right) {
					col = i
					break
				}
			}
		}
		return if (col != -1) cellAt(row, col) else null
	}
	
	fun getCachedLabel(): TextLayoutRenderer {
		// The label is drawn at 82% of the paint's text size. It is built once, and later calls
		// only update its font size.
		val size = getPaint()!!.textSize * 0.82f
		var textLayout = cachedLabel
		if (textLayout == null) {
			val renderContext = getOwner().getRenderContext()!!
			textLayout = TextLayoutRenderer(renderContext, "", size, "", null, 0)
			cachedLabel = textLayout
			textLayout.setClipped(true)
		} else {
			textLayout.setFontSize(size)
		}
		return cachedLabel!!
	}
	
	fun resize(rowCount: Int, columnCount: Int) {
		if (cells.size < rowCount) {
			for (i in cells.size..<rowCount) {
				cells.add(ArrayList())
			}
		} else if (cells.size > rowCount) {
			for (i in cells.size - 1 downTo rowCount) {
				// Always removes the row at index rowCount, so the following rows shift into it.
				// The loop runs size - rowCount times and detaches every cell of each removed row.
				val row = cells[rowCount]
				for (element in row) {
					element!!.setParent(null)
				}
				cells.removeAt(rowCount)
			}
		}
		for (i in cells.indices) {
			val row = cells[i]
			if (row.size < columnCount) {
				for (col in row.size..<columnCount) {
					row.add(col, null)
				}
			} else if (row.size > columnCount) {
				for (col in row.size - 1 downTo columnCount) {
					// The same pattern trims extra columns from the end of each row.
					val cell = row[columnCount]!!
					cell.setParent(null)
					row.removeAt(columnCount)
				}
			}
		}
	}
	
	/**
	 * A long press on a cell is sent to the cell directly below it, at that cell's top edge with
	 * the same relative x. Presses on no cell or in the last row go to the superclass.
	 */
	override fun onLongPress(point: PointF, gesture: ModeSelection): Boolean {
		val cell = cellAtPoint(point)
		if (cell == null) return super.onLongPress(point, gesture)
		val section = cell.container!!
		val grid: Grid = container as Grid
		val row = grid.rowOf(section)
		val column = grid.columnOf(section)
		if (row == rowCount() - 1) return super.onLongPress(point, gesture)
		val below = cellAt(row + 1, column)!!
		below.handleTap(PointF(point.x - below.getPosition().x, 0f))
		return true
	}
	
	fun rowCount(): Int {
		return cells.size
	}
	
	/**
	 * Detaches any cell already in the slot before attaching the new one to this item.
	 */
	fun setCell(row: Int, col: Int, cell: FormulaNode) {
		val old = cellAt(row, col)
		old?.setParent(null)
		cells[row][col] = cell
		cell.setParent(this)
	}
	
	/**
	 * Draws three lines: a top serif, the vertical bar and a bottom serif. The serifs point inward
	 * and are width - 2 * margin long (0.8 units against 2.2 and 0.7), negated for the right
	 * bracket.
	 */
	fun drawBrackets(canvas: Canvas, paint: Paint, rightSide: Boolean) {
		val width = measureScaledWidth(paint, 2.2f)
		val leftMargin = measureScaledWidth(paint, 0.7f)
		val rightMargin = (width - leftMargin * 2) * (if (rightSide) -1 else 1)
		val startX = if (rightSide) getSize().x - leftMargin else leftMargin
		canvas.drawLine(startX, leftMargin, startX + rightMargin, leftMargin, paint)
		canvas.drawLine(startX, leftMargin, startX, getSize().y - leftMargin, paint)
		canvas.drawLine(
			startX, getSize().y - leftMargin, startX + rightMargin,
			getSize().y - leftMargin, paint
		)
	}
	
	override fun drawContent(canvas: Canvas, chars: String?) {
		initPaint()
		val color = chooseLabel(chars, isActiveType(true), false, isSelected())
		val rowCount = visibleRows()
		val columnCount = columnCount()
		val withLabel = showLabel()

		for (row in 0..<rowCount) {
			val rowInfo = rowInfos!![row]
			for (col in 0..<columnCount) {
				val cell: FormulaNode = cellAt(row, col)!!
				canvas.save()
				canvas.translate(cell.getPosition().x, cell.getPosition().y)
				// usesAlternateText returns false here, so cells always get chars rather than the
				// chosen color.
				drawChild(canvas, cell, if (usesAlternateText()) color else chars)
				canvas.restore()
				if (col < columnCount - 1) {
					val anchorX = cell.getPosition().x + cell.getSize().x
					val anchorY = rowInfo.getStart() + rowInfo.getOffset()
					// The two-space spacer text is drawn after every cell except the last one in
					// its row, on the row's baseline.
					canvas.drawText("  ", anchorX, anchorY, getPaint()!!)
				}
			}
		}
		
		if (withLabel && hasLabel()) {
			val lastRow = rowInfos!![rowInfos!!.size - 1]
			val label = getCachedLabel()
			// Centres the label vertically within the last row.
			val offsetY = lastRow.getStart() + (lastRow.getSpan() - label.getHeight()) / 2
			label.draw(canvas, labelX, offsetY)
		}

		val paint = tintPaint(getPaint()!!, color)
		paint.strokeWidth = measureScaledWidth(paint, 0.3f)
		drawBrackets(canvas, paint, false)
		drawBrackets(canvas, paint, true)
	}
	
	/**
	 * The mirror of onLongPress: a hit on a cell is sent to the cell above it, at that cell's
	 * bottom edge (height - 1). Hits in row 0 or on no cell go to the superclass.
	 */
	override fun handleHit(point: PointF, gesture: ModeSelection): Boolean {
		val child = cellAtPoint(point)
		if (child == null) {
			return super.handleHit(point, gesture)
		}
		val section = child.container!!
		val grid: Grid = container as Grid
		val row = grid.rowOf(section)
		val col = grid.columnOf(section)
		if (row == 0)
			return super.handleHit(point, gesture)
		val above = cellAt(row - 1, col)!!
		above.handleTap(PointF(point.x - above.getPosition().x, above.getSize().y - 1))
		return true
	}
	
	/**
	 * A grid that is not extended never shows the label. Otherwise an explicit SHOW_LABEL
	 * attribute decides, and when it is absent the label shows only while the container is active
	 * or marked.
	 */
	fun showLabel(): Boolean {
		if (!(container as Grid).isExtended()) {
			return false
		}
		val option = NodeAttributes.getBoolean(container!!, NodeAttribute.SHOW_LABEL)
		if (option != null) {
			return option
		}
		return container!!.isActive() || container!!.isMarked()
	}
	
	fun hasLabel(): Boolean {
		val grid: Grid = container as Grid
		return !NodeUtils.hasPrecedingDivider(grid) || grid.rowCount() < 2 || grid.columnCount(false) <= 2
	}
}
