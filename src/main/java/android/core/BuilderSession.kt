package android.core

/*
 * Settings of the engine ([Builder]) that a calculator session (SessionController, CalculatorController)
 * reads and writes: entry mode, angle unit, digit grouping, exactness, and the session's evaluation.
 */

/** A new engine with default settings (`Builder.create()`). */
fun Evaluator2.Companion.create(): Evaluator2 = Evaluator2()

/** The mode results are entered in, stored with them in the history and the memory slots. */
fun Evaluator2.getEntryMode(): Mode? = builderState.mode as? Mode

/** Sets the mode results are entered in (see [getEntryMode]). */
fun Evaluator2.setEntryMode(mode: Mode?) {
    builderState.mode = mode
}

/** Sets the angle unit of the trigonometric functions. */
fun Evaluator2.setAngleUnit(unit: AngleUnit) {
    angleUnit = unit
}

/**
 * Whether the engine's angle unit is fixed. No setting of the engine fixes it: a session may always
 * change the angle unit of its engine.
 */
fun Evaluator2.isLocked(): Boolean = false

/** Whether results are kept exact (fractions, roots) rather than written as decimals. */
fun Evaluator2.isExact(): Boolean = builderState.exact

/** The digit group separator numbers are written with. */
fun Evaluator2.getDigitGrouping(): Char = builderState.digitGrouping

/** Sets the digit group separator; a blank separator turns grouping off. */
fun Evaluator2.setDigitGrouping(separator: Char) {
    builderState.digitGrouping = separator
    builderState.grouping = !separator.isWhitespace() && separator != '\u0000'
}

/** A stored value (a memory slot) as the expression it is loaded into the editor as. */
fun Evaluator2.toExpression(node: Node): Node = node

/**
 * Evaluates [node] for a session: with [simplify] it is simplified in this engine (written as a number when the
 * engine computes approximately), else it stays as it is. Unless [keepForm] is set, a node the engine changed is
 * marked for the session to write again in its own form.
 */
fun Evaluator2.evaluate(node: Node, simplify: Boolean, keepForm: Boolean): BuilderOutcome {
    val result = if (simplify) evaluate(node, false) ?: node else node
    val changed = result != node
    return BuilderOutcome(result, !keepForm && changed)
}

/** A new engine with the settings of this one, writing results in [kind] with the entry [mode] (see [withSettings]). */
fun Evaluator2.copyWith(kind: ValueKind, mode: Mode): Evaluator2 = withSettings(kind, mode)

/**
 * Evaluates [node] as [evaluate] (node, simplify, keepForm) does, and has [resolver] write a node the engine
 * changed in the session's form again.
 */
fun Evaluator2.build(node: Node, simplify: Boolean, keepForm: Boolean, resolver: Resolver?): BuilderOutcome {
    val outcome = evaluate(node, simplify, keepForm)
    if (outcome.isReevaluated() && resolver != null) {
        return BuilderOutcome(resolver.simplify(outcome.getResult()), false)
    }
    return outcome
}

/** Another name of [build] (node, simplify, keepForm, resolver). */
fun Evaluator2.compile(node: Node, simplify: Boolean, keepForm: Boolean, resolver: Resolver?): BuilderOutcome =
    build(node, simplify, keepForm, resolver)
