/*
 * Returns a new ConversionsFragment instance on every createHelper call.
 */
package android.core

class HelperFactory {
    fun createHelper(): ConversionsFragment = ConversionsFragment()
}
