/*
 * Evaluates a node's child items into pages at a signed step offset and can switch into a finished
 * print mode. loadNode gathers the source items into pageList, and createCachedNode evaluates each
 * one at the current offset. getPage and collectPages build the neighbouring step, and
 * collectPages commits the new offset and resultList only when every page succeeds. finish sets
 * the finished flag; from then on buildPage uses a print evaluator and formatter built once by
 * initPrintLayout, and loadNode re-reads the base node's children. CalcException is caught
 * throughout and surfaces as null.
 */
package android.core

open class PagedNodeBuilder(
    node: TreeNode,
    numberBase: NumberBase,
    val pageType: EvalFlags,
    private val checkPrevious: Boolean,
    var options: Options
) : DetailBase(
    node, numberBase
) {
    /**
     * Print evaluator, null until initPrintLayout runs after finish. While it is null,
     * currentSession falls back to the superclass session.
     */
    var printLayout: Evaluator2? = null
    /**
     * Set only by finish. It changes the behaviour of convertNode, initPrintLayout and loadNode.
     */
    private var finished = false
    /**
     * Formatter applied by buildPage whenever it is set. createExtras falls back to the current
     * formatter while it is null.
     */
    var settings: NumberFormatter? = null
    private val mode: Column = Column.HiPER
    var alignment: Alignment = Alignment.UNDEFINED

    /** Current page offset in steps, used as the evaluation depth of each page.  */
    private var offset = 0

    /**
     * Returns true once finished or when nothing is selected. Otherwise it returns true only for a
     * valid decimal, and that result decides whether parseActions offers FINISH.
     */
    private fun convertNode(selected: TreeNode?): Boolean {
        if (!finished && selected != null) {
            return Calculator.getCellRules().isValidDecimal(selected)
        }
        return true
    }

    /**
     * A number node is valid only when its buffer is non-null and non-blank. Any other node is
     * valid when all of its children are, so a childless non-number node passes.
     */
    private fun isValidTree(n: TreeNode): Boolean {
        if (Calculator.getCellRules().isNumber(n)) {
            val buf: Buffer? = (n as DecimalEntry).getBuffer()
            return buf != null && !buf.isBlank()
        }
        val c = n.getChildCount()
        for (i in 0..<c) {
            if (!isValidTree(n.getChildAt(i))) {
                return false
            }
        }
        return true
    }

    /**
     * finished must be set before initPrintLayout runs; otherwise that call clears the print
     * layout instead of building it.
     */
    private fun finish() {
        finished = true
        release()
        initPrintLayout()

        requestDefaultState()
    }

    fun collectPages(forward: Boolean) {
        // All or nothing: if any page fails, the method returns before offset, resultList or the
        // cache change.
        val newList = ArrayList<TreeNode>()
        val count = Calculator.getCellRules().listSize(getResultItems())
        for (i in 0..<count) {
            val page = getPage(forward, i)
            if (page == null) {
                return
            }
            newList.add(page)
        }

        // For example, a WIDE builder at offset 3 moving forward commits offset 6, the same depth
        // getPage just used.
        val newOffset = offset + directionStep(forward)
        offset = newOffset
        resultList = newList
        cached = Calculator.getCellRules().createContainer(newList)
        val cb = callback
        if (cb != null) {
            cb.showIn()
        }
    }

    /**
     * Checks only the forward direction, using getPage's bounds and validity tests. allPagesBuilt
     * is the backward counterpart.
     */
    fun allPagesPresent(): Boolean {
        val count = Calculator.getCellRules().listSize(getResultItems())
        for (i in 0..<count) {
            if (getPage(true, i) == null) {
                return false
            }
        }
        return true
    }

    override fun createExtras(): NumberFormatter {
        return settings ?: NumberFormatter.getCurrent()
    }

    override val currentSession: Evaluator2
        get() {
            val s = printLayout
            return s ?: super.currentSession
        }

    /**
     * Clears the print layout while unfinished. Once finished, it builds the layout only on the
     * first call and keeps it after that.
     */
    fun initPrintLayout() {
        if (!finished) {
            printLayout = null
        } else if (printLayout == null) {
            val controller = SessionController.getInstance()
            this.printLayout =
                Evaluator2.create(super.currentSession)
            printLayout!!.configure(
                NumberBase.DECIMAL, true, 100, 9, printLayout!!.hasDecimal(), true
            )
            printLayout!!.setValueKind(controller!!.getSource(alignment))
            val ps = FormatSettings2()
            // Print settings start from the default print preferences. Font size and spacing are
            // then set to the same 100 and 9 given to the evaluator above.
            ps.loadFromPreferences(PrintPreferences.getDefaultInstance())
            ps.fontSize = 100
            ps.spacing = 9
            ps.setPaint(printLayout!!)
            settings = NumberFormatter.create(ps)
        }
    }

    public override fun createKind(): Column {
        return mode
    }

    /**
     * Evaluates every stored page at the current offset. One failure or a CalcException clears
     * resultList and returns null. Without a pageList, the single result is evaluated and must be
     * non-null.
     */
    public override fun createCachedNode(): TreeNode? {
        try {
            val newList = ArrayList<TreeNode>()
            val currentList = pageList
            if (currentList != null) {
                for (item in currentList) {
                    val page = buildPage(item, pageType, offset)
                    if (page == null) {
                        resultList = null
                        return null
                    }
                    newList.add(page)
                }
            } else {
                val page = buildPage(getResult()!!, pageType, offset)
                if (page == null) {
                    resultList = null
                    return null
                }
                newList.add(page)
            }
            resultList = newList
            return Calculator.getCellRules().createContainer(newList)!!
        } catch (ignore: CalcException) {
            resultList = null
            return null
        }
    }

    /**
     * Each call creates a fresh Evaluator on currentSession, so after finish pages are built with
     * the print layout. depth is the page offset.
     */
    open fun buildPage(
        item: TreeNode,
        type: EvalFlags,
        depth: Int
    ): TreeNode? {
        try {
            val evaluator = Evaluator(
                currentSession, NumberBase.DECIMAL,
                alignment, type, Format.NORMAL, options
            )
            evaluator.setDepth(depth)
            val nf = settings
            if (nf != null) {
                evaluator.setFormatter(nf)
            }
            return evaluator.evaluate(item)
        } catch (ignore: CalcException) {
            return null
        }
    }

    /**
     * Returns null without touching pageList unless the base node has children and either no
     * placeholders or page type NONE. GROUP function nodes also return null.
     */
    public override fun loadNode(): TreeNode? {
        requireNotNull(baseNode)
        if (baseNode.getChildren() != null && (!Calculator.getCellRules()
                .containsAnyPlaceholder(baseNode.getChildren()) || pageType == EvalFlags.NONE)
        ) {
            if (Calculator.getCellRules().isFunction(baseNode)) {
                requireNotNull(baseNode)
                if ((baseNode as ContainerNode).getType() == ActionType2.GROUP) {
                    return null
                }
            }
            try {
                var newList: MutableList<TreeNode>?
                if (finished) {
                    val guard = IterationGuard(null)
                    guard.setSession(currentSession)
                    requireNotNull(baseNode)
                    baseNode.refreshChildren(true)
                    baseNode.applyEdit(guard)
                    requireNotNull(baseNode)
                    newList = baseNode.children
                } else {
                    newList = ArrayList<TreeNode>()
                    val childCount: Int = baseNode.getChildCount()
                    for (i in 0..<childCount) {
                        val selected: TreeNode? = resolveNode(findNode(i, false, true))
                        if (selected != null) {
                            newList.add(selected)
                        }
                    }
                }
                // An empty list counts as no result, so the previous pages can be kept below.
                if (newList != null && newList.isEmpty()) {
                    newList = null
                }
                val l2 = pageList
                if (newList == null && l2 != null) {
                    // Nothing new was produced: keep showing the existing pages
                    return Calculator.getCellRules().createContainer(l2)
                }
                pageList = newList
                return Calculator.getCellRules().createContainer(newList)
            } catch (ignore: CalcException) {
                // A failure drops the stored pages entirely, unlike an empty result.
                pageList = null
                return null
            }
        }

        return null
    }

    public override fun canEvaluate(): Boolean {
        return true
    }

    override fun getTypeName(): String =
        createKind().name + "" + pageType.name

    /**
     * Requires a decimal base, a first node other than one, a result and an item list. It is true
     * when any item passes checkFits at its own index.
     */
    override fun computeFlag(): Boolean {
        if (base != NumberBase.DECIMAL) return false
        val node = findNode(0, false, true) ?: return false
        if (Calculator.getCellRules().isNumberOne(node)) return false
        if (getResult() == null) return false
        val list = getResultItems() ?: return false

        var itemOffset = 0
        for (item in list) {
            if (checkFits(item, itemOffset)) {
                return true
            }
            itemOffset++
        }
        return false
    }

    fun allPagesBuilt(): Boolean {
        val count = Calculator.getCellRules().listSize(getResultItems())
        for (i in 0..<count) {
            if (getPage(false, i) == null) {
                return false
            }
        }
        return true
    }

    /** Offset change for one page move; negative when moving backward.  */
    fun directionStep(forward: Boolean): Int {
        // WIDE and COMPACT move three units per page and other types move one; for example,
        // COMPACT backward gives -3.
        val step = if (pageType == EvalFlags.WIDE || pageType == EvalFlags.COMPACT) 3 else 1
        return if (forward) step else -step
    }

    /** Builds the page at the given index one step further, or returns null past the offset limit or when invalid.  */
    fun getPage(forward: Boolean, idx: Int): TreeNode? {
        // Offsets stay within -15..15. A WIDE builder steps 0, 3 and so on up to 15, after which
        // forward requests return null.
        if (forward && offset >= 15) return null
        if (!forward && offset <= -15) return null

        val step = directionStep(forward)

        try {
            // Builds at the neighbouring offset without changing offset. Only collectPages commits
            // the move.
            val item = Calculator.getCellRules().getItemAt(this.pageList, idx)
            val built = buildPage(
                item!!,
                pageType, offset + step
            )
            if (built != null && isValidTree(built)) {
                return built
            }
        } catch (ignore: CalcException) { /* fall through */
        }
        return null
    }

    /**
     * With checkPrevious, an item is rejected when the sibling expression's item at the same index
     * merges with it under ANY. This rejection is skipped when the base node's first child is a
     * number.
     */
    fun checkFits(node: TreeNode, i: Int): Boolean {
        if (checkPrevious) {
            val previous: ExpressionNode =
                CalcFunctions.applyExpressionId(siblings, Column.r).get(0) as ExpressionNode
            if (previous.isLoadable) {
                val item = Calculator.getCellRules().getItemAt(previous.getNodeList(), i)
                if (!Calculator.getCellRules().isNumber(baseNode.getFirstChild()) && item != null && node.tryMerge(
                        item, Comparison.ANY
                    )
                ) {
                    return false
                }
            }
        }
        // NONE accepts any item. COMPACT needs a single-letter fraction in a number, or in either
        // part of a one-operand node without variables. Other types require that the NONE
        // evaluation does not merge strictly with the item.
        if (pageType == EvalFlags.NONE) return true
        if (pageType == EvalFlags.COMPACT) {
            if (Calculator.getCellRules().isNumber(node)) {
                return isSingleLetter(node as DecimalEntry)
            } else if (!Calculator.getCellRules().containsVariable(node) &&
                Calculator.getCellRules().isOneOperand(node)
            ) {
                val dec = Calculator.getCellRules().toNumber(node)
                val rest = Calculator.getCellRules().toOperand(node)
                return isSingleLetter(dec) || isSingleLetter(rest)
            }
            return false
        } else {
            val page: TreeNode? = buildPage(node, EvalFlags.NONE, offset)
            if (page == null) return false
            return !page.tryMerge(node, Comparison.STRICT)
        }
    }

    /**
     * True when the fraction is exactly one letter, as in "x" but not "xy". The buffer and the
     * fraction must both be non-null.
     */
    fun isSingleLetter(dec: DecimalEntry): Boolean {
        val buf = dec.getBuffer()!!
        return buf.fraction!!.length == 1 && Character.isLetter(buf.fraction!![0])
    }

    /**
     * FINISH is added in front only when the builder is unfinished and the selected node is not a
     * valid decimal.
     */
    public override fun parseActions(editText: String?): Array<out ActionSpec?>? {
        val selected = getNodeAt(editText)
        if (convertNode(selected)) {
            return arrayOf<ActionSpec>(ActionSpec.KEEP, ActionSpec.ACTION, ActionSpec.FORMAT)
        }
        return arrayOf<ActionSpec>(
            ActionSpec.FINISH, ActionSpec.KEEP, ActionSpec.ACTION, ActionSpec.FORMAT
        )
    }

    /**
     * KEEP and any action not listed here go to performAction with this builder's alignment and
     * page type.
     */
    public override fun performSimpleAction(action: ActionSpec, text: String?): Boolean {
        if (action == ActionSpec.KEEP) {
            return super.performAction(action, alignment, pageType, text)
        } else if (action == ActionSpec.ACTION) {
            // With a print formatter, ACTION renders the node and sends the text to the session
            // listener, then returns false.
            if (settings != null) {
                val selected = getNodeAt(text)!!
                val parser: ExpressionParser2 =
                    ExpressionParser2.Companion.getInstance()!!
                val toPrint = parser.render(selected)
                val controller = SessionController.getInstance()!!
                controller.getListener()!!.receiveText(toPrint)
                return false
            } else {
                return super.performSimpleAction(action, text)
            }
        } else if (action == ActionSpec.FINISH) {
            finish()
            return false
        } else {
            return super.performAction(action, alignment, pageType, text)
        }
    }

    companion object
}
