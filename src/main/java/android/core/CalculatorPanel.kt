package android.core

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/** The key panel of a calculator screen: the buttons the main menus are anchored at, and its editor. */
abstract class CalculatorPanel(context: Context) : FrameLayout(context) {

    /** A button that shows a state indicator. */
    abstract class IndicatorButton(context: Context) : View(context) {
        abstract fun indicator(): Indicator?
    }

    /** The state indicator of a button. */
    interface Indicator {
        fun update()
    }

    abstract fun editor(): Editor?

    abstract fun actionFilter(): ActionFilter?

    open fun mainMenuButton(): View? = null
    open fun optionsButton(): View? = null
    open fun primaryFunctionsButton(): View? = null
    open fun secondaryFunctionsButton(): View? = null
    open fun aboutButton(): View? = null
    open fun categoryButton(): View? = null
    open fun savedNumbersButton(): View? = null
    open fun evaluateButton(): View? = null
    open fun restoreButton(): View? = null
    open fun memoryButton(): View? = null
    open fun quickButton(): View? = null
    open fun groupKButton(): View? = null
    open fun groupRButton(): View? = null
    open fun groupPButton(): View? = null
    open fun groupQButton(): View? = null
    open fun listButton(): View? = null
    open fun styleButton(): View? = null
    open fun unitButton(): IndicatorButton? = null
}
