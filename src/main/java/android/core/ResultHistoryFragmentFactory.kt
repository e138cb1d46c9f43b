/*
 * Creates a new ResultHistoryFragment on each call to create.
 */
package android.core

class ResultHistoryFragmentFactory {

    fun create(): ResultHistoryFragment {
        return ResultHistoryFragment()
    }
}
