/*
 * Returns a new ColumnLayoutFragment on every call, with no arguments or shared state.
 */
package android.core

class ColumnLayoutFragmentFactory {

    fun createFragment(): ColumnLayoutFragment {
        return ColumnLayoutFragment()
    }
}
