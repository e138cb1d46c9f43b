/*
 * Draws one selection handle as a view: a bar of length offset hanging from the top, with a knob
 * below it, using shared state and sizes from Sessions. Measuring sizes the view to the knob
 * diameter plus the bar and attaches the matching left or right popup. Drawing happens only while
 * the anchor view is visible and, when an anchor rectangle exists, while the handle's x lies
 * within it. Center mode draws a centered bar and a diamond. Otherwise the bar hugs one edge and
 * the knob has a square corner toward it.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import kotlin.math.sqrt

internal class SelectionHandleView(
    context: Context,
    private val config: RenderContext,
    var offset: Float,
    private val pointsLeft: Boolean
) : View(context) {
    /**
     * Fill paint coloured from the theme for config. It is set up once in init and reused by every
     * draw.
     */
    private val paint = Paint()

    init {
        paint.style = Paint.Style.FILL
        val theme = UiHelper.instance.getTheme(config)!!
        val color = theme.getIntegerValue("")!!
        paint.color = color
        paint.isAntiAlias = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A handle radius of 10 and an offset of 30 give a 20 by 50 view, each value truncated to
        // Int.
        val width = (Sessions.getHandleRadius()!! * 2.0f).toInt()
        val height = (offset + Sessions.getHandleRadius()!! * 2.0f).toInt()
        setMeasuredDimension(width, height)
        val popup = if (pointsLeft) Sessions.getLeftPopup() else Sessions.getRightPopup()
        val selectionState = Sessions
        Sessions.attachPopup(selectionState, popup!!)
    }

    override fun onDraw(canvas: Canvas) {
        val selectionState = Sessions
        val isCenterMode = selectionState.isCenterMode
        // The bar's x is the view's center in center mode, the left edge for a left-pointing
        // handle and the right edge otherwise.
        var x =
            if (isCenterMode) width / 2.0f else if (pointsLeft) 0.0f else width.toFloat()
        val localVisibleRect = Rect()
        // Draw only while the handle lies within the visible part of the anchor
        if (selectionState.anchorView!!.getLocalVisibleRect(localVisibleRect) &&
            (selectionState.anchorRect == null || run {
                // This save is balanced by the restore at the end of onDraw, which runs only when
                // anchorRect is non-null, the only case that enters this block.
                canvas.save()
                val uiHelper = UiHelper.instance
                // The clip runs vertically from the anchor's visible top to the parent container's
                // visible bottom, both converted into this view's coordinates. There is no lower
                // limit when no container is found.
                val absolutePosition = uiHelper.getRelativePosition(
                    selectionState.anchorView,
                    this,
                    0,
                    localVisibleRect.top
                ).y
                val parentContainer =
                    uiHelper.findParentContainer(selectionState.anchorView!!)
                val visibleBottom = if (parentContainer != null) {
                    val parentVisibleRect = Rect()
                    parentContainer.getLocalVisibleRect(parentVisibleRect)
                    uiHelper.getRelativePosition(
                        parentContainer,
                        this,
                        0,
                        parentVisibleRect.bottom
                    ).y
                } else {
                    Int.MAX_VALUE
                }
                canvas.clipRect(
                    Rect(
                        Int.MIN_VALUE,
                        absolutePosition,
                        Int.MAX_VALUE,
                        visibleBottom
                    )
                )
                val strokeWidth = uiHelper.dpToPx(UiDefaults.strokeWidth)
                val anchorRect = selectionState.anchorRect!!
                // The anchor rectangle is widened by the stroke width on the side the handle
                // points to, and the handle is drawn only if x falls between the converted edges.
                val anchorLeft =
                    uiHelper.getRelativePosition(
                        selectionState.anchorView!!,
                        this,
                        (anchorRect.left - if (pointsLeft) strokeWidth else 0.0f).toInt(),
                        selectionState.anchorRect!!.top.toInt()
                    ).x
                val anchorRight = uiHelper.getRelativePosition(
                    selectionState.anchorView!!,
                    this,
                    (selectionState.anchorRect!!.right + if (pointsLeft) 0.0f else strokeWidth).toInt(),
                    selectionState.anchorRect!!.bottom.toInt()
                ).x
                !(x < anchorLeft || x > anchorRight)
            })
        ) {
            if (selectionState.isCenterMode) {
                // The bar is getBarWidth wide and runs from the top down to offset, centered on x
                // in center mode or lying just inside the view on the handle's edge.
                canvas.drawRect(
                    x - Sessions.getBarWidth()!! / 2.0f,
                    0.0f,
                    x + Sessions.getBarWidth()!! / 2.0f,
                    offset,
                    paint
                )
            } else {
                if (pointsLeft) {
                    canvas.drawRect(x, 0.0f, x + Sessions.getBarWidth()!!, offset, paint)
                } else {
                    canvas.drawRect(x - Sessions.getBarWidth()!!, 0.0f, x, offset, paint)
                }
            }
            val y = offset + Sessions.getHandleRadius()!!
            if (selectionState.isCenterMode) {
                // A square of side r, rotated -45 degrees about its center, forms a diamond with
                // diagonal r times the square root of 2. For r 10 the diagonal is about 14.1, and
                // the center sits about 2.9 below offset.
                val diamondSize =
                    Sessions.getHandleRadius()!! * sqrt(2.0f)
                val diamondCenter = y - diamondSize / 2.0f
                canvas.save()
                canvas.rotate(-45.0f, x, diamondCenter)
                canvas.drawRect(
                    x - Sessions.getHandleRadius()!! / 2.0f,
                    diamondCenter - Sessions.getHandleRadius()!! / 2.0f,
                    x + Sessions.getHandleRadius()!! / 2.0f,
                    diamondCenter + Sessions.getHandleRadius()!! / 2.0f,
                    paint
                )
                canvas.restore()
            } else {
                // A square of side r fills the corner next to the bar. The circle drawn afterwards
                // covers the rest, leaving a single sharp corner at the bar's base.
                if (pointsLeft) {
                    canvas.drawRect(
                        x,
                        offset,
                        x + Sessions.getHandleRadius()!!,
                        offset + Sessions.getHandleRadius()!!,
                        paint
                    )
                } else {
                    canvas.drawRect(
                        x - Sessions.getHandleRadius()!!,
                        offset,
                        x,
                        offset + Sessions.getHandleRadius()!!,
                        paint
                    )
                }
                // Moving x inward by r puts the circle's center r from the edge, so a 2r-wide view
                // holds it exactly. For a left handle at x 0 with r 10, the circle spans 0 to 20.
                x += if (pointsLeft) {
                    Sessions.getHandleRadius()!!
                } else {
                    -Sessions.getHandleRadius()!!
                }
            }
            canvas.drawCircle(x, y, Sessions.getHandleRadius()!!, paint)
            // Pairs with the save made inside the visibility check.
            if (selectionState.anchorRect != null) {
                canvas.restore()
            }
        }
    }
}
