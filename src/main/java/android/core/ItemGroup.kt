/*
 * Lays out FormulaNode children in one of two ways: in a row aligned on a shared baseline with a
 * separator width between neighbours, or in a column with a fixed dp gap. onLayout must run before
 * hit testing or drawing, because findRowAt, hitTest and drawContent read the positions and sizes
 * it sets. hitTest sends a point to the child whose band contains it and recurses with coordinates
 * relative to that child. In vertical mode, handleHit and onLongPress move to the row above or
 * below by tapping a clamped point on that row. addChild and setChild set the parent link of each
 * child they add.
 */
package android.core

import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF

class ItemGroup(document: NameStrings) : FormulaNode(document) {
    
    /**
     * Slots can hold null, but layout, drawing and hit testing dereference them with !!, so every
     * slot must hold a node by then.
     */
    private val children = ArrayList<FormulaNode?>()
    private var horizontal = false

    fun getChildCount(): Int {
        return children.size
    }

    override fun onLayout() {
        // Size and baseline are reset on each pass so that values from the previous layout do not
        // carry over. An empty group stays zero-sized.
        getSize().x = 0f
        getSize().y = 0f
        setBaseline(0f)
        
        if (children.size == 0) {
            return
        }

        if (horizontal) {
            initPaint()
            val paint = getPaint()!!
            val separatorWidth = paint.measureText("")
            
            // The first pass lays out each child at the group's scale and finds the largest
            // baseline. The second pass can then place the children so that all their baselines
            // line up.
            for (child in children) {
                child!!.setScale(getScale())
                child.onLayout()
                setBaseline(Math.max(getBaseline(), child.getBaseline()))
            }
            setBaseline(Math.max(getBaseline(), getAscent()))
            
            val childCount = children.size
            for (i in 0 until childCount) {
                val child = children[i]!!
                // Each child's top is the group baseline minus the child's own baseline. For
                // example, a group baseline of 20 and a child baseline of 12 give y 8.
                child.setPosition(getSize().x, getBaseline() - child.getBaseline())
                getSize().x += child.getSize().x
                getSize().y = Math.max(getSize().y, child.getPosition().y + child.getSize().y)
                if (i < childCount - 1) {
                    getSize().x += separatorWidth
                }
            }
            
            getSize().y = Math.max(getSize().y, getBaseline() + getDescent())
        } else {
            // A 5 dp gap, added only before the second and later children.
            val spacing = AppHost.instance.dpToPx(5f)
            var totalHeight = 0f
            var maxWidth = 0f
            var first = true
            
            for (child in children) {
                child!!.setScale(getScale())
                child.onLayout()
                if (!first) {
                    totalHeight += spacing
                }
                child.setPosition(0f, totalHeight)
                totalHeight += child.getSize().y
                maxWidth = Math.max(maxWidth, child.getSize().x)
                first = false
            }
            
            getSize().x = maxWidth
            getSize().y = totalHeight
            
            // The last child sets the group's baseline, so a column lines up with surrounding
            // content on its bottom row.
            val lastChild = children[children.size - 1]!!
            setBaseline(lastChild.getPosition().y + lastChild.getBaseline())
        }
    }

    /**
     * Detaches the old child before attaching the new one. The index must already exist in the
     * list.
     */
    fun setChild(index: Int, child: FormulaNode?) {
        val oldChild = children[index]
        if (oldChild != null) {
            oldChild.setParent(null)
        }
        children[index] = child
        if (child != null) {
            child.setParent(this)
        }
    }

    override fun drawIfVisible(canvas: Canvas) {
        val container = getContainer()
        if (container == null) {
            return
        }
        val markIndices = container.findMarkedStartAndEnd()
        var startIndex = markIndices.first
        var endIndex = markIndices.second
        if (startIndex == -1 && endIndex == -1) {
            return
        }
        // The end index is made exclusive, so marks 1 and 3 paint the backgrounds of children 1, 2
        // and 3. Equal marks paint nothing.
        if (startIndex != endIndex) {
            endIndex++
            for (i in startIndex until endIndex) {
                val child = children[i]!!
                child.drawBackground(
                    canvas,
                    RectF(
                        child.getPosition().x,
                        child.getPosition().y,
                        child.getPosition().x + child.getSize().x,
                        child.getPosition().y + child.getSize().y
                    )
                )
            }
        }
    }

    fun setHorizontal(horizontal: Boolean) {
        this.horizontal = horizontal
    }

    /**
     * Uses the first two children to measure the gap, so at least two are required. Each row's
     * band extends half that gap past its edges; the first row has no upper limit and the last row
     * no lower limit. The result is -1 if y falls in no band. For example, rows at y 0 and 30 with
     * a first row of height 20 give halfGap 5, so y 24 maps to row 0.
     */
    fun findRowAt(y: Float): Int {
        val numRows = children.size
        val distance = children[1]!!.getPosition().y - children[0]!!.getPosition().y
        val halfGap = (distance - children[0]!!.getSize().y) / 2
        var closestIndex = -1
        var index = 0

        for (element in children) {
            val isInBounds = index == 0 || y >= element!!.getPosition().y - halfGap
            if (isInBounds) {
                if (index == numRows - 1 || y <= element!!.getPosition().y + element.getSize().y + halfGap) {
                    closestIndex = index
                    break
                }
            }
            index++
        }
        return closestIndex
    }

    override fun hitTest(point: PointF, ignoreBounds: Boolean, deep: Boolean): Cursor? {
        val numChildren = children.size
        if (numChildren == 0) {
            return null
        }
        if (numChildren == 1) {
            return children[0]!!.hitTest(point, ignoreBounds, deep)
        }

        // Unless ignoreBounds is set, points beyond the group's width plus a corner-radius margin
        // are rejected.
        val margin = AppHost.instance.dpToPx(AppStrings.current.getCornerRadius()).toFloat()
        if (!ignoreBounds && (point.x < -margin || point.x > getSize().x + margin)) {
            return null
        }

        var hitChild: FormulaNode? = null

        if (horizontal) {
            // Applies the same half-gap banding as findRowAt, along x.
            val distance = children[1]!!.getPosition().x - children[0]!!.getPosition().x
            val halfGap = (distance - children[0]!!.getSize().x) / 2
            var index = 0
            for (child in children) {
                val isInBounds = index == 0 || point.x >= child!!.getPosition().x - halfGap
                if (isInBounds) {
                    if (index == numChildren - 1 || point.x <= child!!.getPosition().x + child.getSize().x + halfGap) {
                        hitChild = child
                        break
                    }
                }
                index++
            }
        } else {
            val rowIndex = findRowAt(point.y)
            if (rowIndex != -1) {
                hitChild = children[rowIndex]
            }
        }

        if (hitChild != null) {
            // The point is translated into the child's coordinate space before recursing.
            val adjustedPoint = PointF(
                point.x - hitChild.getPosition().x,
                point.y - hitChild.getPosition().y
            )
            return hitChild.hitTest(adjustedPoint, ignoreBounds, deep)
        }
        return null
    }

    fun isHiddenAt(index: Int): FormulaNode? {
        return children[index]
    }

    fun removeChild(index: Int) {
        children.removeAt(index)
    }

    fun addChild(index: Int, child: FormulaNode?) {
        children.add(index, child)
        if (child != null) {
            child.setParent(this)
        }
    }

    /**
     * Each child is drawn translated to its own position, between save and restore. In horizontal
     * mode a separator is drawn after every child except the last.
     */
    override fun drawContent(canvas: Canvas, tag: String?) {
        val isHighlighted = isActiveType(true)
        val labelTag = chooseLabel(tag, isHighlighted, false, isSelected())
        val numChildren = children.size

        for (index in 0 until numChildren) {
            val child = children[index]
            canvas.save()
            val position = child!!.getPosition()
            canvas.translate(position.x, position.y)
            drawChild(canvas, child, labelTag)
            canvas.restore()

            if (horizontal && index < numChildren - 1) {
                drawTextLine(canvas, position.x + child.getSize().x, "", labelTag)
            }
        }
    }

    override fun handleHit(point: PointF, selection: ModeSelection): Boolean {
        if (horizontal) {
            return false
        }

        // Row 0 has no row above it, so the hit is declined. The tap lands on the top of the row
        // above, with x clamped between inset+1 and width-inset-1; for example, width 100 and
        // inset 8 give the range 9 to 91.
        val rowIndex = findRowAt(point.y)
        if (rowIndex == -1 || rowIndex == 0) {
            return false
        }

        val targetChild = children[rowIndex - 1]
        val inset = AppHost.instance.dpToPx(AppStrings.current.getPaddingRatio()).toFloat()
        val currentIndex = getSize().x - inset - 1f
        val adjustedX = Math.max(inset + 1f, Math.min(point.x, currentIndex))
        val targetPoint = PointF(adjustedX, targetChild!!.getPosition().y)
        handleTap(targetPoint)
        return true
    }

    override fun onLongPress(point: PointF, selection: ModeSelection): Boolean {
        if (horizontal) {
            return false
        }

        // Mirrors handleHit, moving to the row below. The last row has no row below it, so it is
        // declined.
        val rowIndex = findRowAt(point.y)
        if (rowIndex == -1 || rowIndex == children.size - 1) {
            return false
        }

        val targetChild = children[rowIndex + 1]
        val inset = AppHost.instance.dpToPx(AppStrings.current.getPaddingRatio()).toFloat()
        val currentIndex = getSize().x - inset - 1f
        val adjustedX = Math.max(inset + 1f, Math.min(point.x, currentIndex))
        val targetPoint = PointF(adjustedX, targetChild!!.getPosition().y)
        handleTap(targetPoint)
        return true
    }

    companion object
}
