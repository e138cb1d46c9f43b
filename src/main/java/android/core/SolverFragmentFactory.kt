/*
 * Creates a fresh SolverFragment on every call and keeps no state of its own.
 */
package android.core

class SolverFragmentFactory {
    fun createSolverFragment(): SolverFragment = SolverFragment()
}
