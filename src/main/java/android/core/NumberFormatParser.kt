package android.core

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

/** Reads a number format pattern (such as "#,##0.00") written with [groupingSeparator] between digit groups. */
class NumberFormatParser(private val groupingSeparator: Char) {

    /** The format the [pattern] describes; a plain grouped format for an empty pattern. */
    fun parse(pattern: String?): DecimalFormat {
        val symbols = DecimalFormatSymbols()
        symbols.groupingSeparator = groupingSeparator
        symbols.decimalSeparator = if (groupingSeparator == ',') '.' else ','
        // DecimalFormat patterns always use ',' for grouping and '.' for the decimal point
        val standard = (pattern ?: "").map {
            when (it) {
                groupingSeparator -> ','
                symbols.decimalSeparator -> '.'
                else -> it
            }
        }.joinToString("")
        return DecimalFormat(if (standard.isEmpty()) "#,##0.##########" else standard, symbols)
    }
}
