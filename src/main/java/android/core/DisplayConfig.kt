package android.core

/** Display settings of a preview editor, and the keypad settings of the current layout. */
class DisplayConfig {
    private var numberFormat: Any? = null

    fun setNumberFormat(format: Any?) {
        numberFormat = format
    }

    fun getNumberFormat(): Any? = numberFormat

    companion object {
        /** Keypad settings for a layout kind and key set ([SettingsFlags.createButton]). */
        @JvmStatic
        fun resolve(kind: AngleMode?, label: String?, alternate: Boolean): SettingsFlags? =
            SettingsFlags.createButton(kind, label, alternate)

        /** Orientation whose number settings apply now: true in landscape. */
        @JvmStatic
        fun current(): Boolean = !AppHost.isPortrait()
    }
}
