/*
 * Returns a new UnitListFragment on each call; the factory holds no state.
 */
package android.core

class ModelFactory {
    fun createModel(): UnitListFragment {
        return UnitListFragment();
    }
}
