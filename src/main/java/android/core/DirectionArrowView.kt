/*
 * Draws a filled triangle pointing left or right inside a side-style circle button, and on tap
 * asks its model to collect pages in that direction. After the collection it sets the enabled
 * state of both itself and its partner arrow from the model. setModel and setPartner must both be
 * called before the first tap, because onTap casts the model to PagedNodeBuilder and dereferences
 * the partner with !!.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

class DirectionArrowView(context: Context, private val pointsRight: Boolean) :
    CircleButtonView2(context, RenderContext.SIDE) {
    override fun hasFill(): Boolean {
        return false
    }

    /**
     * Held as BaseItem but only ever used as a PagedNodeBuilder, so a model of any other type
     * makes onTap throw ClassCastException.
     */
    private var model: BaseItem? = null
    private var partner: DirectionArrowView? = null
    private var label: String? = null

    fun setLabel(label: String?) {
        this.label = label
    }

    /**
     * Whichever arrow is tapped, the right-pointing one ends up enabled by allPagesPresent and the
     * other by allPagesBuilt, provided the partner points the opposite way; the states are read
     * only after collectPages has run.
     */
    override fun onTap() {
        val model: PagedNodeBuilder = model as PagedNodeBuilder
        model.collectPages(pointsRight)
        val transview = model.allPagesBuilt()
        val storage = model.allPagesPresent()
        if (pointsRight) {
            partner!!.isEnabled = transview
            isEnabled = storage
        } else {
            isEnabled = transview
            partner!!.isEnabled = storage
        }
    }

    fun setModel(model: BaseItem?) {
        this.model = model
    }

    fun setPartner(partner: DirectionArrowView?) {
        this.partner = partner
    }

    public override fun drawContent(canvas: Canvas) {
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        // The arrow box is 42% of the padded content and centred in it; e.g. 100px of content
        // gives a 42px box starting 29px in, with the tip at its vertical middle.
        val arrowWidth = contentWidth * 0.42f
        val arrowHeight = contentHeight * 0.42f
        val left = paddingLeft + (contentWidth - arrowWidth) / 2f
        val top = paddingTop + (contentHeight - arrowHeight) / 2f
        val path = Path()
        if (pointsRight) {
            path.moveTo(left + arrowWidth, top + arrowHeight / 2f)
            path.lineTo(left, top)
            path.lineTo(left, top + arrowHeight)
            path.lineTo(left + arrowWidth, top + arrowHeight / 2f)
        } else {
            path.moveTo(left, top + arrowHeight / 2f)
            path.lineTo(left + arrowWidth, top)
            path.lineTo(left + arrowWidth, top + arrowHeight)
            path.lineTo(left, top + arrowHeight / 2f)
        }
        val strokePaint = getStrokePaint()
        // Copies the stroke paint so that switching the copy to FILL leaves the paint returned by
        // getStrokePaint unchanged.
        val paint = Paint(strokePaint)
        paint.setStyle(Paint.Style.FILL)
        canvas.drawPath(path, paint)
    }
}
