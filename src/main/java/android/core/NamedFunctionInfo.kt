/*
 * Describes a function by looking it up by name in the expression builder from AppSettings, and
 * gathers the action handlers placed in its key layouts. Every query calls the builder at call
 * time, so results follow the current settings rather than a copy taken at construction. Most
 * other FormulaBase queries return fixed values, and isLocked returns the constructor's enabled
 * flag.
 */
package android.core

class NamedFunctionInfo(name: String, private val enabled: Boolean) : FormulaBase() {

    private val kind: AngleMode = AngleMode.DEFAULT
    val name: String?

    override fun isVisible(): Boolean = true

    override fun isPrecise(): Boolean = true

    override fun isLocked(): Boolean = this.enabled

    override fun getOptions(): AngleMode = this.kind

    /**
     * Returns null when no function or no formula matches. Otherwise it merges the main and
     * compact grids into one insertion-ordered set, so a handler placed in both grids appears
     * once.
     */
    override fun getEntries(variant: Boolean, layoutVariant: Boolean): Set<ActionHandler>? {
        val set = LinkedHashSet<ActionHandler>()
        val info = this.findFunctionInfo() ?: return null
        val formula = info.selectFormula(variant, false) ?: return null
        val showAll = formula.isShowAll()
        val mainLayout = formula.getMainLayoutFor(layoutVariant)
        if (mainLayout != null) {
            this.collectSymbols(set, mainLayout, formula.columnCount, formula.rowCount, showAll)
        }
        val compactLayout = formula.getLayoutFor(layoutVariant)
        if (compactLayout != null) {
            this.collectSymbols(set, compactLayout, formula.compactColumns, formula.compactRows, showAll)
        }
        return set
    }

    /**
     * A function missing from the builder counts as true here and in isSimple.
     */
    override fun isEnabledFlag(): Boolean {
            val builder = AppSettings.settings.getExpressionBuilder()
            val info = builder.findByName(this.name!!) ?: return true
            return info.isVisible()
        }

    override fun isSimple(): Boolean {
            val builder = AppSettings.settings.getExpressionBuilder()
            val info = builder.findByName(this.name!!) ?: return true
            return info.isEnabled()
        }

    override fun isRounded(): Boolean = true

    override fun isCompact(): Boolean = true

    init {
        this.name = name
    }

    /**
     * Reads the first outerCount rows and the first innerCount cells of each, so list must be at
     * least that large. Example: a 2 by 3 grid with a source in every cell and includeTargets
     * false adds up to 6 handlers, fewer if some repeat.
     */
    fun collectSymbols(
        set: MutableSet<ActionHandler>,
        list: List<List<ValueSnapshot>>,
        outerCount: Int,
        innerCount: Int,
        includeTargets: Boolean
    ) {
        for (outer in 0 until outerCount) {
            val cells = list[outer]
            for (inner in 0 until innerCount) {
                val snapshot = cells[inner]
                if (snapshot.source != null) {
                    set.add(snapshot.source!!)
                }
                if (includeTargets && snapshot.target != null) {
                    set.add(snapshot.target!!)
                }
            }
        }
    }

    /**
     * Without a matching function or formula the result is false.
     */
    override fun setEnabledFlag(variant: Boolean): Boolean {
        val info = this.findFunctionInfo() ?: return false
        val formula = info.selectFormula(variant, false)
        return if (formula != null) formula.isLandscape() else false
    }

    fun findFunctionInfo(): KeyFunction? {
        val settings = AppSettings.settings
        val key = this.name
        if (key != null) {
            val builder = settings.getExpressionBuilder()
            return builder.findByName(key)
        }
        return null
    }
}
