/*
 * Analyzes a single-variable expression and builds a list of labeled points: an intercept, the
 * roots returned by EquationSolver, and critical points classified as minimum, maximum or
 * inflection. computeFlag must run first, because it picks the one variable and creates the
 * evaluator that runWork and classifyRoot dereference with !!. loadNode triggers runWork lazily.
 * That fills results, which getResults exposes and which the action methods index by a number
 * passed as a string. When collectSamples is set, runWork also gathers finite numeric (x, y) pairs
 * into samples through addSamplePoint, and scanNeighborhood spreads a parametric root over twenty
 * integer values.
 */
package android.core

import java.math.BigDecimal

/**
 * collectSamples is fixed at construction and decides whether samples is allocated and filled.
 */
class ZeroCrossingFinder(node: Node, private val collectSamples: Boolean, sign: BufferSign, options: AngleUnit) : PagedNodeBuilder(node, sign, Filter.DEFAULT, false, options) {
    /**
     * Null unless collectSamples is set; runWork allocates it before any addSamplePoint call, and
     * addSamplePoint dereferences it.
     */
    private var samples: MutableList<ItemStrings?>? = null
    private var evaluator: Evaluator2? = null
    /**
     * Set by computeFlag to the sole variable found in the expression; later methods read it with
     * !!, so they depend on computeFlag having run.
     */
    private var variable: String? = null
    /**
     * Null until runWork runs; loadNode uses that null as the signal to run the work.
     */
    private var results: MutableList<OptionChoice?>? = null
    private val mode: ItemKind = ItemKind.o
    /**
     * True when options is RADIAN, when baseNode is not blank, or when baseNode is a function of a
     * derivable type whose first child is not blank; runWork searches for critical points only
     * when this is true.
     */
    private val isUnsupported: Boolean
        get() {
            if (options == AngleUnit.RADIAN) return true
            if (!Calculator.CellRules.isBlank(baseNode)) return true
            if (Calculator.CellRules.isFunction(baseNode)) {
                if (Flag.derivableTypes().contains((baseNode as ContainerNode).type) && !Calculator.CellRules.isBlank(
                        (baseNode as ContainerNode).getChildAt2(
                            0
                        )
                    )
                ) return true
            }
            return false
        }

    fun scanNeighborhood(ep1: Builder?, no1: Node?, no2: Node?) {
        // Without the checked symbol, the point is sampled once as is. Otherwise each integer i
        // from -10 up to 9 is substituted, because until excludes 10, which gives twenty sample
        // attempts.
        if (!Calculator.CellRules.containsSymbol(no1, "")) {
            addSamplePoint(ep1, no1, no2)
            return
        }
        val range = 10
        for (i in -range until range) {
            val no3 = Calculator.CellRules.simplify(
                ep1!!.substitute(
                    no1!!,
                    "",
                    Calculator.CellRules.createNumber(BigDecimal.valueOf(i.toLong()))
                )
            )
            addSamplePoint(ep1, no3, no2)
        }
    }

    override fun createCachedNode(): Node? {
        return null
    }

    override fun createKind(): ItemKind {
        return mode
    }

    /**
     * When z is true, the node is first placed as child 0 of a new container, so the Resolver
     * works on that wrapper; policy vb1 and the current options control the resolved form.
     */
    fun simplifyWith(no1: Node?, vb1: Policy?, z: Boolean): Node? {
        var no1 = no1
        if (z) {
            val pn1 = Calculator.CellRules.createContainer("")
            pn1.insertChild2(0, no1!!)
            no1 = pn1
        }
        val ce1 = Resolver(
            currentSession, BufferSign.DEFAULT, vb1, Filter.DEFAULT,
            Sort.DEFAULT, options
        )
        return ce1.resolve(no1!!)
    }


    /**
     * Evaluates x from no1 and y from no2. The pair is dropped silently if either evaluation
     * throws, is not a number, or converts to NaN or infinity, so samples holds only finite
     * points.
     */
    fun addSamplePoint(ep1: Builder?, no1: Node?, no2: Node?) {
        val cn1 = ItemStrings()
        val j = Calculator.CellRules
        val no3: Node?
        try {
            no3 = j.simplify(ep1!!.evaluate(no1!!, true))
        } catch (e: CalcException) {
            return
        }
        if (j.isNumber(no3)) {
            cn1.x = j.getBigDecimal(no3!!).toDouble()
            if (cn1.x.isNaN() || cn1.x.isInfinite()) return
            val no4: Node?
            try {
                no4 = j.simplify(ep1.evaluate(no2!!, true))
            } catch (e: CalcException) {
                return
            }
            if (j.isNumber(no4)) {
                cn1.y = j.getBigDecimal(no4!!).toDouble()
                if (!cn1.y.isNaN() && !cn1.y.isInfinite()) {
                    samples!!.add(cn1)
                }
            }
        }
    }

    /**
     * no1 is the second derivative, no2 the original expression and no3 a root of the first
     * derivative. The point goes to list for a minimum, to list2 for an inflection and to list1
     * otherwise; any CalcException drops it.
     */
    fun classifyRoot(
        ep1: Builder?,
        no1: Node?,
        no2: Node?,
        no3: Node?,
        list: MutableList<OptionChoice?>?,
        list1: MutableList<OptionChoice?>?,
        list2: MutableList<OptionChoice>?,
    ) {
        val range = 1.00001
        var hVal: Double
        var session = currentSession
        val ep2 = session.withOptions(Locale2.DEFAULT, EvalMode.CLASSIFY)
        try {
            var point: Node = no3!!
            // A root carrying a parameter is evaluated with zeroNode substituted, so the second
            // derivative is tested at a concrete value.
            if (Builder.containsParameter(no3)) point = Calculator.CellRules.simplify(
                ep2.substitute(
                    no3,
                    "",
                    Calculator.CellRules.zeroNode()
                )
            )!!
            val no4 =
                Calculator.CellRules.simplify(ep2.substitute(no1!!, variable!!, point))!!
            // The second derivative at the critical point decides its kind
            hVal = this.evaluator!!.evaluateToDouble(no4)
            // Values the evaluator treats as negligible become exactly zero, which sends them to
            // the neighbor comparison below instead of the sign test.
            if (hVal != 0.0 && Evaluator2.isNegligible(hVal)) {
                hVal = 0.0
            }
            if (hVal.isNaN()) return
            val key: ChoiceKey?
            if (hVal == 0.0) {
                // Compare with the values just below and just above the point
                val b1: Boolean = Calculator.CellRules.isZero(point)
                val hSubMin: Node?
                if (b1) hSubMin = Calculator.CellRules.createNumber(BigDecimal.valueOf(-1e-05))
                else hSubMin = ep1!!.divide(point, Calculator.CellRules.createNumber(BigDecimal.valueOf(range)))

                val no5: Node? = ep2.substitute(
                    no1!!,
                    variable!!,
                    hSubMin
                )
                val no6: Node? = Calculator.CellRules.simplify(no5)
                val h3 = evaluator!!.evaluateToDouble(no6!!)


                val hSubMax: Node?
                if (b1) hSubMax = Calculator.CellRules.createNumber(BigDecimal.valueOf(1e-05))
                else hSubMax = ep1!!.multiply(point, Calculator.CellRules.createNumber(BigDecimal.valueOf(range)))

                val no7: Node? = session.substitute(
                    no1!!,
                    variable!!,
                    hSubMax
                )
                val no8: Node? = Calculator.CellRules.simplify(no7)
                val h4 = evaluator!!.evaluateToDouble(no8!!)


                // hVal above both neighboring values counts as a maximum and below both as a
                // minimum; anything else, including ties, counts as an inflection.
                if (hVal > h4 && hVal > h3) key = ChoiceKey.MAXIMUM
                else if (hVal < h4 && hVal < h3) key = ChoiceKey.MINIMUM
                else key = ChoiceKey.INFLECTION
            } else {
                // A negative second derivative, for example -3, gives MAXIMUM; any positive value
                // gives MINIMUM.
                if (Math.signum(hVal) < 0) key = ChoiceKey.MAXIMUM
                else key = ChoiceKey.MINIMUM
            }
            val ce: Policy?
            if (no3.isMarked) {
                ce = Policy.DECIMAL
                session = ep1!!
            } else {
                ce = alignment
            }
            // The y coordinate comes from the original expression at the root no3 itself, not at
            // the zero-substituted point used for classification.
            val no5: Node? = Calculator.CellRules.simplify(session.substitute(no2!!, variable!!, no3))

            if (no5 == null) return

            if (collectSamples) addSamplePoint(ep1, no3, no5)

            var no6: Node? = no3

            // x is wrapped before resolving and y is not, which matches how runWork builds its
            // intercept and root entries.
            no6 = simplifyWith(no6, ce, true)

            var no7: Node? = no5
            no7 = simplifyWith(no7, ce, false)

            val bl1 = OptionChoice(key, no6, no7)
            if (key == ChoiceKey.MINIMUM) {
                list!!.add(bl1)
                return
            }
            if (key == ChoiceKey.INFLECTION) {
                list2!!.add(bl1)
                return
            }
            list1!!.add(bl1)
        } catch (ignored: CalcException) {
        }
    }

    override fun canEvaluate(): Boolean {
        return false
    }

    /**
     * s must parse as an index into results, or toInt throws. OPEN resolves the chosen node,
     * resets the session model, loads it and saves state, returning true. COPY renders the node to
     * text for the session listener and returns false. DEFAULT goes to the superclass.
     */
    override fun performSimpleAction(ll1: Type, s: String?): Boolean {
        val index = s!!.toInt()
        if (ll1 == Type.OPEN) {
            val no1 = results!![index]!!.getNode()
            val sz1 = SessionController.getInstance()!!
            val ce1 = Resolver(sz1)
            val no2 = ce1.resolveNode(no1!!)
            sz1.resetModel()
            sz1.load(no2!!, base, alignment, this.pageType, true, false)
            sz1.saveState(true)
            return true
        } else if (ll1 == Type.COPY) {
            val no1 = results!![index]!!.getNode()!!
            val hj1 = ExpressionParser2.getInstance()!!
            val s1 = hj1.render(no1)
            val sz1 = SessionController.getInstance()!!
            val i1 = sz1.getListener()!!
            i1.receiveText(s1)
            return false
        } else if (ll1 == Type.DEFAULT) {
            return super.performSimpleAction(ll1, s)
        }
        return false
    }

    public override fun parseActions(s: String?): Array<out Type?>? {
        val index = s!!.toInt()
        // Entries with no node offer only the DEFAULT action.
        if (this.results!![index]!!.getNode() == null) return arrayOf(Type.DEFAULT)
        return super.parseActions(s)
    }

    override fun loadNode(): Node? {
        // Work runs only while results is null, the returned node is always null, and results are
        // read through getResults.
        if (this.results == null) this.runWork()
        return null
    }

    fun loadResult() {
        // The evaluator is created once and takes the angle unit from options at that moment.
        if (this.evaluator == null) {
            evaluator = Evaluator2()
            (evaluator as Evaluator2).angleUnit = this.options
        }
    }

    fun runWork() {
        val no3: Node?
        val no8: Node

        val limit = 10
        // Each run starts from a fresh results list, so repeated calls do not accumulate entries.
        results = ArrayList()
        if (collectSamples) samples = ArrayList()
        this.initPrintLayout()

        var ep1 = currentSession
        // ep2 is used for substitution and solving and has its strict flag changed later; ep3 adds
        // SAMPLING options for evaluating samples and the second derivative.
        val ep2 = ep1.copy()
        val ep3 = ep2.withOptions(Locale2.DEFAULT, EvalMode.SAMPLING)

        val no2: Node? = findNode(0, false, false)
        no3 = simplifyWith(Calculator.CellRules.emptyNode(), alignment, true)

        // Value of the expression with the variable replaced by emptyNode()
        try {
            val no4: Node? = ep2.substitute(no2!!, variable!!, Calculator.CellRules.emptyNode())
            val no5 = Calculator.CellRules.simplify(no4)!!
            if (collectSamples) addSamplePoint(ep3, Calculator.CellRules.emptyNode(), no5)
            val no6 = simplifyWith(no5, this.alignment, false)
            results!!.add(OptionChoice(ChoiceKey.INTERCEPT, no3, no6))
        } catch (ce: CalcException) {
            // If the substitution or simplification fails, the intercept is still listed, with a
            // null y.
            results!!.add(OptionChoice(ChoiceKey.INTERCEPT, no3, null))
        }

        // Roots of the expression
        val py1 = EquationSolver(evaluator, ep2)
        // The solver's limitCount and the solve call share the same cap of 10.
        py1.limitCount = limit
        try {
            val pe = py1.solveForVariable(no2!!, variable!!, limit)

            val list: MutableList<Node?>? = Calculator.CellRules.collectSolutions(pe)
            if (list != null) for (no4 in list) {
                if (collectSamples) scanNeighborhood(ep3, no4, Calculator.CellRules.emptyNode())
                var no5 = simplifyWith(no4, Policy.DECIMAL, true)
                // Each root's y coordinate is taken from emptyNode() rather than from evaluating
                // the expression at the root.
                val no6 = simplifyWith(
                    Calculator.CellRules.emptyNode(),
                    alignment, false
                )
                results!!.add(OptionChoice(ChoiceKey.ROOT, no5, no6))
            }
        } catch (ignored: CalcException) {
        }

        // Critical points from the first and second derivatives
        if (isUnsupported) {
            var no4: Node? = null
            var no5: Node? = null
            var np1: Differentiator? = null
            try {
                np1 = Differentiator(currentSession)
                // First derivative; a failure here leaves no4 null and skips the critical-point
                // search.
                no4 = np1.simplifyExpression(no2!!, variable!!)
            } catch (ce: CalcException) {
                no4 = null
            }

            if (no4 != null) {
                try {
                    // The second derivative is taken from the first and then evaluated in the
                    // sampling session. If differentiation throws, no5 stays null; if only
                    // evaluation throws, no5 keeps the unevaluated derivative.
                    no5 = np1!!.simplifyExpression(no4, variable!!)
                    no5 = Calculator.CellRules.simplify(ep3.evaluate(no5, false))
                } catch (ignored: CalcException) {
                }
            }


            if (no4 != null && no5 != null) {

                no8 = no4


                // A first derivative without the variable gives nothing to solve, so no critical
                // points are added.
                if (Calculator.CellRules.containsSymbol(no8, variable)) {
                    val list = ArrayList<OptionChoice?>()

                    val list1 = ArrayList<OptionChoice?>()

                    val list2 = ArrayList<OptionChoice>()
                    // Strictness is switched off on ep2, the session the solver was built with,
                    // before the first derivative is solved.
                    ep2.setStrict(false)

                    val pe = try {
                        py1.solveForVariable(no8, variable!!, limit)
                    } catch (ignored: CalcException) {
                        null
                    }

                    val l = Calculator.CellRules.collectSolutions(pe)

                    if (l != null) {
                        for (no7: Node? in l) classifyRoot(
                            ep3,
                            no5, no2, no7, list, list1, list2
                        )
                        // Results are appended as all minima, then all maxima, then inflections,
                        // regardless of their order along the axis.
                        results!!.addAll(list)
                        results!!.addAll(list1)
                        results!!.addAll(list2)
                    }
                }
            }
        }
    }

    /**
     * Rejects operator lists, excluded function types, a missing first child, groups, a
     * non-default base, and a missing expression. It also requires exactly one variable, so an
     * expression in x and y returns false. Reaching the variable check stores the variable and
     * creates the evaluator; the result is then true only if that evaluator supports the
     * expression.
     */
    override fun computeFlag(): Boolean {
        if (Calculator.CellRules.isOperatorList(baseNode)) return false
        if (Calculator.CellRules.isFunction(baseNode)) {
            if (Flag.excludedTypes().contains((baseNode as ContainerNode).type)) return false
        }

        val no1 = baseNode!!.firstChild
        if (no1 == null) return false
        if (Calculator.CellRules.containsGroup(no1)) return false
        if (base != BufferSign.DEFAULT) return false

        val no2: Node = findNode(0, false, false) ?: return false

        val list: MutableList<String> = Calculator.CellRules.findVariables(no2, true)
        if (list.size != 1) return false
        variable = list[0]
        loadResult()

        if (!evaluator!!.supports(no2)) return false
        return true
    }

    fun getResults(): MutableList<OptionChoice?>? {
        return results
    }

    companion object {

    }
}
