/*
 * Turns key presses into edits of a calculator's CalcState, which is held in modelState.
 * notifyEvent routes each key by its group to the digit, operator, function, command or
 * special-key handlers. Digit and editing handlers change the pending entry's text buffers and
 * then call refreshInput and commit. Operator and function handlers first call prepareForEdit,
 * which turns the pending entry into an evaluated record on top of the stack. They then push
 * operators, fold the stack through appendOperator or replace the top record, and end with
 * finishEdit. commit re-formats the current record through resetDisplayValueFor and sends REFRESH
 * to the listener. config supplies evaluation and conversion throughout.
 */
package android.core

import java.math.BigDecimal

/**
 * Every access to modelState casts it to CalcState, so createModel must keep returning a CalcState
 * or each of those casts throws ClassCastException.
 */
open class CalculatorController : SessionController() {

    /**
     * Read back through isReady; no method of this class assigns it.
     */
    @JvmField
    var isLocked: Boolean = false

    /**
     * Fixed at STANDARD because it is a val; calculatorMode returns it.
     */
    @JvmField
    val mode: CalcMode = CalcMode.STANDARD

    /** Set when an operation has just put its result on the display. */
    @JvmField
    var isDirty: Boolean = false

    /**
     * Called by applyNumberOrOperator just before an OPEN_PAREN is pushed. After the pending entry
     * has been committed, it does nothing unless the stack top is an editing record. If
     * isDecimalAllowed reports that record as closed, the record is popped. Otherwise
     * IMPLICIT_MULTIPLY is applied, so a value typed just before "(" becomes the left operand of
     * that operator.
     */
    private fun commitPendingInput() {
        // prepareForEdit reads pendingEntry, so it is skipped when isErrorState is true.
        if (!isErrorState()) {
            prepareForEdit()
        }

        if ((modelState!! as CalcState).isStackEmpty() || !(modelState as CalcState).isTopEditing()) {
            return
        }

        if (isDecimalAllowed()) {
            (modelState as CalcState).popRecord()
            return
        }

        applyOperator(ActionType2.IMPLICIT_MULTIPLY)
    }

    /**
     * The old unit must be read before rotate() changes rotation, because convertAngle needs both
     * the unit the value is in and the unit it moves to.
     */
    private fun cycleAngle(no1: Node): Node {
        val uc1 = rotation
        rotate()

        val uc2 = rotation
        val ep1 = config!!

        return ep1.convertAngle(no1, uc1, uc2)
    }

    /**
     * Makes sure the number text ends in a digit, then refreshes and commits the entry. It returns
     * true only when it reaches commit.
     */
    private fun ensureTrailingDigit(): Boolean {
        val builder = (modelState!! as CalcState).inputText
        var s = ""
        if (builder.indexOf("") != -1) {
            return false
        }

        // An empty buffer becomes "0", and "3." becomes "3.0"; "3.5" is left as it is.
        val len = builder.length
        if (len == 0 || !Character.isDigit(builder[len - 1])) {
            builder.append('0')
        }

        if (builder.indexOf("") == -1) {
            s = ""
            if (builder.indexOf("") != -1) {
                s = ""
            }
        }
        builder.append(s)

        (modelState as CalcState).refreshInput()
        commit()
        return true
    }

    /**
     * Gate used by toggleFraction(true). It returns true in error state. It returns false while
     * the exponent is being typed (isFrozen) or when isInputEmpty reports the entry as empty.
     * Otherwise it depends on a search of inputText.
     */
    private fun canAcceptInput(): Boolean {
        if (isErrorState()) {
            return true
        }

        // isFrozen marks exponent entry: startExponent and appendNumberToBuffer set it, and
        // appendChar then writes to exponentText instead of inputText.
        if ((modelState!! as CalcState).isFrozen) {
            return false
        }

        if (isInputEmpty()) {
            return false
        }

        return (modelState as CalcState).inputText.indexOf("") == -1
    }

    /**
     * The returned CalcState becomes modelState, which the rest of the class casts to.
     */
    override fun createModel(): Session {
        return CalcState()
    }

    /**
     * Walks actionQueue items from index 0 upward and stops at the first one that decides the
     * answer.
     */
    override fun lastValue(): Node? {
        val tf1 = (modelState!! as CalcState).actionQueue!!
        val deque = tf1.getItems()
        val size = deque.size
        for (i1 in 0 until size) {
            val bh1 = deque[i1]
            // A record holding a value gives that value. Example: items [record 7, operator,
            // record 2] return 7.
            if (bh1.isUseCustom) {
                val rj1 = bh1.getCustomValue()!!
                return rj1.value!!
            }
            // When an OPEN_PAREN operator comes before any record, nothing has been typed inside
            // the bracket yet, so zero stands in as the value.
            if (!bh1.isUseCustom && bh1.getMode() === ActionType2.OPEN_PAREN) {
                return Nodes.number(BigDecimal.ZERO)
            }
        }

        // Reached only when the queue holds neither a record nor an OPEN_PAREN. Checks.unreachable
        // reports this, and the caller then gets null.
        Checks.unreachable()
        return null
    }

    /**
     * Produces the evaluated form of a node, and every operator path runs operands through it. A
     * complete number that already has a decimalValue comes back unchanged with no evaluation. Any
     * other node is run through an Editor built from a derived evaluator. On success the result
     * attached to the node is returned; otherwise a CalcException carries the node's error code.
     * Callers such as load, setRotation and applyDisplay catch it, while the operator methods let
     * it propagate.
     */
    fun storeRecord(no1: Node): Node {
        if (Nodes.isNumber(no1) && !no1.isIncomplete() && (no1 as Atom).decimalValue != null) {
            return no1
        }
        val vr1 = Editor(evalContext())
        val ep1 = config!!
        vr1.evaluator = ep1.derive()
        vr1.expression = no1
        vr1.run()
        // The error code is read from the node itself, not from the Editor, after run() has
        // finished.
        if (no1.getErrorCode() !== ErrorCode.OK) {
            throw CalcException(no1.getErrorCode())
        }

        return no1.getResult()!!
    }

    /**
     * The entry being typed takes priority over entryText. With neither present the alignment is
     * PLAIN. toggleFraction compares this result with the policy it is toggling.
     */
    override fun getRecordAlignment(): Policy {
        val node: Node? = if ((modelState!! as CalcState).pendingEntry != null) {
            (modelState as CalcState).pendingEntry
        } else {
            (modelState as CalcState).entryText
        }
        if (node != null) {
            return resolvePolicy(node)
        }

        return Policy.PLAIN
    }

    /**
     * Ignores the policy and returns ValueKind.l. setLayoutAlignment passes the result to config,
     * so config's value kind does not depend on the display mode.
     */
    override fun getSource(ndm: Policy): ValueKind {
        return ValueKind.l
    }

    fun resetDefaults() {
        Checks.fail()
    }

    /**
     * Committing the typed entry first means the base navigation sees it as a record instead of a
     * half-edited buffer.
     */
    override fun navigateTo(i1: Int) {
        prepareForEdit()
        super.navigateTo(i1)
    }

    /**
     * Re-formats the current record's display text. When modelState is busy, formatting is
     * skipped, but the REFRESH callback is still sent. A pending entry is formatted directly.
     * Otherwise a record with a value goes through applyRecord with validation on. currentRecord
     * throws if currentMove is null, so that getter must have a move to return.
     */
    fun resetDisplayValueFor(ndm: Policy?) {
        if (!modelState!!.isBusy()) {
            val rj1 = this.currentRecord
            val no1 = (modelState as CalcState).pendingEntry
            if (no1 != null) {
                val fb1 = filter
                val vb2 = resolvePolicy(no1)
                // Non-plain entries, namely fraction, mixed, scientific and symbolic ones,
                // override the user's filter. Example: a pending 3/4 resolves to FRACTION and is
                // formatted with Filter.AUTO even when filter is FIXED.
                val fb2 = if (vb2 !== Policy.PLAIN)
                    Filter.AUTO
                else
                    fb1
                val ce1 = Resolver(this)
                ce1.policy = ndm
                ce1.filter = fb2
                ce1.simplify = true
                rj1!!.display = ce1.format(no1)
                rj1.policy = vb2
            } else if (rj1 != null && rj1.value != null) {
                // No base override is passed, and z = true makes applyRecord validate the value
                // before formatting.
                applyRecord(rj1, null, ndm, filter, true)
            }
        }
        val i1 = listener
        i1?.onCallback(ActionCallback.REFRESH)
    }

    // Keys are dispatched by ordinal; the decimal digit keys run from DIGIT_0 to DIGIT_9.
    override fun handleEvent(vc1: ActionType2) {
        when (vc1.ordinal) {
            1 -> resetModel()
            3 -> clearMode()
            52 -> refresh()
            53 -> goForward()
            in ActionType2.DIGIT_0.ordinal..ActionType2.DIGIT_9.ordinal -> try {
                // symbol minus '0' turns a digit key into an index; DIGIT_7 gives 7. A score of 1
                // sends the index to navigateTo, and any other score sends it to recallSlot.
                if (modelState!!.score == 1) {
                    navigateTo(vc1.symbol - '0')
                } else {
                    recallSlot(vc1.symbol - '0')
                }
            } finally {
                clearMode()
            }
            else -> clearMode()
        }
    }

    /**
     * Handles keys in the SPECIAL group. The four base keys go to setDigitMode, and an ordinal not
     * listed is reported through Checks.fail with the key's text.
     */
    open fun onSpecialKey(vc1: ActionType2, s: String?) {
        when (vc1.ordinal) {
            ActionType2.BASE_HEX.ordinal, ActionType2.BASE_OCT.ordinal, ActionType2.BASE_DEC.ordinal, ActionType2.BASE_BIN.ordinal -> setDigitMode(vc1)
            52 -> refresh()
            53 -> goForward()
            47 -> redo()
            48 -> undo()
            49 -> clear()
            50 -> retry()
            51 -> goBack()
            106 -> finishNumberEntry()
            107 -> toggleScientific()
            110 -> toggleFraction(true)
            111 -> toggleFraction(false)
            162, 241, 129, 136, 157, 239, 16 -> highlightAction(vc1)
            // The text argument is force-unwrapped, so this key must arrive with a non-null s.
            240 -> insertText(s!!)
            else -> Checks.fail("" + vc1)
        }
    }

    // Folds the stack while the pending operator binds at least as tightly as vc1.
    fun appendOperator(vc1: ActionType2?, z: Boolean) {
        val ep1 = config
        while (true) {
            // A lone value, or a value with one operator, cannot be folded.
            if ((modelState!! as CalcState).stackSize <= 2) {
                break
            }

            var i2 = 0
            val bh1: BinOp = (modelState as CalcState).getItem(0)

            // Index 0 is the stack top. An operator on top is skipped (i2 = 1) so the fold happens
            // beneath it.
            if (!bh1.isUseCustom) {
                if (bh1.mode === ActionType2.OPEN_PAREN) {
                    break
                }
                // A CLOSE_PAREN on top is popped and pushed again. If the stack then reads ),
                // value, (, the brackets are dropped and the bare value is pushed back. Example:
                // (, 5, ) becomes 5. A CLOSE_PAREN key stops after one pair, and any other key
                // keeps folding.
                if (bh1.mode === ActionType2.CLOSE_PAREN) {
                    (modelState as CalcState).popType()
                    (modelState as CalcState).pushOperator(ActionType2.CLOSE_PAREN)
                    val bh2 = (modelState as CalcState).getItem(2)
                    if (!bh2.isUseCustom && bh2.mode === ActionType2.OPEN_PAREN) {
                        Checks.check((modelState as CalcState).getItem(1).isUseCustom)
                        (modelState as CalcState).popType()
                        val rj1 = (modelState as CalcState).popRecord()
                        (modelState as CalcState).popType()
                        (modelState as CalcState).pushRecord(rj1)
                        if (vc1 == ActionType2.CLOSE_PAREN) {
                            break
                        }
                        continue
                    }
                }
                i2 = 1
            } else {
                i2 = 0
            }

            // Folding needs three items below the skipped operator, so i2 + 3 items in total.
            if ((modelState as CalcState).stackSize < i2 + 3) {
                break
            }

            val bh2 = (modelState as CalcState).getItem(i2)
            val bh3 = (modelState as CalcState).getItem(i2 + 1)
            val bh4 = (modelState as CalcState).getItem(i2 + 2)
            // Only the shape record, operator, record is folded; any other arrangement ends the
            // loop.
            if (bh2.isUseCustom && !bh3.isUseCustom && bh4.isUseCustom) {
                // With exactly a, op, b and repeat enabled, op and the top operand b are saved as
                // repeatOperator and repeatOperand. updateOperatorNode later reapplies them. This
                // happens only when vc1 binds no tighter than op.
                if (i2 == 0 && (modelState as CalcState).stackSize == 3 && modelState!!.repeatEnabled) {
                    if (vc1!!.precedence <= bh3.mode.precedence) {
                        modelState!!.repeatOperator = bh3.mode
                        val nj2 = modelState!!
                        val rj1 = bh2.getCustomValue()!!
                        val no1 = rj1.value!!
                        nj2.repeatOperand = storeRecord(no1)
                    }
                }

                // A new key that binds more tightly than the operator below leaves that operator
                // waiting, so a later fold applies it after the tighter one.
                val i3 = bh3.mode.precedence
                if (i3 < vc1!!.precedence) {
                    break
                }

                // z reaches evaluateBinary only when this fold reduces the whole three-item stack.
                val z2 = (modelState as CalcState).stackSize == 3 && z
                var rj1 = bh2.getCustomValue()!!
                var no1 = rj1.value
                val no2 = storeRecord(no1!!)
                rj1 = bh4.getCustomValue()!!
                no1 = rj1.value
                val no4 = storeRecord(no1!!)
                // The deeper record (i2 + 2) is the left operand and the record nearer the top is
                // the right operand, so a, MINUS, b gives a minus b.
                val no5 = ep1!!.evaluateBinary(bh3.mode, null, no4, no2, z2)

                // The skipped top operator is lifted off before the three items are replaced, and
                // it is pushed back above the result so the pending key stays last.
                var bh5: BinOp? = null
                if (i2 == 1) {
                    bh5 = (modelState as CalcState).popItem()
                }

                (modelState as CalcState).popRecord()
                (modelState as CalcState).popType()
                (modelState as CalcState).popRecord()

                (modelState as CalcState).pushResult(no5, ep1.getValueKind(), ep1.getEntryMode())

                if (i2 == 1) {
                    (modelState as CalcState).pushItem(bh5)
                }
            } else {
                break
            }
        }

        // After folding, no CLOSE_PAREN may remain, because each one must have been matched and
        // dropped above.
        Checks.check((modelState as CalcState).countOf(ActionType2.CLOSE_PAREN) == 0)
    }

    /**
     * Used for DOUBLE_ZERO and TRIPLE_ZERO. It returns true if at least one '0' was accepted.
     */
    fun appendDigits(i1: Int): Boolean {
        var z = false
        for (i2 in 0 until i1) {
            // A non-short-circuit or, so every appendChar call runs even after one has succeeded.
            // Example: if the buffer fills after the first zero, the result is still true.
            z = z or appendChar('0')
        }

        return z
    }

    /**
     * Delegates to CalcState.hasNoValue. When it is false, prepareForEdit, takeInput and the
     * buffer edits treat pendingEntry and its text buffers as present.
     */
    fun isErrorState(): Boolean {
        return (modelState!! as CalcState).hasNoValue()
    }

    /**
     * Commits any typed entry into the top record before the base class clears.
     */
    override fun clear() {
        prepareForEdit()
        super.clear()
    }

    /**
     * Returns true only when the number being typed is a fraction. startExponent and
     * appendDecimalPoint refuse input in that case.
     */
    fun isDigitAllowed(): Boolean {
        if (isErrorState()) {
            return false
        }

        return Nodes.isFraction((modelState!! as CalcState).currentNumber)
    }

    open fun notifyViewDisplay() {
        val i1 = listener
        i1?.onDisplay()
    }

    /**
     * Commits the typed entry before the base class refreshes.
     */
    override fun refresh() {
        prepareForEdit()
        super.refresh()
    }

    /**
     * Applies a one-operand function key to the top value and replaces it with the result.
     */
    open fun applyOperatorSelection(vc1: ActionType2) {
        var vc = vc1

        // While a selection is active, the key is first mapped through normalizeKey, and every
        // later comparison uses the mapped key.
        if (modelState!!.isSelected()) {
            vc = this.normalizeKey(vc)
        }

        // ANGLE_CONVERT bypasses evaluation and goes to clearAllEdits, which closes an open menu
        // or cycles the angle unit.
        if (vc === ActionType2.ANGLE_CONVERT) {
            clearAllEdits()
            return
        }

        prepareForEdit()

        val rj1 = (modelState as CalcState).popRecord()
        val no1 = rj1!!.value
        val no2 = storeRecord(no1!!)
        val ep1 = config
        val no3: Node
        if (vc === ActionType2.TO_DEGREES || vc === ActionType2.TO_RADIANS || vc === ActionType2.TO_GRADIANS) {
            val uc1: AngleUnit = if (vc === ActionType2.TO_DEGREES) {
                AngleUnit.DEGREES
            } else if (vc === ActionType2.TO_RADIANS) {
                AngleUnit.RADIANS
            } else {
                AngleUnit.GRADIANS
            }

            // The conversion uses the old rotation before it is overwritten. Example: rotation
            // DEGREES with TO_RADIANS converts from degrees to radians and then sets RADIANS.
            // Pressing TO_RADIANS again leaves the value as it is, because applyRotation skips
            // equal units.
            no3 = applyRotation(no2, rotation, uc1)
            this.rotation = uc1
        } else {
            no3 = ep1!!.evaluateUnary(vc, null, no2)
        }

        (modelState as CalcState).pushResult(no3, ep1!!.getValueKind(), ep1.getEntryMode())

        finishEdit()
        isDirty = true
    }

    override fun calculatorMode(): CalcMode {
        return mode
    }

    /**
     * Returns null. Both storeRecord and applyRecord pass this null to their Editor.
     */
    fun evalContext(): EvalContext? {
        return null
    }

    /**
     * No pending entry is handed out in error state; otherwise the entry being typed is returned.
     */
    override fun takeInput(): Node? {
        if (isErrorState()) {
            return null
        }

        return (modelState!! as CalcState).pendingEntry
    }

    /**
     * Equal units return the same node without calling config.
     */
    fun applyRotation(x: Node, uc1: AngleUnit, uc2: AngleUnit): Node {
        var result = x
        if (uc1 != uc2) {
            val ep1 = config!!
            result = ep1.convertAngle(result, uc1, uc2)
        }
        return result
    }

    /**
     * Reads CalcState.currentMove and throws NullPointerException when it is null.
     */
    val currentRecord: NodeRecord
        get() {
            val rj1 = (modelState!! as CalcState).currentMove
            return rj1!!
        }

    /**
     * The checks run in this order, so a node that is a fraction reports FRACTION before the
     * mixed, empty or number tests are reached. A number whose digits are null is PLAIN. Any node
     * that is not a fraction, mixed value, empty node or number is SYMBOLIC.
     */
    fun resolvePolicy(no1: Node?): Policy {
        if (Nodes.isFraction(no1)) {
            return Policy.FRACTION
        } else if (Nodes.isMixed(no1)) {
            return Policy.MIXED
        } else if (Nodes.isEmpty(no1)) {
            return Policy.PLAIN
        } else if (Nodes.isNumber(no1)) {
            val pe1 = no1 as Atom?
            val gg1 = pe1!!.digits ?: return Policy.PLAIN
            if (gg1.mantissa.indexOf("") != -1) {
                return Policy.SCIENTIFIC
            }
            return Policy.PLAIN
        } else {
            return Policy.SYMBOLIC
        }
    }

    /**
     * SYMBOLIC and FRACTION need ValueKind.l, and every other policy needs ValueKind.M.
     * applyRecord re-evaluates a record whenever its kind differs from this. Example: moving a
     * PLAIN record to FRACTION changes M to l.
     */
    override fun getInputKind(ndm: Policy): ValueKind {
        if (ndm !== Policy.SYMBOLIC && ndm !== Policy.FRACTION) {
            return ValueKind.M
        }

        return ValueKind.l
    }

    /**
     * Reached through ANGLE_CONVERT. An open listener menu takes the key: the menu is closed and
     * the value stays as it is.
     */
    open fun clearAllEdits() {
        val i1 = listener
        // Otherwise the top value is popped, converted into the next angle unit by cycleAngle, and
        // pushed back as a result.
        if (i1 != null && i1.hasOpenMenu()) {
            i1.closeMenu()
            return
        }

        prepareForEdit()

        val rj1 = (modelState!! as CalcState).popRecord()
        val no1 = rj1!!.value
        val no2 = cycleAngle(no1!!)

        val ep1 = config
        (modelState as CalcState).pushResult(no2, ep1!!.getValueKind(), ep1.getEntryMode())

        finishEdit()
        isDirty = true
    }

    /**
     * Puts a node on the stack as the new value, or records why it could not. An empty node only
     * sets EMPTY and leaves the stack alone. Any CalcException from validation, evaluation or
     * formatting ends up in errorCode. Afterwards exponent entry, resultShown, the selection and
     * the fraction part are reset, and REFRESH is sent on every path.
     */
    override fun load(
        no1: Node, dj1: NumberBase?, vb1: Policy?, fb1: Filter?,
        z: Boolean, z1: Boolean
    ) {
        if (Nodes.isEmpty(no1)) {
            errorCode = ErrorCode.EMPTY
        } else {

            try {
                val ep1 = config!!
                ep1.validate(no1)

                // A null policy or filter falls back to the model's policy and the controller's
                // filter.
                val vb0 = vb1 ?: modelState!!.policy
                val fb2 = fb1 ?: filter

                val rj1 = NodeRecord()
                // Called to evaluate no1; its return value is not kept. The evaluated result is
                // read back from no1 below, and no1 is used as it is when it has none.
                storeRecord(no1)
                if (!Nodes.isValid(no1)) {
                    throw CalcException(ErrorCode.INVALID)
                }

                var no: Node = no1

                if (no.getResult() != null) {
                    no = no.getResult()!!
                }

                rj1.value = no

                rj1.kind = ep1.getValueKind()
                rj1.precision = ep1.getEntryMode()

                applyRecord(rj1, null, vb0, fb2, false)

                errorCode = ErrorCode.OK

                // An editing top record is overwritten in place; otherwise the loaded value
                // becomes a new record.
                if (!(modelState!! as CalcState).isStackEmpty() && (modelState as CalcState).isTopEditing()) {
                    (modelState as CalcState).replaceTop(rj1)
                } else {
                    (modelState as CalcState).pushRecord(rj1)
                }

                (modelState as CalcState).pendingEntry = null
            } catch (db1: CalcException) {
                errorCode = db1.error
            }

        }

        (modelState!! as CalcState).isFrozen = false
        // These resets run on the error paths too, so a failed load still leaves the model out of
        // exponent and fraction entry.
        modelState!!.resultShown = false
        modelState!!.clearSelection()
        (modelState as CalcState).part = Sort.WHOLE

        val i1 = listener
        i1?.onCallback(ActionCallback.REFRESH)
    }

    /**
     * z is not used; the expression is always passed to loadWith with true and false.
     */
    override fun addExpression(expression: Node, z: Boolean) {
        loadWith(expression, true, false)
    }

    /**
     * Fills a record's kind, precision, policy, filter and display text. vb1 is force-unwrapped,
     * so callers must pass a policy. A base passed in dj1 overrides the Resolver's base. When z is
     * true the value is validated first. A CalcException during formatting sets errorCode and
     * leaves the display as it was.
     */
    fun applyRecord(
        rj1: NodeRecord,
        dj1: NumberBase?,
        vb1: Policy?,
        fb1: Filter,
        z: Boolean
    ) {
        var no1 = rj1.value
        val fb2 = fb1

        val vb2 = vb1!!
        val wy1 = getInputKind(vb2)

        // The stored value was computed for another value kind. It is therefore re-evaluated on a
        // copy with an evaluator derived for the kind and theme that this policy needs.
        if (rj1.kind !== wy1) {
            val no2 = rj1.value!!
            // The original node is invalidated before it is copied. Its metadata is copied back
            // from the re-evaluated copy afterwards.
            no2.invalidate(true)

            val ep1 = config!!
            val ep2 = ep1.derive(wy1, getTheme(vb2))

            val no3 = rj1.value!!
            val no4 = no3.copy(false)

            val m1 = evalContext()

            val vr1 = Editor(ep2, no4, m1)

            vr1.evaluate()

            Nodes.copyMetadata(no4, rj1.value!!)

            // On an evaluation error the method returns early. The record then keeps its old kind
            // and display, and only errorCode changes.
            if (vr1.errorCode !== ErrorCode.OK) {
                errorCode = vr1.errorCode
                return
            }

            no1 = Nodes.simplify(vr1.result)
        }

        try {
            if (z) {
                val ep1 = config!!
                ep1.validate(no1!!)
            }

            // Same rule as resetDisplayValueFor: non-plain values are formatted with Filter.AUTO.
            val fb3 = if (this.resolvePolicy(no1) !== Policy.PLAIN) Filter.AUTO else fb2

            rj1.policy = vb2
            rj1.filter = filter

            val ep1 = config!!
            rj1.kind = ep1.getValueKind()

            val ep2 = config!!
            rj1.precision = ep2.getEntryMode()

            if (no1 != null) {
                // Formatting uses the config and rotation of SessionController.current(), not
                // necessarily this instance's, while the base comes from this controller.
                val sz1 = SessionController.current()!!
                val ep3 = sz1.config!!
                val dj2 = this.connectionState
                val yb1 = (modelState!! as CalcState).part
                val uc1 = sz1.rotation

                val ce1 = Resolver(ep3, dj2, vb2, fb3, yb1, uc1)
                if (dj1 != null) {
                    ce1.base = dj1
                }
                ce1.simplify = true
                rj1.display = ce1.format(no1)
            } else {
                rj1.display = null
            }
        } catch (db1: CalcException) {
            errorCode = db1.error
        }

    }

    /**
     * Converts the top value from uc1 to uc2 and makes uc2 the current unit. A CalcException
     * becomes errorCode, and REFRESH is sent either way.
     */
    fun setRotation(uc1: AngleUnit, uc2: AngleUnit) {
        try {
            prepareForEdit()

            val rj1 = (modelState!! as CalcState).popRecord()
            val no1 = rj1!!.value
            val no2 = applyRotation(no1!!, uc1, uc2)

            // rotation changes only after the conversion has succeeded; a throw from applyRotation
            // leaves the unit as it was.
            this.rotation = uc2

            val ep1 = config
            (modelState as CalcState).pushResult(no2, ep1!!.getValueKind(), ep1.getEntryMode())

            finishEdit()
            isDirty = true
        } catch (db1: CalcException) {
            errorCode = db1.error
        }

        val i1 = listener
        i1?.onCallback(ActionCallback.REFRESH)
    }

    /**
     * A null policy falls back to displayMode. getSource ignores the policy, so config always
     * receives ValueKind.l from this method.
     */
    override fun setLayoutAlignment(vb1: Policy?) {
        var vb = vb1
        if (vb == null) {
            vb = this.displayMode
        }

        val wy1 = getSource(vb)
        val ep1 = config!!
        ep1.setValueKind(wy1)
    }

    /**
     * Applies a new filter, policy or both, each only when non-null, then re-formats. While
     * modelState is busy, both the commit of the typed entry and the re-format are skipped.
     * Exponent entry is still ended, and REFRESH is still sent.
     */
    fun applyDisplay(vb1: Policy?, fb1: Filter?) {
        var vb1 = vb1
        try {

            if (!modelState!!.isBusy()) {
                prepareForEdit()
            }

            if (fb1 != null) {
                modelState!!.filter = fb1
            }

            if (vb1 != null) {
                modelState!!.policy = vb1
            }

            // Pushes getSource's value kind into config before formatting.
            resetDisplayValue()

            (modelState as CalcState).isFrozen = false
            if (!modelState!!.isBusy()) {
                if (vb1 == null) {
                    vb1 = this.displayMode
                }

                resetDisplayValueFor(vb1)
            }
        } catch (db1: CalcException) {
            errorCode = db1.error
        }


        val i1 = listener
        i1?.onCallback(ActionCallback.REFRESH)
    }

    /**
     * Switches the number base. In a non-decimal base, the last value is converted by
     * config.convertBase against the decimal base and loaded, or zero is loaded when lastValue
     * returns null. After committing, a model that is still idle gets applyBase. A model that is
     * busy at that point is returned to the previous base, and the listener gets onBaseRestored.
     */
    fun setDigitMode(vc1: ActionType2) {
        val dj1 = connectionState
        val dj2 = NumberBase.DECIMAL

        val c: NumberBase
        when (vc1) {
            ActionType2.BASE_HEX -> c = NumberBase.HEXADECIMAL
            ActionType2.BASE_OCT -> c = NumberBase.OCTAL
            ActionType2.BASE_DEC -> c = dj2
            ActionType2.BASE_BIN -> c = NumberBase.BINARY
            else -> {
                // c is set after Checks.fail so the variable is assigned on every branch.
                Checks.fail(StringDecoder.decode(""))
                c = dj2
            }
        }

        prepareForEdit()

        // Choosing decimal skips the reload and only changes the base and the display state.
        if (c !== dj2) {
            val no1 = lastValue()
            val no2: Node
            if (no1 != null) {
                val ep1 = config!!
                no2 = ep1.convertBase(no1, Nodes.decimalBase())
            } else {
                no2 = Nodes.number(BigDecimal.ZERO)
            }

            // Done before numberBase changes, so the converted value is loaded while the old base
            // is still in effect.
            loadWith(no2, true, false)
        }

        modelState!!.numberBase = c
        clearMode()
        modelState!!.resultShown = false

        (modelState as CalcState).isFrozen = false
        modelState!!.policy = Policy.PLAIN

        val i1 = listener
        i1?.onBaseChanged()
        cancelPending()
        commit()

        if (!modelState!!.isBusy()) {
            modelState!!.applyBase(connectionState)
        }

        // Checked again after commit: a busy model here triggers the rollback to dj1.
        if (modelState!!.isBusy()) {
            modelState!!.numberBase = dj1
            clearMode()

            val i2 = listener
            i2?.onBaseRestored()
            cancelPending()
        }
    }

    /**
     * For a Version below that major number, each queued item's display, or null for an item
     * without a custom value, is passed to precompute.
     */
    override fun onHeaders(wc1: Version) {
        super.onHeaders(wc1)
        if (!wc1.isAtLeastMajor(66)) {
            val tf1 = (modelState!! as CalcState).actionQueue!!
            val deque = tf1.getItems()
            val size = deque.size
            var i1 = 0
            while (i1 < size) {
                val rj1 = deque[i1].getCustomValue()
                val no1 = rj1?.display
                i1++
                precompute(no1)
            }
        }
    }

    fun onSetText(s: String) {
        Checks.fail()
    }

    fun setAutoRound(z: Boolean) {}

    /**
     * Appends one character to whichever buffer is active and returns whether it was accepted. A
     * successful append refreshes the input, commits and calls onNavigate.
     */
    open fun appendChar(c: Char): Boolean {
        var i1 = 0
        setLocked(false)
        // Exponent digits are taken only when the button built from the data source's base mode
        // reports isPrecise; otherwise the key is refused with false.
        if ((modelState!! as CalcState).isFrozen && !Messages.isPlaceholder((modelState as CalcState).exponentText.toString())) {
            val dta1 = dataSource
            val ac1 = dta1.getBaseMode()!!
            val dta2 = dataSource
            val ja1 = SettingsFlags.createButton(ac1, dta2.getExpressionSource(), false)!!
            if (!ja1.isPrecise()) {
                return false
            }
            val builder = (modelState as CalcState).exponentText
            // A full exponent drops its first digit before the new one is added, so the last
            // digits typed are kept. Example: "-12" is full, so typing 3 deletes index 1 to give
            // "-2", then appends to give "-23".
            if ((modelState as CalcState).isExponentFull(connectionState, false)) {
                if (builder!![0] == '-') {
                    i1 = 1
                }
                builder.delete(i1, i1 + 1)
            }
            builder!!.append(c)
        } else {
            // Mantissa input is refused when the buffer is full for the current base, or when
            // hasDecimalPointInput reports true.
            if ((modelState as CalcState).isInputFull(connectionState, false)) {
                return false
            }
            if (hasDecimalPointInput()) {
                return false
            }
            val builder = (modelState as CalcState).inputText
            if (builder.toString() == "" || builder.toString() == TextDecoder.decode("")) {
                builder.setLength(builder.length - 1)
            }
            builder.append(c)
        }
        (modelState as CalcState).refreshInput()
        commit()
        val i2 = listener
        i2?.onNavigate()
        return true
    }

    /**
     * Replaces the exponent text with the text Messages.forValue gives for i1 and switches to
     * exponent entry. This happens only for the whole part and outside SCIENTIFIC policy; in other
     * cases it just refreshes and commits. It returns true on every path.
     */
    fun appendNumberToBuffer(i1: Int): Boolean {
        val s = Messages.forValue(i1)
        setLocked(true)

        if ((modelState!! as CalcState).part === Sort.WHOLE && modelState!!.policy !== Policy.SCIENTIFIC) {
            (modelState as CalcState).isFrozen = true
            val pe1 = (modelState as CalcState).currentNumber!!
            pe1.hasExponent = true
            val gg1 = pe1.digits!!
            val builder = gg1.exponent
            builder!!.setLength(0)
            builder.append(s)
            val pe2 = (modelState as CalcState).currentNumber
            Checks.check(Nodes.isNumber(pe2))

            val gg2 = Nodes.digitsOf(pe2)
            // An exponent needs a mantissa to attach to, so an empty mantissa gets text appended
            // first.
            if (gg2!!.mantissa.length == 0) {
                val gg3 = Nodes.digitsOf(pe2)
                gg3!!.mantissa.append("")
            }

            val i2 = listener
            i2?.onNavigate()
        }

        (modelState as CalcState).refreshInput()
        commit()

        val i2 = listener
        i2?.onCallback(ActionCallback.REFRESH)
        return true
    }

    /**
     * Non-numbers and negative numbers give false, and zero gives true. Any other number is
     * decided by its mantissa text.
     */
    fun hasSpecialEntry(no1: Node): Boolean {
        if (!Nodes.isNumber(no1)) {
            return false
        } else if (Nodes.hasValue(no1, BigDecimal.ZERO)) {
            return true
        } else {
            val gg1 = (no1 as Atom).digits
            if (gg1!!.isNegative) {
                return false
            }

            val s = StringBuilder(gg1.mantissa).toString()
            return s == "" || s == ""
        }
    }

    /**
     * Deletes s from the end of builder when builder ends with it. Example: builder "1.50" with s
     * "0" becomes "1.5" and returns true. A suffix longer than the buffer returns false without a
     * change.
     */
    fun removeSuffix(builder: StringBuilder?, s: String): Boolean {
        val i1 = builder!!.length
        val i2 = s.length
        if (i1 >= s.length) {
            val tail = builder.substring(i1 - i2)
            if (tail == s) {
                builder.delete(i1 - i2, i1)
                return true
            }
        }
        return false
    }

    /**
     * Returns the calculator to an empty state: the model is reset, a new empty entry is created,
     * pending operations are cleared, the display is committed, history is reset and the stack is
     * compacted.
     */
    override fun resetModel() {
        // Only SCIENTIFIC is dropped back to PLAIN; fraction and symbolic policies survive the
        // reset.
        if (modelState!!.policy === Policy.SCIENTIFIC) {
            modelState!!.policy = Policy.PLAIN
        }
        (modelState as CalcState).reset()

        errorCode = ErrorCode.OK

        resetInputBuffer()
        clearPending()
        commitAll(false)
        modelState!!.resetHistory()
        (modelState as CalcState).compact()
        cancelPending()

        val i1 = listener
        i1?.onCallback(ActionCallback.REFRESH)
    }

    /**
     * Returns false in error state, where there is no input to inspect.
     */
    fun isInputEmpty(): Boolean {
        if (isErrorState()) {
            return false
        } else {
            return (modelState!! as CalcState).inputText.indexOf("") != -1
        }
    }

    /**
     * Ends number entry. It is ignored while the exponent is being typed. In error state it
     * toggles scientific display instead of editing.
     */
    open fun finishNumberEntry() {
        if (!isErrorState()) {
            // Exponent entry already active means there is nothing to finish here.
            if ((modelState!! as CalcState).isFrozen) {
                return
            }
            setLocked(false)
            ensureTrailingDigit()
            (modelState as CalcState).isFrozen = false
            modelState!!.resultShown = false
            return
        }
        toggleScientific()
    }

    /**
     * The typed entry is committed as a record and the display flags are reset before the base
     * class steps back.
     */
    override fun undo() {
        prepareForEdit()
        commitAll(false)
        super.undo()
    }

    /**
     * Bound to NEGATE, and used by applyOperator for MINUS during an empty exponent.
     */
    open fun clearLastOperator() {
        val z = isErrorState() && !isDecimalAllowed()
        // In a non-decimal base, or in error state when the top value is not closed, the evaluated
        // top value is negated by config and replaced in place.
        if (connectionState !== NumberBase.DECIMAL || z) {
            prepareForEdit()
            val rj1 = (modelState!! as CalcState).currentMove!!
            val no1 = rj1.value!!
            val no2 = storeRecord(no1)
            val ep1 = config!!
            val no3 = ep1.negate(no2)
            (modelState as CalcState).replaceResult(no3, ep1.getValueKind(), ep1.getEntryMode())
            commitAll(false)
            return
        }

        setLocked(false)
        val builder = (modelState!! as CalcState).exponentText
        // During exponent entry the exponent text is negated, but only when the button from the
        // data source is precise. Otherwise the sign of an atom inside the pending entry is
        // flipped.
        if ((modelState as CalcState).isFrozen && !Messages.isPlaceholder(builder.toString())) {
            val dta1 = dataSource
            val ac1 = dta1.getBaseMode()!!
            val dta2 = dataSource
            val ja1 = SettingsFlags.createButton(ac1, dta2.getExpressionSource(), false)!!
            if (ja1.isPrecise()) {
                val wl1 = NumberFormatter.getCurrent()
                val dj1 = connectionState
                wl1.negateBuffer(dj1, builder!!)
            }
            (modelState as CalcState).refreshInput()
            commit()
            val i2 = listener
            i2?.onNavigate()
        } else {
            // Picks the atom to negate: the number itself, the inner atom of a wrapped node, or
            // else the first atom of the node.
            val no1 = takeInput()
            if (Nodes.isNumber(no1)) {
                val pe1 = no1 as Atom?
                pe1!!.negate(true)
            } else if (Nodes.isWrapped(no1)) {
                Nodes.innerAtom(no1).negate(true)
            } else {
                Nodes.firstAtom(no1).negate(true)
            }
            (modelState as CalcState).refreshInput()
            commit()
            val i2 = listener
            i2?.onDisplay()
        }
    }

    /**
     * Keys of the DIGIT and EDIT groups. Hex digits A to F go to appendChar like decimal digits,
     * with no base check in this method.
     */
    fun onDigit(vc1: ActionType2) {
        when (vc1) {
            ActionType2.DIGIT_0,
            ActionType2.DIGIT_1,
            ActionType2.DIGIT_2,
            ActionType2.DIGIT_3,
            ActionType2.DIGIT_4,
            ActionType2.DIGIT_5,
            ActionType2.DIGIT_6,
            ActionType2.DIGIT_7,
            ActionType2.DIGIT_8,
            ActionType2.DIGIT_9,
            ActionType2.DIGIT_A,
            ActionType2.DIGIT_B,
            ActionType2.DIGIT_C,
            ActionType2.DIGIT_D,
            ActionType2.DIGIT_E,
            ActionType2.DIGIT_F -> appendChar(vc1.symbol)
            // Multi-zero keys reuse appendChar once per zero through appendDigits.
            ActionType2.DOUBLE_ZERO -> appendDigits(2)
            ActionType2.TRIPLE_ZERO -> appendDigits(3)
            ActionType2.DECIMAL_POINT -> appendDecimalPoint()
            ActionType2.REPEAT_MARK -> resetDecimalInput()
            ActionType2.EXPONENT -> startExponent()
            ActionType2.SEPARATOR -> notifyViewUpdate()
            ActionType2.NEGATE -> clearLastOperator()
            ActionType2.OPEN_PAREN -> applyNumberOrOperator()
            ActionType2.CLOSE_PAREN -> closeParenthesis()
            else -> Checks.fail("" + vc1)
        }
    }

    /**
     * Only in error state: installs a new Atom in the current base as pendingEntry. The text
     * depends on z. The editing methods call this first so a pending entry exists before they
     * touch its buffers.
     */
    open fun setLocked(z: Boolean) {
        if (isErrorState()) {
            val s = if (z) "" else ""
            val pe1 = Atom(s, connectionState)
            (modelState!! as CalcState).pendingEntry = pe1
        }
    }

    /**
     * After restoring, an empty action queue or a missing current move leaves nothing usable, so
     * the model is reset. The base class's result is returned either way.
     */
    override fun restoreState(): Boolean {
        val z = super.restoreState()

        val tf1 = (modelState!! as CalcState).actionQueue!!
        if (tf1.getSize() != 0 && (modelState as CalcState).currentMove != null) {
            return z
        }
        resetModel()
        return z
    }

    override fun getActiveSlot(): MemorySlot? {
        return null
    }

    /**
     * Routes a key by its group. FUNCTION keys are split by operand count: constants take 0, unary
     * functions 1 and binary operators 2. Other counts, and groups not listed, do nothing.
     */
    override fun notifyEvent(vc1: ActionType2, s: String?) {
        when (vc1.group) {
            KeyGroup.COMMAND -> onCommand(vc1)
            KeyGroup.DIGIT, KeyGroup.EDIT -> onDigit(vc1)
            KeyGroup.FUNCTION -> when (vc1.minOperands) {
                0 -> insertConstant(vc1)
                1 -> applyOperatorSelection(vc1)
                2 -> applyOperator(vc1)
            }
            KeyGroup.SPECIAL -> onSpecialKey(vc1, s)
        }
    }

    override fun isStandalone(): Boolean = false

    /**
     * Repeats the last operation on the current value. The stack must hold one editing record, and
     * both repeatOperator and repeatOperand must be set. Example: current value 8 with PLUS and 3
     * evaluates 8 PLUS 3 and pushes 11.
     */
    fun updateOperatorNode() {
        Checks.check((modelState!! as CalcState).stackSize == 1)
        Checks.check((modelState as CalcState).isTopEditing())

        val rj1 = (modelState as CalcState).popRecord()
        val no1 = rj1!!.value
        val no2 = storeRecord(no1!!)

        val ep1 = config!!
        val vc1 = modelState!!.repeatOperator!!
        val no3 = modelState!!.repeatOperand!!
        // The current value is the left operand and the stored operand is the right, in the same
        // order in which appendOperator saved them.
        val no4 = ep1.evaluateBinary(vc1, null, no2, no3, false)

        (modelState as CalcState).pushResult(no4, ep1.getValueKind(), ep1.getEntryMode())
    }

    /**
     * Passes false, so finishing an edit keeps the display policy.
     */
    open fun finishEdit() {
        commitAll(false)
    }

    override fun redo() {
        prepareForEdit()
        commitAll(false)
        super.redo()
    }

    /**
     * Clears the entry to PLAIN and AUTO and starts a new empty atom in the current base as the
     * typed entry.
     */
    fun resetInputBuffer() {
        (modelState!! as CalcState).setEntry(null, Policy.PLAIN, Filter.AUTO)
        (modelState as CalcState).pendingEntry = Nodes.atom("", connectionState)
    }

    /**
     * Inside a numerator or denominator the view update is skipped.
     */
    override fun notifyViewUpdate() {
        if ((modelState!! as CalcState).part !== Sort.WHOLE) {
            return
        }

        super.notifyViewUpdate()
    }

    /**
     * Bound to REPEAT_MARK. It marks the position where the repeating decimal digits begin, which
     * is the current end of the text. Example: "0.1" gets repeatStart 3. "12" first becomes "12.",
     * which also gives 3.
     */
    fun resetDecimalInput() {
        setLocked(false)

        val pe1 = (modelState!! as CalcState).currentNumber!!
        val gg1 = pe1.digits

        // Skipped when a repeat mark already exists, during exponent entry, or when the input is
        // reported empty.
        if (!gg1!!.hasRepeat() && !(modelState as CalcState).isFrozen
            && !isInputEmpty()
        ) {
            val builder = (modelState as CalcState).inputText
            val i1: Int
            if ((modelState as CalcState).hasDecimal()) {
                i1 = builder.length
            } else {
                builder.append('.')
                i1 = builder.length
            }

            gg1.repeatStart = i1
            val i2 = listener
            i2?.onNavigate()
            (modelState as CalcState).refreshInput()
            commit()
        }
    }

    /**
     * Bound to BACKSPACE and DELETE: removes the last unit of input, stepping out of exponent or
     * fraction parts when those are empty. The labelled do-while(false) is a block: each
     * break@labelBlock jumps to the shared refresh, commit and onNavigate at the end.
     */
    open fun toggleSign() {
        // In error state, an editing top record is dropped and a new empty entry starts.
        if (isErrorState()) {
            if (!(modelState!! as CalcState).isStackEmpty() && (modelState as CalcState).isTopEditing()) {
                (modelState as CalcState).popRecord()
            }
            resetInputBuffer()
            commit()
            return
        }

        labelBlock@ do {
            // A placeholder exponent is discarded entirely, and entry returns to the mantissa.
            if ((modelState!! as CalcState).isFrozen && Messages.isPlaceholder((modelState as CalcState).exponentText.toString())) {
                val builder0 = (modelState as CalcState).exponentText!!
                builder0.setLength(0)
                val pe = (modelState as CalcState).currentNumber!!
                pe.hasExponent = false
                (modelState as CalcState).isFrozen = false
                break@labelBlock
            }

            // An exponent emptied by earlier deletes leaves exponent entry on this press.
            if ((modelState as CalcState).isFrozen) {
                val builder1 = (modelState as CalcState).exponentText!!
                if (builder1.length == 0) {
                    (modelState as CalcState).isFrozen = false
                    val pe = (modelState as CalcState).currentNumber!!
                    pe.hasExponent = false
                    break@labelBlock
                }
            }

            // An empty numerator steps back by rebuilding the entry from the formatted entryText
            // through Resolver.unformat.
            if ((modelState as CalcState).part === Sort.NUMERATOR && (modelState as CalcState).inputText.toString() == "") {
                val ce1 = Resolver(this)
                val no1 = (modelState as CalcState).entryText
                val no2 = ce1.unformat(no1!!)
                // A fraction moves input to its denominator. A wrapped node gives back its inner
                // number. Any other node must be a two-item sequence: a leading term, MINUS, then
                // a wrapped number. That number, normalized, becomes the whole entry.
                if (Nodes.isFraction(no2)) {
                    (modelState as CalcState).inputText.setLength(0)
                    (modelState as CalcState).part = Sort.DENOMINATOR
                } else if (Nodes.isWrapped(no2)) {
                    val no4 = Nodes.innerAtom(no2).copy(false)
                    (modelState as CalcState).pendingEntry = no4
                    (modelState as CalcState).part = Sort.WHOLE
                } else {
                    Checks.check(Nodes.isSequence(no2))
                    val se1 = no2 as Sequence?
                    Checks.check(se1!!.getSize() == 2)
                    Checks.check(Nodes.isLeadingTerm(se1.child(0)))
                    Checks.check(se1.operatorAt(0) === ActionType2.MINUS)
                    val no3 = se1.child(1)
                    Checks.check(Nodes.isWrapped(no3))
                    val no4 = no3.child(0).copy(false)
                    Checks.check(Nodes.isNumber(no4))
                    (no4 as Atom).normalize()
                    (modelState as CalcState).pendingEntry = no4
                    (modelState as CalcState).part = Sort.WHOLE
                }

                // A non-empty exponent puts the controller back into exponent entry.
                if ((modelState as CalcState).exponentText!!.length > 0) {
                    (modelState as CalcState).isFrozen = true
                }
            } else if ((modelState as CalcState).part === Sort.DENOMINATOR && (modelState as CalcState).inputText.toString() == "") {
                // An empty denominator collapses the fraction: the first atom's mantissa becomes a
                // plain entry built in NumberBase.DECIMAL.
                val no1 = (modelState as CalcState).pendingEntry
                var temp = ""
                if (Nodes.isFraction(no1)) {
                    val gg = Nodes.firstAtom(no1).digits
                    temp = gg!!.mantissa.toString()
                }
                val pe = Atom(temp, NumberBase.DECIMAL)
                (modelState as CalcState).part = Sort.WHOLE
                (modelState as CalcState).pendingEntry = pe
            } else {
                // Ordinary delete works on the exponent text during exponent entry and on
                // inputText otherwise. Listed suffixes are removed as a unit, before a single
                // character is removed.
                val builder = (if ((modelState as CalcState).isFrozen) (modelState as CalcState).exponentText else (modelState as CalcState).inputText)!!
                val i2 = builder.length

                if (i2 > 0) {
                    var flag = removeSuffix(builder, "")

                    if (!flag) {
                        flag = removeSuffix(builder, "")
                    }

                    // 如果所有后缀都没匹配上，删除最后一个字符
                    if (!flag && !removeSuffix(builder, "")) {
                        builder.delete(i2 - 1, i2)
                    }
                }

                // A lone minus sign left behind is cleared with the last digit.
                if (builder.length == 1 && builder[0] == '-') {
                    builder.setLength(0)
                }

                if (!(modelState as CalcState).isFrozen) {
                    if (builder.length == 0) {
                        builder.append("")
                    }

                    val pe = (modelState as CalcState).currentNumber!!
                    val gg = pe.digits

                    // A repeat mark at or past the new end is removed. Example: "0.123" with
                    // repeatStart 3, trimmed to "0.1" (length 3), loses its mark.
                    if (gg!!.hasRepeat() && gg.repeatStart >= builder.length) {
                        gg.clearRepeat()
                    }
                }
            }
        } while (false)

        (modelState as CalcState).refreshInput()
        commit()

        val i = listener
        i?.onNavigate()
    }

    /**
     * Bound to OPEN_PAREN. It saves the formatted entry into the stack entry, replacing an editing
     * top record or setting a new one. It then settles any value typed before the bracket and
     * pushes OPEN_PAREN over a new empty input buffer.
     */
    open fun applyNumberOrOperator() {
        if (!isErrorState()) {
            if ((modelState!! as CalcState).stackSize > 0 && (modelState as CalcState).isTopEditing()) {
                (modelState as CalcState).replaceEntry((modelState as CalcState).entryText, displayMode, filter)
            } else {
                (modelState as CalcState).setEntry((modelState as CalcState).entryText, displayMode, filter)
            }
        }

        // commitPendingInput may drop a closed value or insert IMPLICIT_MULTIPLY before the
        // bracket is pushed.
        if (!(modelState!! as CalcState).isStackEmpty() && (modelState as CalcState).isTopEditing()) {
            commitPendingInput()
            clearPending()
        }

        (modelState as CalcState).pushOperator(ActionType2.OPEN_PAREN)
        resetInputBuffer()
        (modelState as CalcState).lastOperator = ActionType2.OPEN_PAREN
        finishEdit()
    }

    /**
     * Starts exponent entry. Nothing happens when the input is empty or the number is a fraction.
     */
    open fun startExponent() {
        if (!isInputEmpty() && !isDigitAllowed()) {
            setLocked(true)
        } else {
            return
        }

        // Already typing a real exponent leaves the buffers alone; otherwise the exponent text is
        // cleared and hasExponent is set.
        if (!(modelState!! as CalcState).isFrozen || Messages.isPlaceholder((modelState as CalcState).exponentText.toString())) {
            (modelState as CalcState).isFrozen = true
            val pe1 = (modelState as CalcState).currentNumber!!
            pe1.hasExponent = true
            val gg1 = pe1.digits
            val builder = gg1!!.exponent
            builder!!.setLength(0)
            val builder2 = (modelState as CalcState).inputText
            if (builder2.length == 0) {
                builder2.append("")
            }

            (modelState as CalcState).refreshInput()
            commit()

            val i1 = listener
            i1?.onNavigate()
        }
    }

    /**
     * Handles two-operand keys by pushing, replacing or folding operators. isDirty is set only
     * when a fold actually produced a result.
     */
    open fun applyOperator(vc1: ActionType2) {
        // MINUS during exponent entry with no exponent digits yet is treated as a sign and sent to
        // clearLastOperator instead of becoming an operator.
        if (vc1 === ActionType2.MINUS && !isErrorState() && (modelState!! as CalcState).isFrozen) {
            if ((modelState as CalcState).exponentText!!.length == 0) {
                clearLastOperator()
                return
            }
        }

        var z = false
        // An empty stack, or an OPEN_PAREN on top, takes the operator directly.
        if ((modelState!! as CalcState).stackSize == 0 || (!(modelState as CalcState).isTopEditing() && (modelState as CalcState).topOperator === ActionType2.OPEN_PAREN)) {
            prepareForEdit()
            (modelState as CalcState).pushOperator(vc1)
            clearPending()
        } else {
            if (!isErrorState()) {
                prepareForEdit()
            }

            // An operator already on top is replaced by the new one. With exactly two items,
            // pressing the same operator again flips repeatEnabled, and pressing a different one
            // clears pending state.
            if (!(modelState as CalcState).isTopEditing()) {
                val vc2 = (modelState as CalcState).topOperator

                if ((modelState as CalcState).stackSize == 2) {
                    if (vc2 === vc1) {
                        modelState!!.repeatEnabled = !modelState!!.repeatEnabled
                    } else {
                        clearPending()
                    }
                }

                (modelState as CalcState).replaceOperator(vc1)
            } else {
                // topIndex + 1 is the item count. It must be a lone value, or a value above an
                // operator above a value.
                val i1 = (modelState as CalcState).topIndex + 1
                Checks.check(
                    i1 == 1 || i1 >= 3 && !(modelState as CalcState).getItem(1)
                        .isUseCustom && (modelState as CalcState).getItem(2).isUseCustom
                )

                // The operator below is folded first when it binds at least as tightly as the new
                // key, so for equal precedence the stack folds left to right.
                if (i1 >= 3 && (modelState as CalcState).getItem(1).mode !== ActionType2.OPEN_PAREN
                    && (modelState as CalcState).getItem(1).mode.precedence >= vc1.precedence
                ) {
                    appendOperator(vc1, false)
                    z = true
                }

                if ((modelState as CalcState).stackSize == 1 && (modelState as CalcState).isTopEditing()) {
                    clearPending()
                }

                (modelState as CalcState).pushOperator(vc1)
            }
        }

        (modelState as CalcState).lastOperator = vc1
        finishEdit()

        // isDirty is left alone when the operator was only pushed or replaced.
        if (z) {
            isDirty = true
        }
    }

    /**
     * Closes every unmatched bracket: once per OPEN_PAREN counted, it pushes CLOSE_PAREN and folds
     * with END. Example: two open brackets give two rounds.
     */
    fun applyOperatorStack(b: Boolean) {
        var i2 = 0
        val i1 = (modelState!! as CalcState).countOf(ActionType2.OPEN_PAREN)

        while (i2 < i1) {
            (modelState as CalcState).pushOperator(ActionType2.CLOSE_PAREN)
            i2++
            appendOperator(ActionType2.END, b)
        }
    }

    /**
     * Exposes isLocked as it stands.
     */
    open val isReady: Boolean
        get() = isLocked

    /**
     * Ends exponent, selection and fraction-part entry before committing. Only a true z also
     * resets the policy to PLAIN.
     */
    open fun commitAll(z: Boolean) {
        (modelState!! as CalcState).isFrozen = false
        modelState!!.resultShown = false

        modelState!!.clearSelection()
        (modelState as CalcState).part = Sort.WHOLE
        if (z) {
            modelState!!.policy = Policy.PLAIN
        }

        commit()
    }

    /**
     * True when the value being edited is closed, either as the only item or directly above an
     * OPEN_PAREN. commitPendingInput and clearLastOperator branch on it.
     */
    fun isDecimalAllowed(): Boolean {
        val i1 = (modelState!! as CalcState).stackSize

        if (i1 == 1 && (modelState as CalcState).isTopEditing()) {
            val rj1 = (modelState as CalcState).peekRecord()
            if (Nodes.isClosed(rj1!!.value)) {
                return true
            }
        }

        // Here index 0 is the top record and index 1 the operator beneath it.
        if (i1 > 1) {
            val bh1 = (modelState as CalcState).getItem(0)
            val bh2 = (modelState as CalcState).getItem(1)

            if (!bh2.isUseCustom && bh2.mode === ActionType2.OPEN_PAREN && bh1.isUseCustom) {
                val rj1 = bh1.getCustomValue()
                if (Nodes.isClosed(rj1!!.value)) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Every edit ends here, so the display is re-formatted for the current displayMode.
     */
    fun commit() {
        resetDisplayValueFor(displayMode)
    }

    override fun rebuildDisplay() = commit()

    override fun release() {}

    /**
     * Handles COMMAND keys. CLEAR_ALL and RESET both reset the model. BACKSPACE and DELETE go to
     * toggleSign, and the two evaluate keys differ only in the flag passed to toggleDigitMode. Any
     * other key is reported through Checks.fail.
     */
    fun onCommand(vc1: ActionType2) {
        when (vc1) {
            ActionType2.CLEAR_ALL -> resetModel()
            ActionType2.RESET -> resetModel()
            ActionType2.DISMISS -> {
                val i1 = listener
                i1?.dismiss()
                modelState!!.resultShown = false
            }
            ActionType2.HISTORY -> listener?.openHistory(false)
            ActionType2.SETTINGS -> listener?.openSettings()
            ActionType2.COPY -> copyResult()
            ActionType2.RESET_VIEW -> notifyViewReset()
            ActionType2.SHOW_INFO -> notifyViewShow()
            ActionType2.SHOW_DISPLAY -> notifyViewDisplay()
            ActionType2.SHOW_INPUT -> notifyViewNavigation()
            ActionType2.EVALUATE -> toggleDigitMode(false)
            ActionType2.SECOND_OFF -> modelState!!.clearSelection()
            ActionType2.SHARE -> shareResult()
            ActionType2.PASTE -> pasteValue()
            ActionType2.EVALUATE_REPEAT -> toggleDigitMode(true)
            ActionType2.BACKSPACE, ActionType2.DELETE -> toggleSign()
            ActionType2.HISTORY_TOGGLE -> toggleHistory()
            ActionType2.CYCLE_ANGLE -> rotate()
            ActionType2.DEGREES -> rotation = AngleUnit.DEGREES
            ActionType2.RADIANS -> rotation = AngleUnit.RADIANS
            ActionType2.GRADIANS -> rotation = AngleUnit.GRADIANS
            ActionType2.SWAP -> swapOrClosePanel()
            ActionType2.FORMAT_AUTO -> applyDisplay(null, Filter.AUTO)
            ActionType2.FORMAT_FIXED -> applyDisplay(null, Filter.FIXED)
            ActionType2.FORMAT_SCIENTIFIC -> applyDisplay(null, Filter.SCIENTIFIC)
            ActionType2.FORMAT_ENGINEERING -> applyDisplay(null, Filter.ENGINEERING)
            ActionType2.FORMAT_ROUNDED -> applyDisplay(null, Filter.ROUNDED)
            ActionType2.HELP -> showHelp()
            ActionType2.END -> modelState!!.resultShown = false
            else -> Checks.fail("" + vc1)
        }
    }

    /**
     * Evaluates the stack. With repeat enabled and a stored operator, the last operation is
     * applied again. Otherwise the pending operators are folded and every open bracket is closed.
     * compact runs on every path.
     */
    open fun toggleDigitMode(z: Boolean) {
        prepareForEdit()

        // The repeat path needs exactly one item on the stack, which the check enforces.
        val i1 = modelState!!.repeatEnabled && modelState!!.repeatOperator != null
        if (i1) {
            Checks.check(
                (modelState as CalcState).stackSize == 1,
                "" + (modelState as CalcState).stackSize
            )
            this.updateOperatorNode()
            finishEdit()
        } else {
            // A lone value with z set is re-evaluated and pushed back as a result. A lone value
            // without z goes through the folding branch, which leaves it in place.
            if ((modelState as CalcState).stackSize == 1 && z) {
                if ((modelState as CalcState).getItem(0).isUseCustom) {
                    val rj1 = (modelState as CalcState).popRecord()

                    val no2 = storeRecord(rj1!!.value!!)
                    val ep1 = config
                    (modelState as CalcState).pushResult(no2, ep1!!.getValueKind(), ep1.getEntryMode())
                }
            } else {
                // END folds what it can, and applyOperatorStack then closes any brackets left
                // open.
                appendOperator(ActionType2.END, z)
                applyOperatorStack(z)
            }

            finishEdit()
        }

        // Only a full evaluation clears isDirty; repeating leaves it as it was.
        if (!i1) {
            isDirty = false
        }

        (modelState as CalcState).compact()
    }

    /**
     * Returns true only when a '.' was appended. It refuses when the number already has a decimal
     * point, or when hasDecimalPointInput or isDigitAllowed reports true.
     */
    open fun appendDecimalPoint(): Boolean {
        var z = false
        setLocked(false)
        if ((modelState!! as CalcState).hasDecimal()) {
            return false
        }

        // onNavigate fires before the character is added.
        if (!hasDecimalPointInput() && !isDigitAllowed()) {
            val i1 = listener
            i1?.onNavigate()
            val builder = (modelState as CalcState).inputText
            builder.append('.')
            (modelState as CalcState).refreshInput()
            commit()
            z = true
        }

        return z
    }

    /**
     * In error state the last result stands in for the missing entry.
     */
    override fun currentValue(): Node? {
        if (isErrorState()) {
            return (modelState!! as CalcState).lastResult
        }

        return (modelState!! as CalcState).pendingEntry
    }

    /**
     * Replaces the top value with the constant that config evaluates for the key.
     */
    open fun insertConstant(vc1: ActionType2) {
        prepareForEdit()
        (modelState!! as CalcState).popRecord()
        val ep1 = config
        val no1 = ep1!!.evaluateConstant(vc1, null)

        (modelState as CalcState).pushResult(no1, ep1.getValueKind(), ep1.getEntryMode())
        finishEdit()
    }

    /**
     * z true is the fraction key and false the other toggle. Only the fraction key is gated by
     * canAcceptInput. An evaluated result has its display switched; an entry being typed is turned
     * into, or moved within, a fraction.
     */
    fun toggleFraction(z: Boolean) {
        if (!z || canAcceptInput()) {
            labelBlock@ do {
                // A non-zero result on top of the stack has its display toggled instead of its
                // input edited.
                if (isErrorState() && !(modelState!! as CalcState).isStackEmpty() && (modelState as CalcState).isTopEditing()) {
                    val rj1 = (modelState as CalcState).peekRecord()
                    if (!Nodes.hasValue(rj1!!.value, BigDecimal.ZERO)) {
                        prepareForEdit()
                        modelState!!.resultShown = false

                        var vb1 = getRecordAlignment()
                        val vb2 = if (z) Policy.FRACTION else Policy.SYMBOLIC
                        // Pressing the same kind again returns to PLAIN. Example: alignment
                        // FRACTION with z gives PLAIN, and PLAIN with z gives FRACTION.
                        vb1 = if (vb1 === vb2) Policy.PLAIN else vb2

                        val no1 = lastValue()
                        // A numeric value is reloaded from its decimal value so it is recomputed
                        // under the new policy. Other values only change policy and re-format.
                        if (Nodes.isNumber(no1)) {
                            this.setLayoutAlignment(vb1)

                            val ep1 = config!!
                            val pe1 = no1 as Atom
                            val decimal = pe1.decimalValue
                            load(ep1.numberOf(decimal!!, pe1.mode, false), null, vb1, filter, true, false)
                            modelState!!.policy = vb1
                            resetDisplayValue()
                        } else {
                            modelState!!.policy = vb1
                            commit()
                        }
                        break@labelBlock
                    }
                }

                setLocked(false)

                val no1 = takeInput()
                (modelState!! as CalcState).isFrozen = false

                // In the whole part the number becomes the first slot of a new container. An
                // integer gives a simple fraction with the denominator next. A non-integer gives a
                // mixed fraction when z is true and a simple fraction with the numerator next
                // otherwise.
                if ((modelState as CalcState).part === Sort.WHOLE) {
                    Checks.check(Nodes.isNumber(no1))

                    val pe1 = (no1 as Atom?)!!
                    val gg1 = pe1.digits
                    val z3 = gg1!!.isInteger(true)
                    val pn1: ContainerNode

                    if (!z3 && z) {
                        pn1 = Nodes.mixedFraction(pe1, Nodes.emptySlot(), Nodes.emptySlot())
                        (modelState as CalcState).part = Sort.DENOMINATOR
                    } else {
                        pn1 = Nodes.fraction(pe1, Nodes.emptySlot())
                        (modelState as CalcState).part = if (z3) Sort.DENOMINATOR else Sort.NUMERATOR
                    }

                    (modelState as CalcState).pendingEntry = pn1
                } else if ((modelState as CalcState).part === Sort.DENOMINATOR) {
                    // From the denominator, the key moves input to the numerator of the existing
                    // fraction.
                    Checks.check(Nodes.isWrapped(no1) || Nodes.isFraction(no1))
                    (modelState as CalcState).part = Sort.NUMERATOR
                }

                val builder = (modelState as CalcState).inputText

                if (builder.length == 0) {
                    builder.append("")
                }

                (modelState as CalcState).refreshInput()
                commit()
            } while (false)

            val i1 = listener
            i1?.onNavigate()
        }
    }

    open fun notifyViewNavigation() {
        val i1 = listener
        i1?.onNavigate()
    }

    open fun notifyViewReset() {
        val i1 = listener
        i1?.onReset()
    }

    fun hasDecimalPointInput(): Boolean {
        if (isErrorState()) {
            return false
        } else {
            return (modelState!! as CalcState).inputText.indexOf("") != -1
        }
    }

    /**
     * Toggles between SCIENTIFIC and PLAIN. Any other current mode switches to SCIENTIFIC; for
     * example, FRACTION becomes SCIENTIFIC.
     */
    fun toggleScientific() {
        prepareForEdit()
        (modelState!! as CalcState).isFrozen = false
        modelState!!.resultShown = false

        val vb1 = displayMode
        val vb2 = Policy.SCIENTIFIC
        val vb3 = if (vb1 === vb2) Policy.PLAIN else vb2

        modelState!!.policy = vb3
        commit()
    }

    /**
     * Makes the top of the stack an editing record that holds the evaluated typed entry. The
     * assertions at the end state what every operator path relies on: an editing top, no exponent
     * entry and the whole part.
     */
    open fun prepareForEdit() {
        // A history record is not edited in place: a copy of the current move is pushed to receive
        // the changes.
        if (!(modelState!! as CalcState).isTopEditing()) {
            val rj1 = (modelState as CalcState).currentMove
            val rj2 = NodeRecord(rj1!!)
            (modelState as CalcState).pushRecord(rj2)
        }

        // storeRecord runs before anything is popped. A CalcException therefore leaves the stack
        // and the pending entry untouched.
        if (!isErrorState()) {
            val no1 = (modelState as CalcState).pendingEntry
            val no2 = storeRecord(no1!!)
            val rj1 = (modelState as CalcState).popRecord()
            rj1!!.value = no2

            val ep1 = config!!
            rj1.kind = ep1.getValueKind()
            rj1.precision = ep1.getEntryMode()

            (modelState as CalcState).pushRecord(rj1)
            (modelState as CalcState).pendingEntry = null
            (modelState as CalcState).isFrozen = false
            (modelState as CalcState).part = Sort.WHOLE
        }

        Checks.check((modelState as CalcState).isTopEditing())
        Checks.check(!(modelState as CalcState).isFrozen)
        Checks.check((modelState as CalcState).part === Sort.WHOLE)
    }

    /**
     * Loads a pasted decimal as the new value. The listener must be present. A null paste loads
     * nothing but still clears resultShown.
     */
    open fun pasteValue() {
        prepareForEdit()

        val i1 = listener!!
        val decimal = i1.pastedValue()
        if (decimal != null) {
            val no1 = Nodes.number(decimal)
            loadWith(no1, true, false)
        }

        modelState!!.resultShown = false
    }

    /**
     * Sets config's value kind from displayMode through setLayoutAlignment.
     */
    fun resetDisplayValue() {
        this.setLayoutAlignment(displayMode)
    }

    open fun notifyViewShow() {
        val i1 = listener
        i1?.showInfo()
    }

    /**
     * Does nothing without an unmatched OPEN_PAREN. Otherwise CLOSE_PAREN is pushed and folded,
     * and the fold stops after collapsing one bracket pair.
     */
    open fun closeParenthesis() {
        if ((modelState!! as CalcState).countOf(ActionType2.OPEN_PAREN) > 0) {
            prepareForEdit()

            val vc1 = ActionType2.CLOSE_PAREN
            (modelState as CalcState).pushOperator(vc1)
            // Example: (, 2, PLUS, 3, ) folds 2 PLUS 3 beneath the bracket, provided PLUS's
            // precedence is at least CLOSE_PAREN's. The resulting (, 5, ) then collapses to 5.
            appendOperator(vc1, false)
            (modelState as CalcState).lastOperator = vc1
            finishEdit()
        }
    }

    /**
     * An open listener panel takes the key and is closed. Otherwise the values are swapped after
     * the typed entry is committed.
     */
    fun swapOrClosePanel() {
        if (listener != null && listener!!.hasOpenPanel()) {
            listener!!.closePanel()
        } else {
            prepareForEdit()
            (modelState as CalcState).swapValues()
            (modelState as CalcState).isFrozen = false
            commit()
        }
    }

    /**
     * Reloads the stored value, or zero when none is stored. A copy is loaded, so later edits do
     * not change storedValue. Its policy comes from resolvePolicy, and validation is off.
     */
    override fun retry() {
        prepareForEdit()
        onBeforeLoad()

        val no1 = modelState!!.storedValue
        val no2 = if (no1 == null) {
            Nodes.number(BigDecimal.ZERO)
        } else {
            no1.copy(false)
        }

        load(no2, null, resolvePolicy(no2), null, false, false)
    }
}
