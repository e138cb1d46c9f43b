/*
 * Builds the keypad view that matches the formula's getOptions value, then passes the formula to
 * that view as its layout source.
 */
package android.core

import android.content.Context

class ViewFactory2 {
	fun createView(context: Context?, formula: FormulaBase?): BaseKeypadView {
		val view: BaseKeypadView = when (formula!!.getOptions()) {
			AngleMode.DUAL_GRID -> DualGridLayout(context)
			AngleMode.TABLE -> TableView(context)
			AngleMode.TABLE_EDITOR -> TableEditor(context)
			AngleMode.ARROW -> ArrowView2(context)
		}
		view.setLayoutSource(formula)
		return view
	}
}
