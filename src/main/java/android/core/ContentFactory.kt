/*
 * Builds a FormatContext from settings loaded with the current format preferences and default
 * paint, plus the digit-grouping flag.
 */
package android.core

class ContentFactory {
    fun create(): FormatContext {
        val settings = FormatSettings2()
        settings.loadFromPreferences(FormatPreferences.getCurrent())
        settings.setPaint(PaintStyle.DEFAULT.toPaint())

        val appearance = AppSettings.isDigitGrouping()

        return FormatContext(settings, appearance)
    }
}
