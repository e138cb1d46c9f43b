/*
 * A header view that shows the result of an iteration source as formatted text and rebuilds it
 * when the source reports a change. It registers as a listener at construction. A value change
 * leads to recomputeText and a style change to refreshText, both run on the UI thread. formatText
 * turns a node into display markup according to the alignment mode. The cached layout item
 * supplies a minimum measured width. Text building and formatSpec updates run under the view's own
 * lock.
 */
package android.core

import android.app.Activity
import android.content.Context
import android.graphics.Paint

class ExpressionView(
	context: Context,
	colorKey: ColorKeys,
	private val source: IterationGuard?,
	private val mode: Alignment,
	private val style: EvalFlags,
	private val spaceCount: Int,
	private val width: Int
) : HeaderView(context, colorKey), StateListener {

	var layout: FormatSpec? = null

	companion object {}

	// ===== Init =====
	init {
		synchronized(this) {
			source?.addListener(this, true)

			// Initial text is built only when no format has been set yet, starting from the
			// placeholder for a null node.
			if (formatSpec == null) {
				val text = formatText(null)
				formatSpec = ContextMenuDialog2.textResolver.createMenuItem(text, false)
			}

			forceWrap = true
		}
	}

	// ===== Layout =====
	private fun ensureLayout() {
		if (layout == null) {
			val label = Messages.getMessage(StringDecoder.decode(""))
			layout = ContextMenuDialog2.textResolver.createMenuItem(
				label + "<expr:DEC,Number( )>",
				false
			)
		}
	}

	// ===== Refresh =====
	fun refreshText() {
		synchronized(this) {
			ensureLayout()
			formatSpec = layout
			requestLayout()
			invalidate()
		}
	}

	fun formatText(ep1: TreeNode?): String {
		if (ep1 == null) return "<expr:DEC,Number( )>"
		var ep2 = ep1
		// In derivative mode, anything that is not a derivative, or that equals one, shows the
		// placeholder.
		if (mode == Alignment.DERIVATIVE) {
			val j = ExpressionSimplifier2.CellRules
			if (!j.isDerivative(ep2) || j.isNumberOne(ep2))
				return "<expr:DEC,Number( )>"
		}
		if (mode == Alignment.RATIONAL) {
			if (!ExpressionSimplifier2.CellRules.isRationalNumber(ep2))
				return "<expr:DEC,Number( )>"
		}
		val j = ExpressionSimplifier2.CellRules
		if (mode == Alignment.RANGE) {
			if (j.isNumberOne(ep2))
				return "<expr:DEC,Number( )>"

			// In range mode, frozen nodes show the placeholder; otherwise the evaluator's range
			// form replaces the node, and a calculation failure leaves the node unchanged.
			if (ep2.isFrozen())
				return "<expr:DEC,Number( )>"
			try {
				val ep1 = source!!.getEvaluator()!!
				val rEp = ep1.toRange(ep2)
				if (rEp != null)
					ep2 = j.fromRange(rEp)
			}
			catch (db1: CalcException) {}
		}

		val theme = AppHost.getInstance()
		val i = theme.getThemeTextSize(android.R.attr.textAppearanceSmall)

		// measure spaces in default font
		val p = Paint()
		p.textSize = i.toFloat()
		val sw = p.measureText(" ")
		// Available width is three quarters of the view width minus room for spaceCount spaces at
		// the small text size; for example, width 400, a 5 px space and 4 spaces gives 280.
		val maxWidth = (width * 0.75 - sw * spaceCount).toInt()

		try {
			return TextEllipsizer.formatLabel(ep2, mode, style, maxWidth)
		} catch (db1: CalcException) {
			return "<expr:DEC,Number( )>"
		}

	}

	// ===== State =====
	override fun onStateChanged(pb1: ActionCallback) {
		val activity: Activity = AppHost.getInstance().getCurrentActivity()!!
		activity.runOnUiThread(Runnable() {
		if (pb1 == ActionCallback.VALUE_CHANGED)
			recomputeText()
		else if (pb1 == ActionCallback.STYLE_CHANGED)
			refreshText()
		})
	}

	// ===== Update =====
	fun recomputeText() {
		synchronized(this) {
			val orig = source
			val text = formatText(
				if (orig != null) ExpressionSimplifier2.CellRules.toNode(orig.result()) else null
			)
			formatSpec = ContextMenuDialog2.textResolver.createMenuItem(text, false)
			requestLayout()
			invalidate()
		}
	}

	// ===== Measure =====
	override fun onMeasure(widthSpec: Int, heightSpec: Int) {
		super.onMeasure(widthSpec, heightSpec)
		ensureLayout()
		layout!!.layout()

		val width = layout!!.maxLineWidth.toInt()
		// The view only widens to fit the layout item's widest line and never narrows below the
		// parent's measure.
		if (width > measuredWidth)
			setMeasuredDimension(width, measuredHeight)
	}

}
