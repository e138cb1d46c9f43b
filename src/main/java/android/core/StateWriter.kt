/*
 * Writes a DecimalNumber built from copyNumber into codeDisplay, and PLAIN mode sets only the
 * text. Other modes set label visibility from showNotation. They show the notation's name inline
 * only in NOTATION mode, when that notation is non-null and a different object from number.
 */
package android.core

class StateWriter {

    fun writeState(copyNotationMode: FormatMode, copyNumber: DecimalNumber, codeDisplay: TextBlock, number: NumberBase?, showNotation: Boolean) {
        val numberCopy = DecimalNumber(copyNumber)

        if (copyNotationMode === FormatMode.PLAIN) {
            codeDisplay.setText(numberCopy)
        } else {

            codeDisplay.setLabelVisible(showNotation)
            codeDisplay.setText(numberCopy)

            if (numberCopy.notation != null && numberCopy.notation !== number && copyNotationMode === FormatMode.NOTATION) {
                val notationName = numberCopy.notation!!.name
                codeDisplay.setLabel("" + notationName)
                codeDisplay.setInlineMode(true)
            } else {
                codeDisplay.setLabel(null)
                codeDisplay.setInlineMode(false)
            }
        }
    }
}
