/*
 * Keeps lists of branches and condition terms either ordered or free of duplicates, and checks and
 * normalises expression trees. insertSorted and insertSortedTerm keep a list ascending alongside a
 * parallel score list. addUnique handles the shared true and false constraints specially.
 * addAbsorbing drops or replaces entries through strict merging and subsumption. validate rejects
 * chained relations and nested conditions.
 */
package android.core

class ExpressionHelper {
    /**
     * Only d1's magnitude is taken and d2 is used as given, so a negative d2 always gives false.
     */
    fun absLessThan(d1: Double, d2: Double): Boolean {
        return if (d1.isNaN()) false else Math.abs(d1) < d2
    }

    /**
     * Uses an absolute tolerance of 1e-08, so nearlyEquals(1.0, 1.000000005) is true and
     * nearlyEquals(1.0, 1.00000002) is false; a NaN d1 is never equal.
     */
    fun nearlyEquals(d1: Double, d2: Double): Boolean {
        return if (d1.isNaN()) false else Math.abs(d1 - d2) < 1e-08
    }

    fun sameBounds(a: ComplexDouble, b: ComplexDouble): Boolean {
        return nearlyEquals(a.getReal(), b.getReal()) &&
                nearlyEquals(a.getImaginary(), b.getImaginary())
    }

    /**
     * Inserts item so that scoreList stays ascending and targetList stays parallel to it;
     * scoreList must be non-null and as long as targetList. With scores [1.0, 3.0], a score of 2.0
     * goes to index 1, and a score of 3.0 goes before the existing 3.0, or is dropped when
     * allowDuplicates is false.
     */
    fun insertSorted(targetList: MutableList<Branch>, scoreList: MutableList<Number>?,
                     item: Branch, allowDuplicates: Boolean, considerVolume: Boolean) {
        val hasher = DecimalMath.helper.getLastSeed()
        val numService = Builder.getInstance()
        val transform = numService.analyze(StateHolder2(item, 0))
        // The score is the item's analysed base divided by its step, through divide2.
        var condition = hasher.divide2(transform.getBase(), transform.getStep()).toDouble()
        if (considerVolume) {
            // Rounding to 7 places lets scores that differ only beyond that compare equal as
            // duplicates.
            condition = Evaluator2.round(condition, 7)
        }
        val count = targetList.size
        var k = 0
        while (k < count) {
            val currentScore = scoreList!!.get(k).toDouble()
            if (condition <= currentScore) {
                // Because the list is ascending, the first score not below condition is the only
                // place where an equal score can sit.
                if (condition == currentScore && !allowDuplicates) {
                    return
                }
                targetList.add(k, item)
                scoreList.add(k, condition)
                return
            }
            k++
        }
        targetList.add(item)
        scoreList!!.add(condition)
    }

    /**
     * Uses the same ordering as insertSorted, but the score comes from the term's second part.
     */
    fun insertSortedTerm(targetList: MutableList<TermInput>, scoreList: MutableList<Number>?,
                         item: TermInput, allowDuplicates: Boolean, considerVolume: Boolean) {
        val hasher = DecimalMath.helper.getLastSeed()
        val numService = Builder.getInstance()
        val transform = numService.analyze(StateHolder2(item.getSecond(), 0))
        var condition = hasher.divide2(transform.getBase(), transform.getStep()).toDouble()
        if (considerVolume) {
            condition = Evaluator2.round(condition, 7)
        }
        val count = targetList.size
        var k = 0
        while (k < count) {
            val currentScore = scoreList!!.get(k).toDouble()
            if (condition <= currentScore) {
                if (condition == currentScore && !allowDuplicates) {
                    return
                }
                targetList.add(k, item)
                scoreList.add(k, condition)
                return
            }
            k++
        }
        targetList.add(item)
        scoreList!!.add(condition)
    }

    fun getTrueValue(): TermInput {
        return EquationSolver.getTrueConstraint()
    }

    fun getFalseValue(): TermInput {
        return EquationSolver.getFalseConstraint()
    }

    /**
     * The true constraint replaces the whole pool, and the false constraint is ignored unless the
     * pool is empty. With considerVolume, entries count as duplicates only when both second parts
     * are numbers that are equal after rounding to 7 places; in that mode no other pair is a
     * duplicate. Without considerVolume, equals decides.
     */
    fun addUnique(entry: TermInput, pool: MutableList<TermInput>, allowDuplicates: Boolean,
                  considerVolume: Boolean = false) {
        if (entry === getTrueValue()) {
            pool.clear()
            pool.add(entry)
            return
        }
        var count = pool.size
        if (count > 0 && entry === getFalseValue()) {
            return
        }
        var index = 0
        var fullValue: Double? = null
        while (index < count) {
            val term = pool.get(index)
            if (considerVolume) {
                val leftShard = entry.getSecond()
                val rightShard = term.getSecond()
                val logicRules = Calculator
                if (logicRules.isNumber(leftShard) && logicRules.isNumber(rightShard)) {
                    if (fullValue == null) {
                        val number = logicRules.getBigDecimal(leftShard)
                        fullValue = Evaluator2.round(number.toDouble(), 7)
                    }
                    val number = logicRules.getBigDecimal(rightShard)
                    val otherValue = Evaluator2.round(number.toDouble(), 7)
                    if (!allowDuplicates && fullValue == otherValue) {
                        return
                    }
                }
            } else if (!allowDuplicates && entry == term) {
                return
            }
            // The false constraint is dropped as soon as anything else is added
            if (term === getFalseValue()) {
                // removeAt shifts later items left, so count and index are decremented to make the
                // loop revisit this position.
                pool.removeAt(index)
                count--
                index--
            }
            index++
        }
        pool.add(entry)
    }

    /**
     * Acts on the first pool entry, in order, that applies. The candidate is dropped if tryMerge
     * reports a merge with that entry or if the entry subsumes it. If the candidate subsumes the
     * entry, only that entry is replaced in place. When no entry applies, the candidate is
     * appended.
     */
    fun addAbsorbing(pool: MutableList<Branch>, candidate: Branch) {
        var index = 0
        for (existing in pool) {
            if (candidate.tryMerge(existing, Compare.STRICT)) return
            if (isSubsumedBy(candidate, existing)) return
            if (isSubsumedBy(existing, candidate)) {
                pool.set(index, candidate)
                return
            }
            index++
        }
        pool.add(candidate)
    }

    fun addAllAbsorbing(pool: MutableList<Branch>, incoming: List<Branch>) {
        for (entry in incoming) {
            this.addAbsorbing(pool, entry)
        }
    }

    // True when [small] has fewer elements than [large] and each of them matches one in [large]
    fun isSubsumedBy(small: Branch, large: Branch): Boolean {
        val logicRules = Calculator
        // A node that is not an operator list counts as one element, itself. For example, small =
        // a and large = a list of a and b give counts 1 and 2, and a matching a yields true.
        val countA = if (logicRules.isOperatorList(small)) small.getChildCount() else 1
        val countB = if (logicRules.isOperatorList(large)) large.getChildCount() else 1
        // Equal counts never subsume, so two identical lists do not absorb each other here.
        if (countA >= countB) return false
        var i = 0
        while (i < countA) {
            val leftItem = if (countA == 1) small else (small as Group).getChildAt(i)
            var found = false
            var j = 0
            while (j < countB) {
                val rightItem = if (countB == 1) large else (large as Group).getChildAt(j)
                if (leftItem.tryMerge(rightItem, Compare.STRICT)) {
                    found = true
                    break
                }
                j++
            }
            if (!found) return false
            i++
        }
        return true
    }

    /**
     * With forceAppend the item is appended even when an equal one is already present.
     */
    fun addIfAbsent(item: Branch, collection: MutableList<Branch>, forceAppend: Boolean) {
        for (existing in collection) {
            if (!forceAppend && item == existing) {
                return
            }
        }
        collection.add(item)
    }

    fun addTerm(label: Branch, condition: Branch, pool: MutableList<TermInput>, allowDuplicates: Boolean) {
        var pair = TermInput(label, condition)
        this.addUnique(pair, pool, allowDuplicates)
    }

    /**
     * Validates each top-level element of an operator list separately, or the input itself
     * otherwise.
     */
    fun checkAll(input: Branch) {
        val debugOut: List<Branch>
        val structureAnalyzer = Calculator
        if (structureAnalyzer.isOperatorList(input)) {
            val loopContainer = input as Group
            debugOut = loopContainer.getChildList()
            for (b in debugOut) {
                this.validate(b)
            }
        } else {
            this.validate(input)
        }
    }

    /**
     * Throws TOO_MANY_RELATIONS at the second relational operator in a sequence, so a < b < c
     * fails. It then throws NESTED_CONDITION if any direct child holds a condition operator at any
     * depth, though the item itself may be one.
     */
    fun validate(item: Branch) {
        val structureAnalyzer = Calculator
        if (structureAnalyzer.isSequence(item)) {
            val loopContainer = item as Sequence
            val limit = loopContainer.operatorCount()
            var counter = 0
            var index = 0
            while (index < limit) {
                val charTrigger = loopContainer.getOperator(index)
                val guards = Flag.RELATIONAL
                if (guards.contains(charTrigger) && ++counter > 1) {
                    throw CalcException(ErrorCode.TOO_MANY_RELATIONS)
                }
                ++index
            }
        }
        val countTest = item.getChildCount()
        for (k in 0 until countTest) {
            val child = item.getChildAt(k)
            if (structureAnalyzer.containsOperatorDeep(child, Flag.CONDITION)) {
                throw CalcException(ErrorCode.NESTED_CONDITION)
            }
        }
    }

    /**
     * Null maps to null. Otherwise each term becomes its second part when that is defined, or else
     * a CONDITION operation joining first and second, in input order.
     */
    fun mapTerms(input: List<TermInput>?): List<Branch>? {
        if (input == null) return null
        val output = ArrayList<Branch>()
        for (t in input) {
            val res = if (t.isSecondDefined()) t.getSecond() else Calculator.createOperation(t.getFirst(), Flag.CONDITION, t.getSecond())
            output.add(res)
        }
        return output
    }

    // Rounds every defined number in the tree to 8 places
    fun roundNumbers(node: Branch) {
        val logicRules = Calculator
        if (logicRules.isNumber(node) && logicRules.containsDefinition(node)) {
            val hasher = DecimalMath.helper
            val numberData = node as Atom
            val valOrig = numberData.exactValue!!
            val rounded = hasher.roundToScale(valOrig, 8)
            // Both the stored value and the single child node are replaced so that they agree.
            numberData.setValue(rounded, true)
            node.setSingleChild(Evaluator2.createNumberNode(rounded))
        }
        // The child count is read after the replacement, so the new number node is also visited.
        val count = node.getChildCount()
        var index = 0
        while (index < count) {
            val child = node.getChildAt(index)
            this.roundNumbers(child)
            ++index
        }
    }
}
