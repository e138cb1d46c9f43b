/*
 * Holds one list of AppTheme instances built once at init: eight theme objects followed by the
 * four named rule fields, so those four are reachable both by field and through the list.
 * ruleForFlag and pickRule each choose between two fixed instances by a boolean. getRules returns
 * the mutable list itself, so changes made by callers affect every later lookup.
 */
package android.core

internal object RuleRegistry {

    val identityRule: AppTheme = IdentityRule()
    val productRule: AppTheme = ProductRule()
    val sumRule: AppTheme = SumRule()
    val powerRule: AppTheme = PowerRule()

    @JvmField
    val rules: MutableList<AppTheme> = java.util.ArrayList<AppTheme>()

    init {
        rules.add(ClassicTheme())
        rules.add(ShadesTheme())
        rules.add(ModernLightTheme())
        rules.add(StandardTheme())
        rules.add(BrushedThemeStyle())
        rules.add(DeepThemeStyle())
        rules.add(LuxferTheme())
        rules.add(ThemeAmoled())
        rules.add(identityRule)
        rules.add(productRule)
        rules.add(sumRule)
        rules.add(powerRule)
    }

    fun ruleForFlag(z: Boolean): AppTheme {
        if (z) {
            return productRule
        }
        return identityRule
    }

    /**
     * Linear scan that returns the first entry whose groupKey equals the string, or null if none
     * does.
     */
    fun findRuleByName(s: String): AppTheme? {
        val iterator = rules.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.groupKey == s) {
                return next
            }
        }
        return null
    }

    fun pickRule(z: Boolean): AppTheme {
        if (z) {
            return powerRule
        }
        return sumRule
    }

    fun getRules(): MutableList<AppTheme> {
        return rules
    }
}
