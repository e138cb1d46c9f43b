/*
 * Creates a new VariableEditFragment on each createModel call.
 */
package android.core

class ModelFactory2 {

    fun createModel(): VariableEditFragment {
        return VariableEditFragment()
    }
}
