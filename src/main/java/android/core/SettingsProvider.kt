/*
 * Returns the settings screen's default group, which may be null.
 */
package android.core

class SettingsProvider {
    fun getSettings(): SettingGroup? = SettingsScreen.getDefaultGroup()
}
