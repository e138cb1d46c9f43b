/*
 * Builds a default ButtonState from message lookups: enabled, hidden, not editable, and holding a
 * preset primary keypad config.
 */
package android.core

class DefaultConfigFactory {

    fun createDefaultConfig(): ButtonState {
        val value = DefaultButtonState()
        value.setTitle(Messages.getMessage(TickerThread.decodeString("")))
        value.setNote(Messages.getMessage(OperatorStrings.decodeString("")))
        value.setEnabled(true)
        value.setVisible(false)
        value.setEditable(false)

        // The !! throws if a new DefaultButtonState has no primary config.
        val primary = value.getPrimary()!!
        primary.setLandscape(false)
        value.getPrimary()!!.setShowAll(false)
        value.getPrimary()!!.setCompactEnabled(true)
        // The full grid is 5 columns by 4 rows, and the compact grid is 3 columns by 5 rows.
        value.getPrimary()!!.setColumnCount(5)
        value.getPrimary()!!.setRowCount(4)
        value.getPrimary()!!.setCompactColumns(3)
        value.getPrimary()!!.setCompactRows(5)

        // Main and compact rows come from KeypadLayout2, and both portrait layouts start as empty
        // lists.
        val source = KeypadLayout2()
        value.getPrimary()!!.setMainLayout(source.buildPrimaryRows())
        value.getPrimary()!!.setPortraitLayout(ArrayList())
        value.getPrimary()!!.setCompactLayout(source.buildSecondaryRows())
        value.getPrimary()!!.setCompactPortraitLayout(ArrayList())

        return value
    }
}
