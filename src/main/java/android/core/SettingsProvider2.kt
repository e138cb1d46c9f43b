/*
 * Returns AppSettings2.DEFAULT on every getSettings call and holds no state.
 */
package android.core

class SettingsProvider2 {

    fun getSettings(): AppSettings2 {
        return AppSettings2.DEFAULT
    }

}
