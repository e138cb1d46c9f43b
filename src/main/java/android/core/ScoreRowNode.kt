/*
 * Lays out, hit-tests and draws a composite element made of three child stacks. The left and right
 * children, at 0.7 scale, form a lower row under a centred title, and the middle child sits to the
 * right of that block, optionally flanked by two labels. onLayout must run before hitTest and
 * drawContent, because both read totalWidth, labelWidth, titleLabel and the child positions it
 * sets. In drawContent, chained chooseLabel calls work out each child's formula and active state
 * from the one before.
 */
package android.core

import android.graphics.Canvas
import android.graphics.PointF
import kotlin.math.max

class ScoreRowNode(nameStrings: NameStrings) : PieceStack(nameStrings) {
	/**
	 * This is the width of the title-and-row block to the left of the middle child, and onLayout
	 * sets it.
	 */
	private var totalWidth: Float = 0f
	private var totalHeight: Float = 0f
	/**
	 * This holds primaryLabel's width, or 0 when needsParens was false; drawContent draws the side
	 * labels only when it is above 0.
	 */
	private var labelWidth: Float = 0f
	/**
	 * isContainerActive creates this renderer lazily, and drawContent draws it just after the
	 * right child.
	 */
	private var titleLabel: TextLayoutRenderer? = null
	private var primaryLabel: TextLayoutRenderer? = null
	private var secondaryLabel: TextLayoutRenderer? = null
	/**
	 * Like the two flags below, this requires a non-null container.
	 */
	private val hasPositiveValue: Boolean
		get() {
			return getContainer()!!.isRemovable
		}

	private val titleText: String
		get() {
			return StringFormatter.getMessage(Argument.decryptString(""))
		}

	/**
	 * This is true only for a removable container whose kind is the RIGHT_CHILD constant by
	 * reference; the next flag does the same for LEFT_CHILD.
	 */
	private val isSpecialRow: Boolean
		get() {
			return if (!getContainer()!!.isRemovable) false else getContainer()!!.kind === ErrorCode.RIGHT_CHILD
		}

	private val isOtherSpecialRow: Boolean
		get() {
			return if (!getContainer()!!.isRemovable) false else getContainer()!!.kind === ErrorCode.LEFT_CHILD
		}

	// Each child setter moves the parent link from the old child to the new one.
	var leftChild: PieceStack? = null
		set(childElementView) {
			field?.setParent(null)
			field = childElementView
			childElementView?.setParent(this)
		}

	var middleChild: PieceStack? = null
		set(childElementView) {
			field?.setParent(null)
			field = childElementView
			childElementView?.setParent(this)
		}

	var rightChild: PieceStack? = null
		set(childElementView) {
			field?.setParent(null)
			field = childElementView
			childElementView?.setParent(this)
		}

	override fun onLayout() {
		initPaint()
		// This creates or resizes titleLabel to 0.6 of the paint text size, and it must run before
		// titleLabel.measure further down.
		isContainerActive()
		val isWrapper = ExpressionParser2.getInstance()!!.needsParens(this.getContainer() as ContainerNode)

		// Each child is laid out before its size is read. The side children use 70% of this node's
		// scale.
		this.middleChild!!.setScale(this.getScale())
		this.middleChild!!.onLayout()
		this.leftChild!!.setScale(this.getScale() * 0.7f)
		this.leftChild!!.onLayout()
		this.rightChild!!.setScale(this.getScale() * 0.7f)
		this.rightChild!!.onLayout()

		totalWidth = 0f
		totalHeight = 0f

		var leftChildX: Float
		var rightChildWidth: Float
		var rightChildX: Float
		var leftChildWidth: Float
		var rightTextWidth: Float

		leftChildWidth = this.leftChild!!.getSize().x
		labelWidth = 0F
		// When no wrapper is needed, labelWidth stays 0, so the middle child gets no label gap and
		// drawContent skips the labels.
		if (isWrapper) {

			updateLabelText()
			this.primaryLabel!!.measure()
			this.secondaryLabel!!.measure()
			labelWidth = this.primaryLabel!!.getWidth()
		}

		rightChildWidth = this.rightChild!!.getSize().x
		this.titleLabel!!.measure()
		rightTextWidth = this.titleLabel!!.getWidth()
		// The left child starts after the right child and the title label. For example, a right
		// child 40 wide and a label 10 wide put the left child at x = 50.
		leftChildX = rightChildWidth + rightTextWidth
		val rowWidth = leftChildWidth + leftChildX

		val titleSeparatorMargin = measureScaledWidth(this.getPaint()!!, 0.1f)

		val title = this.titleText
		val titleWidth: Float = this.getPaint()!!.measureText(title)

		val titleRenderHeight: Float = (-this.getPaint()!!.ascent() + this.getPaint()!!.descent())
		// The negative value pulls the lower row up by 10% of the text line height.
		val restoreHeight: Float = -0.1f * titleRenderHeight

		this.totalWidth = max(rowWidth, titleWidth)
		this.totalHeight = this.leftChild!!.getSize().y + restoreHeight + titleRenderHeight + 0f

		// Center the lower row under the title when the title is wider
		if (rowWidth < this.totalWidth) {
			// For example, with totalWidth 100 and rowWidth 80, the row shifts right by 10, so the
			// right child goes to 10 and the left child to 60.
			rightChildX = (this.totalWidth - rowWidth) / 2
			leftChildX += rightChildX
		} else {
			rightChildX = 0F
		}

		val centerContentHeight = 0f + -this.getPaint()!!.ascent()
		val middleChildX = totalWidth + titleSeparatorMargin + labelWidth
		// The baseline is the larger of the text ascent and the middle child's baseline, and the
		// middle child is shifted down when the text is taller.
		if (centerContentHeight > this.middleChild!!.getBaseline()) {
			this.setBaseline(centerContentHeight)
			this.middleChild!!.setPosition(middleChildX, this.getBaseline() - this.middleChild!!.getBaseline())
			this.getSize().y = centerContentHeight
		} else {
			this.setBaseline(this.middleChild!!.getBaseline())
			this.middleChild!!.setPosition(middleChildX, 0F)
			this.getSize().y = this.middleChild!!.getBaseline()
		}

		// This adds whichever reaches lower beneath the baseline: the title block or the middle
		// child's descent.
		this.getSize().y += max(this.totalHeight - centerContentHeight, this.middleChild!!.getSize().y - this.middleChild!!.getBaseline())
		// labelWidth is counted twice, once through middleChildX before the middle child and once
		// after it, to leave room for primaryLabel and secondaryLabel.
		this.getSize().x = middleChildX + this.middleChild!!.getSize().x + labelWidth

		val titleY = this.getBaseline() + this.getPaint()!!.descent() + restoreHeight
		this.leftChild!!.setPosition(leftChildX, titleY)

		// The right child is aligned so that its baseline matches the left child's baseline.
		this.rightChild!!.setPosition(rightChildX, titleY + this.leftChild!!.getBaseline() - this.rightChild!!.getBaseline())

	}

	private fun isContainerActive() {
		val size = this.getPaint()!!.textSize * 0.6f
		if (titleLabel == null) {
			this.titleLabel = TextLayoutRenderer(this.getContext().getRenderContext()!!, "", size, "", null, 0)
		} else {
			this.titleLabel!!.setFontSize(size)
		}
	}

	/**
	 * Points outside the width, padded by cornerRadius, return null unless allowNegative is set.
	 * Within the block, the split between the side children falls midway between the right child's
	 * right edge and the left child's x; for example, a right child 0 to 40 and a left child at 50
	 * split at 45. Each child receives the point in its own coordinates.
	 */
	override fun hitTest(point: PointF, allowNegative: Boolean, checkContainer: Boolean): Cursor? {
		val host = AppHost.instance
		val cornerRadius: Float = host.dpToPx(AppRegistry.cornerRadius)


		if (!allowNegative) {
			if (point.x < -cornerRadius || point.x > this.getSize().x + cornerRadius) {
				return null
			}
		}


		var minLimit = Float.NEGATIVE_INFINITY
		var maxLimit: Float
		// Points at or below the row's top may reach cornerRadius past the block, while points
		// above it must lie beyond paddingRatio in px.
		if (point.y >= this.leftChild!!.getPosition().y) {
			maxLimit = totalWidth + host.dpToPx(AppRegistry.cornerRadius)
		} else {
			minLimit = host.dpToPx(AppRegistry.paddingRatio)
			maxLimit = totalWidth
		}

		if (point.x > minLimit && point.x <= maxLimit) {
			if (point.x < (this.leftChild!!.getPosition().x + this.rightChild!!.getPosition().x + this.rightChild!!.getSize().x) / 2) {
				return this.rightChild!!.hitTest(PointF(point.x - this.rightChild!!.getPosition().x, point.y - this.rightChild!!.getPosition().y), allowNegative, checkContainer)
			}
			return this.leftChild!!.hitTest(PointF(point.x - this.leftChild!!.getPosition().x, point.y - this.leftChild!!.getPosition().y), allowNegative, checkContainer)
		} else if (point.x > totalWidth && point.x < this.middleChild!!.getPosition().x + this.middleChild!!.getSize().x) {
			return this.middleChild!!.hitTest(PointF(point.x - this.middleChild!!.getPosition().x, point.y - this.middleChild!!.getPosition().y), allowNegative, checkContainer)
		}

		return super.hitTest(point, allowNegative, checkContainer)
	}

	override fun drawContent(canvas: Canvas, parentFormula: String?) {
		var childFormula = parentFormula
		val isRowActivePreference: Boolean = isActiveType(false)
		childFormula = this.chooseLabel(childFormula, false, false, this.isSelected())
		// The paint colour comes from this first formula, and the title drawn below keeps it even
		// though later formulas change.
		this.getPaint()!!.setColor(resolveColor(childFormula))


		var isActive = this.hasPositiveValue && isRowActivePreference
		childFormula = this.chooseLabel(childFormula, isActive, false, this.isSelected())

		val title = this.titleText
		val titleWidth: Float = this.getPaint()!!.measureText(title)
		// The title is centred in the block; for example, totalWidth 100 and a title 60 wide give
		// x = 20.
		val textTop: Float = this.totalWidth - titleWidth
		canvas.drawText(title, textTop / 2, this.getBaseline(), this.getPaint()!!)

		isActive = this.isSpecialRow && isRowActivePreference
		childFormula = this.chooseLabel(childFormula, isActive, false, this.isSelected())
		// rowFormula is the base for the left child, the middle child and the labels, so their
		// formulas do not build on each other.
		val rowFormula = childFormula

		this.drawChildAt(canvas, this.rightChild!!, rowFormula)
		// The title label is drawn right after the right child, placed vertically from the right
		// child's baseline and the label's ascent.
		this.titleLabel!!.draw(canvas, this.rightChild!!.getPosition().x + this.rightChild!!.getSize().x, (this.rightChild!!.getPosition().y + this.rightChild!!.getBaseline()) - this.titleLabel!!.getAscent())

		isActive = this.isOtherSpecialRow && isRowActivePreference
		childFormula = this.chooseLabel(rowFormula, isActive, false, this.isSelected())

		this.drawChildAt(canvas, this.leftChild!!, childFormula)

		// The middle child never receives an active flag.
		childFormula = this.chooseLabel(rowFormula, false, false, this.isSelected())

		this.drawChildAt(canvas, this.middleChild!!, childFormula)

		if (labelWidth > 0) {
			// The cursor-before flag is true when the middle child's container is joinable, or
			// when this container is active with its cursor at 1.
			val isCursorBefore = this.middleChild!!.getContainer()!!.isJoinable() || (this.getContainer()!!.isActive && this.getContainer()!!.getCursor() == 1)
			val isActiveSum = isActiveType(true)
			childFormula = chooseLabel(rowFormula, isActiveSum, isCursorBefore, this.isSelected())


			// The labels are rebuilt with the final formula before they are drawn. The primary
			// label goes left of the middle child and the secondary label right of it, each at y =
			// (childY + childHeight − labelHeight) / 2.
			this.updateLabelText(childFormula)
			this.primaryLabel!!.draw(canvas, this.middleChild!!.getPosition().x - this.labelWidth, (this.middleChild!!.getPosition().y + this.middleChild!!.getSize().y - this.primaryLabel!!.getHeight()) / 2)
			this.secondaryLabel!!.draw(canvas, this.middleChild!!.getPosition().x + this.middleChild!!.getSize().x, (this.middleChild!!.getPosition().y + this.middleChild!!.getSize().y - this.secondaryLabel!!.getHeight()) / 2)

		}
	}

	/**
	 * Both labels are bound to the middle child with the same text, and null becomes empty.
	 * onLayout calls this with the default value before measuring.
	 */
	private fun updateLabelText(s: String? = "") {
		primaryLabel = bindText(primaryLabel, "", this.middleChild, s ?: "")
		secondaryLabel = bindText(secondaryLabel, "", this.middleChild, s ?: "")
	}

	companion object
}
