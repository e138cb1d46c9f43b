/*
 * Runs a step-by-step guided tour of calculator features. start filters the fixed menuItems list
 * down to the pages that fit the current calculator mode or whose command has a present, enabled
 * action view. It then disables the keypad input panel, builds a QuickTourView for the first page
 * and attaches a page indicator to it. navigate moves index back or forward and shows the page
 * again, and disableNavigation turns the input panel's items back on. presenter is only set by
 * loadItem, so showItem and navigate need start to have run with at least one visible page.
 */
package android.core

import androidx.fragment.app.FragmentActivity

class FlowController {
    /**
     * The pages of menuItems that passed isAvailable, in the same order, rebuilt on each
     * filterItems call.
     */
    val visibleItems = mutableListOf<Page>()
    var presenter: QuickTourView? = null
    /**
     * Position of the current page in visibleItems; navigate keeps it within 0 to size - 1.
     */
    var index = 0

    /**
     * Sends the presenter the page number, the total count and the target page; this throws if
     * presenter is null or i is outside visibleItems.
     */
    fun showItem(i: Int) {
        presenter!!.setCurrentPage(i)
        presenter!!.setPageCount(visibleItems.size)
        presenter!!.setTarget(visibleItems[i])
    }

    /**
     * Sets the input panel's items to enabled, reversing the setItemsEnabled(false) that start
     * applies.
     */
    fun disableNavigation() {
        val v = AppHost.instance.getCalculatorViewModel()!!
        v.keypad.getInputPanel()?.setItemsEnabled(true)
    }

    /**
     * Each call builds a new presenter for the page and routes its clicks through a
     * TransparentView that holds this controller.
     */
    fun loadItem(i: Int) {
        val activity: FragmentActivity = AppHost.instance.getCurrentActivity()!!
        presenter = QuickTourView(activity, visibleItems[i])
        presenter!!.setClickListener(TransparentView(this))
        showItem(i)
    }

    /**
     * Clears the list first, so calling start again does not add the same pages twice.
     */
    fun filterItems() {
        visibleItems.clear()
        for (item in menuItems) {
            if (isAvailable(item)) visibleItems.add(item)
        }
    }

    // 0 steps back, 1 steps forward; only 2 returns true
    fun navigate(i: Int): Boolean {
        // At the first page, 0 does nothing and returns false; at the last page, 1 does the same.
        // Example: with 3 pages and index 2, navigate(1) returns false and index stays 2. Any
        // value other than 0, 1 or 2 also returns false.
        return if (i == 0 && index > 0) {
            index--
            showItem(index)
            false
        } else if (i == 1 && index < visibleItems.size - 1) {
            index++
            showItem(index)
            false
        } else i == 2
    }

    /**
     * FULL_MODE and FULL_MODE_TIPS need FULL mode, EXTENDED_MODE accepts EXTENDED or FULL, and
     * BASIC_MODE needs BASIC. Any other page type falls through to the command check below.
     */
    fun isAvailable(item: Page): Boolean {
        if (item.anchorType == PageType.FULL_MODE) return SessionController.getInstance()!!.getMode() == CalcMode.FULL
        if (item.anchorType == PageType.EXTENDED_MODE) {
            val parser = SessionController.getInstance()!!
            return parser.getMode() == CalcMode.EXTENDED || parser.getMode() == CalcMode.FULL
        }
        if (item.anchorType == PageType.BASIC_MODE) return SessionController.getInstance()!!.getMode() == CalcMode.BASIC
        if (item.anchorType == PageType.FULL_MODE_TIPS) return SessionController.getInstance()!!.getMode() == CalcMode.FULL
        // Command pages need a non-null command; a null one throws. Such a page counts only if the
        // calculator view has an action view for the command and the session reports it as
        // enabled.
        val menuItem = AppHost.instance.getCalculatorViewModel()?.calculatorView?.getActionView(item.command!!)
        return menuItem != null && SessionController.getInstance()!!.isEnabled(item.command!!)
    }

    companion object {
        /**
         * The order of this array sets the order of the tour.
         */
        @JvmField
        val menuItems = arrayOf(
            Page(PageType.COMMAND, Flag.MENU),
            Page(PageType.COMMAND, Flag.MODE_SWITCH),
            Page(PageType.FULL_MODE),
            Page(PageType.EXTENDED_MODE),
            Page(PageType.BASIC_MODE),
            Page(PageType.FULL_MODE_TIPS),
            Page(PageType.COMMAND, Flag.SHIFT),
            Page(PageType.COMMAND, Flag.ANGLE_MODE),
            Page(PageType.COMMAND, Flag.HISTORY),
            Page(PageType.COMMAND, Flag.MEMORY),
            Page(PageType.COMMAND, Flag.VARIABLES),
            Page(PageType.COMMAND, Flag.FUNCTIONS),
            Page(PageType.COMMAND, Flag.CONSTANTS),
            Page(PageType.COMMAND, Flag.UNITS),
            Page(PageType.COMMAND, Flag.CONVERSIONS),
            Page(PageType.COMMAND, Flag.FRACTION),
            Page(PageType.COMMAND, Flag.NUMBER_FORMAT),
            Page(PageType.COMMAND, Flag.COPY),
            Page(PageType.COMMAND, Flag.PASTE),
            Page(PageType.COMMAND, Flag.UNDO),
            Page(PageType.COMMAND, Flag.REDO),
            Page(PageType.COMMAND, Flag.CLEAR),
            Page(PageType.COMMAND, Flag.BACKSPACE),
            Page(PageType.COMMAND, Flag.CURSOR),
            Page(PageType.COMMAND, Flag.ANSWER),
            Page(PageType.COMMAND, Flag.EQUALS),
            Page(PageType.COMMAND, Flag.SETTINGS)
        )

        fun resetFlow(dialog: FlowController) {
            dialog.disableNavigation()
        }

        fun onNavigate(dialog: FlowController, idx: Int): Boolean {
            return dialog.navigate(idx)
        }
    }

    /**
     * With no available pages, start returns before it touches the logger, the keypad or the
     * presenter.
     */
    fun start() {
        filterItems()
        if (visibleItems.size == 0) return
        DetailLogger.clearLog()
        val calculatorView = AppHost.instance.getCalculatorViewModel()!!
        calculatorView.keypad.getInputPanel()?.setItemsEnabled(false)
        // Resetting index makes a restarted tour begin at its first page.
        index = 0
        loadItem(index)
        // loadItem must run first, because the indicator is attached to the presenter that
        // loadItem creates.
        PageIndicatorView.attach(presenter!!, CallTargetRef(this))
    }
}
