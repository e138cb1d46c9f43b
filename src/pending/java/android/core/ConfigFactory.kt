package android.core

class ConfigFactory {
    // Creates default configuration data.
    fun createConfig0(): Config {
        val s = FormatSettings2()
        s.loadFromPreferences(FormulaBase.isAllowed());
        s.setPaint(Evaluator2.default)
        val strict = AppSettings.instance.isFlagSet();
        return Config(s, strict)
    }
}
