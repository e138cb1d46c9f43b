package android.core

/*
 * The bounds of an [IntervalExpression] under the names the inequality solver reads them by.
 */

/** The lower bound; `null` is minus infinity. */
fun IntervalExpression.getLower(): Node? = getLowerBound()

/** The upper bound; `null` is plus infinity. */
fun IntervalExpression.getUpper(): Node? = getUpperBound()

/** The lower bound; `null` is minus infinity. */
val IntervalExpression.lower: Node?
    @JvmName("lowerOf")
    get() = getLowerBound()

/** The upper bound; `null` is plus infinity. */
val IntervalExpression.upper: Node?
    @JvmName("upperOf")
    get() = getUpperBound()

/** Whether the lower bound belongs to the interval. */
fun IntervalExpression.isLowerIncluded(): Boolean = isLowerClosed()

/** Whether the upper bound belongs to the interval. */
fun IntervalExpression.isUpperIncluded(): Boolean = isUpperClosed()

fun IntervalExpression.setLowerIncluded(included: Boolean) {
    setLowerClosed(included)
}

fun IntervalExpression.setUpperIncluded(included: Boolean) {
    setUpperClosed(included)
}
