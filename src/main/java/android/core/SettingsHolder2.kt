/*
 * Exposes ProductRule.loadPreferences as an instance method and returns its Int result unchanged.
 */
package android.core

class SettingsHolder2 {
    fun getPreferences(): Int = ProductRule.loadPreferences()
}
