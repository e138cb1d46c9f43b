/*
 * getInstance builds one shared parser on its first call, from settings loaded from preferences
 * plus the Builder paint, and stores it on ExpressionParser2; create returns a new, unshared
 * parser for the given settings.
 */
package android.core

class ExpressionParser2Factory {

    fun getInstance(): ExpressionParser2? {
        if (ExpressionParser2.instance == null) {
            val settings = FormatSettings2()
            settings.loadFromPreferences(SettingsFlags.isAllowed())
            settings.setPaint(Builder.getInstance())
            ExpressionParser2.instance = ExpressionParser2(settings)
        }
        return ExpressionParser2.instance
    }

    fun create(settings: FormatSettings2): ExpressionParser2 {
        return ExpressionParser2(settings)
    }
}
