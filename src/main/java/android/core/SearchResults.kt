/*
 * Solves the current equation for its other variables when its node is loaded, and keeps the
 * converted solutions as results. Later actions can load a result into the session or send it as
 * text. loadNode always returns null, because its work is filling results; computeFlag then reads
 * results to report whether any solution was kept.
 */
package android.core

class SearchResults : BaseItem {
    private val mode: ItemKind = ItemKind.Q
    @JvmField
    var results: MutableList<Node>? = null
    var searcher: EquationSolver? = null

    constructor(node: Node, sign: BufferSign) : super(node, sign)

    override fun createKind(): ItemKind {
        return mode
    }

    override fun createCachedNode(): Node? {
        return null
    }

    override fun canEvaluate(): Boolean {
        return true
    }

    override fun loadNode(): Node? {
        this.results = null
        var findNode: Node? = findNode(0, false, false)
        // Only equations in an EQUATION buffer are solved; in every other case results stays null.
        return if (findNode == null || this.base != BufferSign.EQUATION) {
            null
        } else {
            val cells: CellRules = CellRules
            if (!cells.isEquation(findNode)) {
                return null
            }
            val variables: List<String> = cells.collectVariables(findNode, false)
            // With a single variable there is nothing else to solve for. Example: variables x, y
            // and z, with x chosen as main, leave y and z to solve for.
            if (variables.size == 1) {
                return null
            }
            val s: String = Joiner.Companion.selectMainVariable(variables, true)
            (variables as MutableCollection<String>).remove(s)
            var left: Node? = null
            var right: Node? = null
            // A simple base node is solved as written. Otherwise both sides are evaluated and
            // normalized first, and if either side fails there are no results.
            if (cells.isSimple(baseNode)) {
                left = cells.leftSide(findNode)
                right = cells.rightSide(findNode)
            } else {
                if (cells.isEquation(baseNode)) {
                    findNode = baseNode
                }
                left = cells.normalize(evaluate(cells.leftSide(findNode), ValueKind.l))
                if (left == null) {
                    return null
                }
                right = cells.normalize(evaluate(cells.rightSide(findNode), ValueKind.l))
                if (right == null) {
                    return null
                }
            }
            ensureCached()
            for (variable in variables) {
                // Each variable is solved on its own deep copies of the two sides.
                val pair: NodePair2 = NodePair2(left!!.copy(true), right!!.copy(true))
                try {
                    searcher!!.solve(pair, variable, baseNode).forEach {
                        val converted: Node = convertNode(it)
                        if (!cells.isUndefined(converted)) {
                            // The list is created only when the first defined solution is kept, so
                            // null means no solution was found.
                            if (this.results == null) {
                                this.results = ArrayList<Node>()
                            }
                            this.results!!.add(converted)
                        }
                    }
                } catch (error: CalcException) {
                    // a variable that cannot be solved for is skipped
                }
            }
            null
        }
    }

    private fun ensureCached() {
        if (this.searcher == null) {
            // The solver is created on first use and reused by later loads.
            this.searcher = EquationSolver(null, Builder.getInstance().withSettings(ValueKind.l, Mode.HiPER))
        }
    }

    private fun convertNode(node: Node?): Node {
        return Evaluator(
            currentSession,
            BufferSign.EQUATION,
            Policy.c,
            Filter.c,
            Sort.DEFAULT,
            AngleUnit.DEFAULT
        ).evaluate(node!!)
    }

    override fun computeFlag(): Boolean {
        val findNode: Node? = findNode(0, false, false)
        return if (findNode == null) {
            false
        } else if (this.base != BufferSign.EQUATION) {
            false
        } else {
            CellRules.isEquation(findNode) && this.results != null
        }
    }

    override fun parseActions(s: String?): Array<Type> {
        return arrayOf(Type.LOAD, Type.SEND_TEXT, Type.COMMON)
    }

    override fun performSimpleAction(action: Type, s: String?): Boolean {
        // The argument is the index of a result as a decimal string; LOAD and SEND_TEXT both need
        // results to be non-null.
        val parseInt = s!!.toInt()
        val handled: Boolean
        if (action == Type.LOAD) {
            val node: Node = this.results!!.get(parseInt)
            val controller: SessionController = SessionController.Companion.getInstance()!!
            // Resets the model, loads the chosen result with this item's buffer sign, then saves
            // the state.
            controller.resetModel()
            controller.load(node, this.base, Policy.c, Filter.c, true, false)
            controller.saveState(true)
            handled = true
        } else if (action == Type.SEND_TEXT) {
            val results: MutableList<Node> = this.results!!
            val node: Node = results.get(parseInt)
            val expressionParser: ExpressionParser2 = ExpressionParser2.defaults.getInstance()!!
            val str: String = expressionParser.render(node)
            val listener: DisplayHooks = SessionController.Companion.getInstance()!!.getListener()!!
            listener.receiveText(str)
            // Sending the rendered text reports the action as not handled.
            handled = false
        } else if (action == Type.COMMON) {
            handled = super.performSimpleAction(action, s)
        } else {
            handled = false
        }
        return handled
    }

    fun getResults(): List<Node>? {
        return this.results
    }
}
