/*
 * createUi returns PrecisionContext.instance and does no setup of its own.
 */
package android.core

class UiFactory {
    fun createUi(): PrecisionContext {
        return PrecisionContext.instance
    }
}
