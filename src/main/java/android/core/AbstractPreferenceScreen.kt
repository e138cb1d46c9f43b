/*
 * Adjusts calculator-mode preferences after the base class has applied or checked them. Each
 * override calls super first, then changes digit counts, grouping and the stored expression.
 */
package android.core

abstract class AbstractPreferenceScreen : CalcModePrefs() {

    override fun applyDefaults() {
        super.applyDefaults()
        if (AppState.isExtendedMode()) {
            setResultDigits(32)
            setFullPrecision(true)
            // Extended mode returns early, so the input and display settings keep whatever the
            // base class set.
            return
        }
        setInputDigits(12)
        setInputGroupSize(3)
        setResultDigits(12)
        setResultGroupSize(3)
        setDisplayDigits(12)
        setDisplayGroupSize(3)
    }

    override fun checkFeatures(version: Version) {
        super.checkFeatures(version)
        if (RuleRegistry.findRuleByName(expressionText) == null) {
            updateExpression(emptyString())
        }
        // In restricted mode the 12-digit, group-of-3 settings are forced again, replacing any
        // values set before.
        if (AppState.isRestricted()) {
            setInputDigits(12)
            setInputGroupSize(3)
            setResultDigits(12)
            setResultGroupSize(3)
            setDisplayDigits(12)
            setDisplayGroupSize(3)
            val s = RuleRegistry.findRuleByName(expressionText)!!
            if (!s.isEnabled()) {
                updateExpression(emptyString())
            }
        }
    }
}
