/*
 * Hands back the object from Storage.getInstance() rather than creating a new Storage.
 */
package android.core

class SettingsFactory {

    fun createSettings(): Storage {
        return Storage.getInstance()
    }
}
