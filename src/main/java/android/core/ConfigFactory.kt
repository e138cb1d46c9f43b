/*
 * Builds a FormatContext from FormatSettings2 loaded according to FormulaBase.isAllowed() and
 * painted with Evaluator2.default, passing the AppSettings flag as its strict value.
 */
package android.core

class ConfigFactory {
    // Creates default configuration data.
    fun createConfig0(): FormatContext {
        val s = FormatSettings2()
        s.loadFromPreferences(FormulaBase.isAllowed());
        s.setPaint(Evaluator2.default)
        val strict = AppSettings.instance.isFlagSet();
        return FormatContext(s, strict)
    }
}
