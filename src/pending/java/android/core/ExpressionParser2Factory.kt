package android.core

class ExpressionParser2Factory {

    fun getInstance(): ExpressionParser2? {
        if (ExpressionParser2.getInstance() == null) {
            val settings = FormatSettings2()
            settings.loadFromPreferences(SettingsFlags.isAllowed())
            settings.setPaint(Builder.getInstance().getPaintBuilder())
            ExpressionParser2.setInstance(ExpressionParser2(settings))
        }
        return ExpressionParser2.getInstance()
    }

    fun create(settings: FormatSettings2): ExpressionParser2 {
        return ExpressionParser2(settings)
    }
}
