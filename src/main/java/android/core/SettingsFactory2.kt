/*
 * Returns the Version that BaseLocaleProvider.createSettings builds, adding nothing.
 */
package android.core

class SettingsFactory2 {

    fun createSettings(): Version {
        return BaseLocaleProvider.createSettings()
    }
}
