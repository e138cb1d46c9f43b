/*
 * Shows the label of a PrefKey as text and hands drawing, sizing and touch to collaborators. The
 * theme for the view key draws the view and supplies its sizes, and every touch event goes to the
 * haptic display view. Whether a hidden key is drawn depends on the screen found by walking up the
 * view's parents.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent

import androidx.appcompat.widget.AppCompatTextView

class ExpressionTextView(
    context: Context?, @JvmField val touchDelegate: HapticDisplayView,
    @JvmField val viewKey: RenderContext
) : AppCompatTextView(context!!) {

    @JvmField
    var expressionText: String? = null

    @JvmField
    var expression: PrefKey? = null

    var listener: FormatSpec? = null

    /**
     * Selects the compact measurement keys in [onMeasure].
     */
    var compact = false

    /**
     * Whether the screen this view belongs to has the key of this view enabled.
     */
    val canDisplay: Boolean
        get() {
            val findRope = findScreen()!!
            return findRope.isEnabled(this.expressionType)
        }

    val displayState: BorderStyle
        get() = if (!canDisplay) {
            BorderStyle.INACTIVE
        } else {
            BorderStyle.ACTIVE
        }

    /**
     * Returns the settings of the nearest keypad parent, or the parser's instance.
     */
    fun findScreen(): ModeSelection? {
        // The first keypad parent with non-null settings wins; without one, the session instance
        // is returned, and that instance may itself be null.
        var parent: ViewParent? = getParent()
        while (parent != null) {
            if (parent is BaseKeypadView) {
                val current = parent.settings
                if (current != null) {
                    return current
                }
            }
            parent = parent.parent
        }
        return SessionController.instance
    }

    /**
     * Throws if no expression has been set.
     */
    val expressionType: Flag get() = expression!!.keyType

    val expressionFormat: BorderStyle2
        get() = expression!!.format

    fun setExpression(expression: PrefKey, expressionText: String?) {
        this.expression = expression
        this.expressionText = expressionText
        // Rebuilds the text from the key and text together, then requests a redraw.
        this.text = StringFormatter.resolveLabel(expression, expressionText, true, false, false)
        invalidate()
    }

    override fun onDraw(dsl: Canvas) {
        val theme = AppHost.instance.getTheme(this.viewKey)
        // A hidden key is drawn only while its screen enables its key type; a key that is not
        // hidden is always drawn.
        if (this.expression!!.isHidden() && !this.canDisplay)
            return
        theme!!.drawView(dsl, this)
    }

    override fun onMeasure(container: Int, controller: Int) {
        val c = AppHost.instance
        val r = c.getTheme(this.viewKey)!!
        val insets = r.getIntValue(if (compact) "" else "")
        val opacity = r.getIntValue("")
        val backgroundWidth = r.getIntValue(if (compact) "" else "")
        val layout = c.getMinScale(this.viewKey)
        // For example, insets 10, background 20 and offset 6 give 36; with a touch scale of 1.5
        // and a minimum scale of 2, the width is 108.
        val minWidth = insets + backgroundWidth + KeyButton.getOffset(this, compact)
        val width = (minWidth * this.touchDelegate.getScale() * layout).toInt()
        val theme = c.getMaxScale(this.viewKey)
        // The height takes only the theme value and the maximum scale, with no touch scaling.
        val height = (opacity * theme).toInt()
        this.setMeasuredDimension(
            View.MeasureSpec.makeMeasureSpec(width, 1073741824),
            View.MeasureSpec.makeMeasureSpec(height, 1073741824)
        )
    }

    override fun onTouchEvent(dsl: MotionEvent): Boolean {
        return this.touchDelegate.onTouchEvent(dsl)
    }

}
