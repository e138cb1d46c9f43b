/*
 * Hands out a new CategoryListFragment on each call, keeping no reference to it.
 */
package android.core

class OperationFactory {
    fun createOperation(): CategoryListFragment {
        return CategoryListFragment()
    }
}
