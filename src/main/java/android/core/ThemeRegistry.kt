package android.core

/**
 * Finds the themes by name and picks the fixed themes of the dialogs (primary) and of the lists
 * (secondary) by day or night mode. Its [instance] is the application host the themes are read through.
 */
object ThemeRegistry {

    @JvmStatic
    val instance: AppHost
        get() = AppHost

    /** The theme with the given name, or null. */
    @JvmStatic
    fun getTheme(name: String?): CalcTheme? {
        if (name == null) {
            return null
        }
        return RuleRegistry.findRuleByName(name) as CalcTheme?
    }

    /** The theme of dialogs and menus. */
    @JvmStatic
    fun primaryTheme(night: Boolean): CalcTheme = RuleRegistry.ruleForFlag(night) as CalcTheme

    /** The theme of lists and secondary screens. */
    @JvmStatic
    fun secondaryTheme(night: Boolean): CalcTheme = RuleRegistry.pickRule(night) as CalcTheme
}
