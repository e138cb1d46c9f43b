package android.core

import android.content.Context
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

/**
 * The table of values of a function in the detail screen: x and f(x) for [ROWS] values of x from the start of
 * the range on. The reset button starts the table at 0 again.
 */
class FunctionTableView(context: Context?, private val roots: ExpressionRoots, private val enabled: Boolean) :
    LinearLayout(context), ChartListener {

    private val table = TableLayout(context)
    private var start = 0.0
    private var step = 1.0

    init {
        orientation = VERTICAL
        table.setColumnStretchable(0, true)
        table.setColumnStretchable(1, true)
        addView(table)
        fill()
    }

    /** Writes the rows of the table. */
    fun fill() {
        table.removeAllViews()
        val node = roots.baseNode
        for (i in 0 until ROWS) {
            val x = start + i * step
            val y = try {
                roots.evaluateAt(node, x)
            } catch (e: RuntimeException) {
                Double.NaN
            }
            val row = TableRow(context)
            row.addView(cell(format(x)))
            row.addView(cell(if (y.isNaN()) "-" else format(y)))
            table.addView(row)
        }
    }

    private fun cell(text: String): TextView {
        val view = TextView(context)
        view.text = text
        view.setTextAppearance(context, android.R.style.TextAppearance_Small)
        val pad = AppHost.dpToPx(5f).toInt()
        view.setPadding(pad, pad, pad, pad)
        return view
    }

    private fun format(value: Double): String =
        if (value.isInfinite()) value.toString()
        else java.math.BigDecimal(value).round(java.math.MathContext(10)).stripTrailingZeros().toPlainString()

    override fun setDefaultRange() {
        start = 0.0
        step = 1.0
        fill()
    }

    /** Halves or restores the step between the rows. */
    override fun toggleState() {
        step = if (step == 1.0) 0.5 else 1.0
        fill()
    }

    /** Moves the table one page on. */
    override fun toggleFlag() {
        start += ROWS * step
        fill()
    }

    companion object {
        const val ROWS = 10
    }
}
