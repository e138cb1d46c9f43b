/*
 * Builds alternative forms for the children of a base node and decides whether to offer them.
 * ensureLoaded fills items from the base node's children once, stripping a trailing operator and
 * recording their shared symbol in key; getItem then hands out copies under lock. loadNode builds
 * candidates per child with the helper matching source, passes each through addWithCheck and
 * stores the list in pageList. createCachedNode resolves that list, drops repeats with sort and
 * combines what is left. computeFlag requires an ACTIVE sign and at least one item that passes
 * isVisibleAt; for sources other than SINGLE, the value must also not repeat an earlier sibling's.
 */
package android.core

class CandidateProvider(
    val source: SourceType,
    node: Node,
    sign: BufferSign,
) : BaseItem(node, sign) {

    /**
     * Symbol shared by the operator-led children, set by ensureLoaded; while non-null,
     * addWithCheck places it in front of matching results.
     */
    var key: String? = null
    /**
     * Prepared children; null means not loaded yet, or that the last load was dropped because two
     * children had different symbols.
     */
    var items: MutableList<Node>? = null

    override fun createKind(): ItemKind = kind
    /**
     * Joins the kind name and the source name with nothing between them, so each source gives a
     * distinct name.
     */
    override fun getTypeName(): String = createKind().name + "" + source.name
    override fun canEvaluate(): Boolean = true

    val kind: ItemKind
        get() = ItemKind.g

    /**
     * Any CalcException during resolving yields null, the same as an empty result.
     */
    override fun createCachedNode(): Node? {
        try {
            val parser = SessionController.current()
            val calc = Resolver(currentSession, base, Policy.STANDARD, EvalFlags.STANDARD, Sort.STANDARD, currentSession.getAngleUnit())
            // Without a list from loadNode there is nothing to resolve.
            val list = pageListLoaded ?: return null
            val resolved = mutableListOf<Node>()
            for (item in list)
                resolved.add(calc.resolve(item))
            // sort removes entries from resultList in place, so it must be assigned before sort
            // runs.
            resultList = resolved
            sort()

            // If sort removed every candidate, null is returned instead of an empty combination.
            if (CellRules.listSize(resolved) > 0)
                return CellRules.combine(resolved)!!

        } catch (ex: CalcException) {
        }
        return null
    }

    /**
     * Returns null for a constant base node, or for one with no children unless hasDirectChoice
     * allows it.
     */
    override fun loadNode(): Node? {

        if (CellRules.isConstant(baseNode))
            return null

        if (baseNode.children == null && !hasDirectChoice())
            return null

        try {
            val resultList = mutableListOf<Node>()

            // SINGLE yields at most one candidate from runWork; if it finds nothing, the whole
            // load returns null.
            if (source == SourceType.SINGLE) {
                resultList.add(runWork() ?: return null)
            } else {
                // The other sources build candidates per child index, so addWithCheck can look up
                // the child with the same index.
                for (i in baseNode.children!!.indices) {
                    when (source) {
                        SourceType.OPERATORS -> addWithCheck(resultList, buildSpan(i), i)
                        SourceType.GROUPS -> {
                            // GROUPS adds two candidates per child, with setKeepSigns on and then
                            // off.
                            addWithCheck(resultList, getItemVariant(i, true), i)
                            addWithCheck(resultList, getItemVariant(i, false), i)
                        }

                        SourceType.FUNCTIONS -> addWithCheck(resultList, buildOptionAt(i), i)
                        SourceType.SYMBOLS -> addWithCheck(resultList, buildLinkAt(i), i)
                        SourceType.WRAPPED -> addWithCheck(resultList, wrapItem(i), i)
                        else -> {}
                    }
                }
            }

            pageList = resultList
            return CellRules.combine(resultList)
        } catch (err: CalcException) {
            return null
        }
    }

    /**
     * Only the sources other than SINGLE also accept FUNCTION.
     */
    override fun parseActions(s: String?): Array<Type> = when (source) {
        SourceType.SINGLE -> arrayOf(Type.OPERAND, Type.OPERATOR)
        else -> arrayOf(Type.FUNCTION, Type.OPERAND, Type.OPERATOR)
    }

    /**
     * A null value is dropped. When key is set and the child at index matches, the result becomes
     * a binary node of key's symbol, that child's first operator and the result.
     */
    fun addWithCheck(list: MutableList<Node>, value: Node?, index: Int) {
        var result = value ?: return
        key?.let {
            val flag = CellRules.matches(baseNode.children!![index])
            if (flag)
                result = CellRules.binary(CellRules.createSymbol(it), CellRules.findFirstOperator(baseNode.children!![index]), result)
        }
        list.add(result)
    }

    /**
     * Drops results that repeat an earlier result or one of the base node's own children.
     */
    private fun sort() {
        // Originals are resolved the same way as in createCachedNode, so equal nodes compare as
        // equal.
        val parser = SessionController.current()
        val calc = Resolver(currentSession, base, Policy.STANDARD, EvalFlags.STANDARD, Sort.STANDARD, currentSession.getAngleUnit())
        val originals = ArrayList<Node>()
        if (baseNode.children != null) {
            for (child in baseNode.children!!)
                originals.add(calc.resolve(child))
        }

        // size shrinks on each removal and i only advances when an entry is kept, so no element is
        // skipped after removeAt.
        var size = resultList!!.size
        var i = 0
        while (i < size) {
            val current = resultList!![i]
            var duplicate = false
            for (j in 0 until i) {
                // Only earlier entries are checked, so the first copy of a repeated result is
                // kept.
                if (resultList!![j].tryMerge(current, Compare.EQUAL)) {
                    duplicate = true
                    break
                }
            }
            if (!duplicate)
                duplicate = originals.any { it.tryMerge(current, Compare.EQUAL) }

            if (duplicate) {
                (resultList as MutableList<Node>).removeAt(i)
                size--
            } else {
                i++
            }
        }
    }

    /**
     * True only for SINGLE when the base node's kind is EMPTY, it passes matches with 1, and it
     * has a first operator.
     */
    private fun hasDirectChoice(): Boolean {
        return source == SourceType.SINGLE &&
                baseNode.kind == ErrorCode.EMPTY &&
                CellRules.matches(baseNode, 1) &&
                CellRules.findFirstOperator(baseNode) != Flag.NONE
    }

    private fun runWork(): Node? {

        val statements = CellRules.listSize(baseNode.children)
        var found = false
        for (i in 0 until statements) {
            val child = CellRules.childAt(baseNode.children, i)!!
            // A child that starts with an operator qualifies if it has a first operator; any other
            // child qualifies if it passes matches with 2.
            if ((if (CellRules.startsWithOperator(child)) CellRules.findFirstOperator(child) != Flag.NONE else CellRules.matches(child, 2))) {
                found = true
                break
            }
        }

        // the whole node only has to qualify when none of its statements does
        if (!found) {
            if (!CellRules.matches(baseNode))
                return null

            if (CellRules.findFirstOperator(baseNode) == Flag.NONE)
                return null
        }

        // Searches with key if ensureLoaded set one, otherwise with the first symbol taken from
        // the base node.
        return Finder(currentSession)
            .find(baseNode.children, key ?: CellRules.extractSymbols(baseNode, false).firstOrNull())
    }

    // properties

    fun getSourceType(): SourceType = source

    // functions

    fun getItem(index: Int): Node? {
        // Loads on first use; the copy leaves the stored item unchanged when callers edit the
        // result.
        synchronized(lock) {
            if (!ensureLoaded()) return null
            return CellRules.childAt(items, index)?.copy(false)
        }
    }

    /**
     * Used by WRAPPED; the item is normalized with no extra argument.
     */
    private fun wrapItem(index: Int): Node? {
        val node = getItem(index) ?: return null
        return currentSession.normalize(node, null)
    }

    /**
     * The simplify argument goes to setKeepSigns; setSimplify is always true.
     */
    fun getItemVariant(index: Int, simplify: Boolean): Node? {

        val prepared = getItem(index)
            ?: return null

        val builder = currentSession.create()
        builder.setLocale(Locale2.DEFAULT)
        builder.setSimplify(true)
        builder.setKeepSigns(simplify)

        return CellRules.combine(builder.build(prepared))
    }

    /**
     * Used by FUNCTIONS; the result is the combined children of the editor's current node, or the
     * combination of null if there is none.
     */
    fun buildOptionAt(index: Int): Node? {

        val prepared = getItem(index)
            ?: return null

        val evaluator = createEditor()
        evaluator.setNode(prepared.copy(false))
        evaluator.builder!!.setLocale(Locale2.DEFAULT)
        evaluator.builder!!.setRounding(Rounding.DEFAULT)
        evaluator.builder!!.setCompact(true)

        return CellRules.combine(evaluator.current()?.getChildren())
    }

    /**
     * Builds reduced + accepted. If transform gives one, reduce is tried instead; if either the
     * replacement or the accepted node is still one, there is no candidate.
     */
    fun buildSpan(index: Int): Node? {

        val prepared = getItem(index)
            ?: return null

        val builder = currentSession.create()
        builder.setLocale(Locale2.DEFAULT)

        var replacement = builder.transform(prepared)

        if (CellRules.isOne(replacement)) {

            replacement = builder.reduce(prepared)
            if (CellRules.isOne(replacement))
                return null
        }

        val accepted = builder.replace(prepared, replacement, true)
            ?: return null

        if (CellRules.isOne(accepted))
            return null

        val parser = SessionController.current()
        val calc = Resolver(builder, base, Policy.STANDARD, EvalFlags.STANDARD, Sort.STANDARD, currentSession.getAngleUnit())
        // convertNode wraps multi-node expressions in a Placeholder before resolving, so each side
        // stays a single unit in the sequence.
        val reducedNode = calc.resolve(convertNode(replacement))
        val acceptedNode = calc.resolve(convertNode(accepted))
        val combined = if (reducedNode is Sequence)
            reducedNode
        else
            Sequence().apply { insertOperand(0, reducedNode) }
        // With n children the plus goes at n - 1 and the accepted operand at n, placed after the
        // reduced part.
        val position = combined.getChildCount()
        combined.insertOperator(position - 1, Flag.PLUS)
        combined.insertOperand(position, acceptedNode)

        return combined
    }

    /**
     * Used by SYMBOLS; returns null when there is no symbol or link, or when solving gives back
     * the item unchanged.
     */
    fun buildLinkAt(index: Int): Node? {

        val current = getItem(index)
            ?: return null

        val solver = ExpressionSolver(currentSession)
        val symbol = solver.getSymbol(current)
            ?: return null

        val link = solver.findLink(current, symbol)
            ?: return null

        val solved = solver.solve(link, symbol)

        if (solved.tryMerge(current, Compare.EQUAL))
            return null

        return solved
    }

    /**
     * Runs under the same lock as getItem. That call locks again, which a JVM monitor allows from
     * the same thread.
     */
    fun isVisibleAt(index: Int): Boolean {

        synchronized(lock) {
            val prepared = getItem(index)
                ?: return false

            when (source) {
                SourceType.SINGLE -> {

                    // SINGLE is visible only when the base node has exactly one token and a result
                    // exists.
                    if (CellRules.tokensOf(baseNode, false).size != 1)
                        return false

                    return result != null
                }

                SourceType.OPERATORS -> {

                    // An atomic item is visible even though it may count as a single node.
                    if (CellRules.isAtomic(prepared))
                        return true

                    if (currentSession.countNodes(prepared) <= 1)
                        return false

                    return true
                }

                SourceType.GROUPS -> return !CellRules.containsGroup(prepared)

                SourceType.FUNCTIONS -> {
                    if (!CellRules.containsFunctionCall(prepared))
                        return false

                    return !CellRules.containsGroup(prepared)
                }

                SourceType.SYMBOLS -> {
                    val solver = ExpressionSolver(currentSession)
                    val symbol = solver.getSymbol(prepared)
                        ?: return false

                    // The symbol must occur more than once, and the result must differ from the
                    // item.
                    if (solver.countSymbol(prepared, symbol) <= 1)
                        return false

                    val firstResult = result
                        ?: return false

                    if (firstResult.tryMerge(prepared, Compare.EQUAL))
                        return false

                    return true
                }

                SourceType.WRAPPED -> return !CellRules.containsGroup(prepared)
                else -> {}
            }
            // Reached only for a source that no branch above handles.
            Checks.failDefault()
            return false
        }
    }

    /**
     * Checks earlier siblings of the given kind for a node list item that evaluates equal to
     * value. The loop stops at this item, so later siblings are never compared.
     */
    fun hasMatchingPrior(value: Node?, kind: ItemKind): Boolean


    {

        var resolver: Resolver? = null
        for (other in ItemFilters.filterByKind(siblings, kind)) {

            if (other === this)
                break

            val resultList = other.getNodeList()
                ?: continue

            for (item in resultList) {

                // One Resolver is created on first need and reused for every item.
                if (resolver == null)
                    resolver = Resolver(SessionController.current()!!)

                val evaluated = currentSession.compile(item, false, false, resolver).evaluate()
                if (value?.tryMerge(evaluated, Compare.EQUAL) == true)
                    return true
            }
        }
        return false
    }

    /**
     * Returns a single node as is; anything larger is wrapped in a flagged, enabled Placeholder.
     */
    fun convertNode(node: Node): Node {

        if (currentSession.countNodes(node) == 1)
            return node

        val placeholder = Placeholder()
        placeholder.setFlagged(true)
        placeholder.setEnabled(true)
        placeholder.setChild(node)
        return placeholder
    }

    fun hasNoValue(): Boolean {
        return Builder.noValueChecker.isNoValue(baseNode)
    }

    /**
     * Checks run from cheapest to most costly. Loading and visibility checks come only after the
     * sign, origin and definition tests pass.
     */
    public override fun computeFlag(): Boolean {

        if (base != BufferSign.ACTIVE)
            return false

        // With no origin node, only the direct-choice case can still be shown.
        val origin = findNode(0, false, source == SourceType.SINGLE)
        if (origin == null)
            return hasDirectChoice()

        if (CellRules.containsDefinition(origin))
            return false

        synchronized(lock) {
            if (!ensureLoaded())
                return false
            // One visible item is enough; the scan stops at the first one.
            if (!(0 until items!!.size).asSequence()
                    .any { isVisibleAt(it) }
            ) return false
        }


        if (source != SourceType.SINGLE) {

            val value = getNodeOrNull()
                ?: return false


            // The value is rejected if any earlier FIXED, LOCKED, ROOT or NONE sibling already
            // produced it.
            if (hasMatchingPrior(value, ItemKind.FIXED)
                || hasMatchingPrior(value, ItemKind.LOCKED)
                || hasMatchingPrior(value, ItemKind.ROOT)
                || hasMatchingPrior(value, ItemKind.NONE)
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Returns false when the symbols of the operator-led children conflict. items is then reset,
     * so the next call tries loading again.
     */
    fun ensureLoaded(): Boolean {

        if (items != null)
            return true

        // key is cleared before loading so that it reflects only the children read in this pass.
        key = null
        items = mutableListOf()

        val children = baseNode.children
        val count = CellRules.listSize(children)
        for (i in 0 until count) {

            // When the session locale is not DEFAULT, each child is taken from a DEFAULT-locale
            // evaluation of the base node, which is repeated for every index.
            val item = if (currentSession.getLocale() != Locale2.DEFAULT)
                CellRules.childOf(evaluate(baseNode, Locale2.DEFAULT), i)
            else
                CellRules.childAt(children, i)

            if (item == null)
                continue

            var node = item

            if (CellRules.startsWithOperator(node)) {

                val symbol = CellRules.extractSymbol(node)
                if (symbol != null)
                    // The first symbol found sets key; a later, different symbol clears key and
                    // items and stops the load.
                    key.let { if (it != null) { if (symbol != it) { key = null; items = null; return (false) } } else key = symbol }

                node = CellRules.stripTrailingOperator(node)
            }

            // Only sources other than SINGLE pass their items through the session's prepare step.
            if (source != SourceType.SINGLE)
                node = currentSession.prepare(node)

            items!!.add(node)
        }
        return true
    }
}
