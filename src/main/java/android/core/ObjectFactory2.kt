/*
 * Creates a new ValueEditFragment on each createSession call.
 */
package android.core

class ObjectFactory2 {

    fun createSession(): ValueEditFragment {
        return ValueEditFragment()
    }

}
