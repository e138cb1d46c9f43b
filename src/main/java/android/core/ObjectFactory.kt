/*
 * Builds and returns a new CalculatorModeFragment on every call.
 */
package android.core

class ObjectFactory {
    fun create(): CalculatorModeFragment {
        val calculatorModeFragment: CalculatorModeFragment = CalculatorModeFragment()
        return calculatorModeFragment
    }
}
