/*
 * Represents a value as an optional whole offset plus the fraction base/step, with arithmetic
 * routed through a DecimalMath instance. add, subtract and multiply fold each offset into its
 * numerator as offset*step + base and combine the fractions over the product of the steps. They
 * then build a result with no offset and pass it to math.normalize. evaluate gives one BigDecimal,
 * next the reciprocal, and compareValue, isIdentity and isUnit test the value; closed is checked
 * only by next.
 */
package android.core

import java.math.BigDecimal

class Interval2 {
    companion object {
        @JvmStatic
        val ZERO = run {
            Interval2(BigDecimal.ZERO, BigDecimal.ONE)
        }

        @JvmStatic
        val ONE = run {
            Interval2(BigDecimal.ONE, BigDecimal.ONE)
        }
    }

    /**
     * Null means no whole part: the fraction alone is used everywhere, and toString prints no
     * prefix.
     */
    var offset: BigDecimal? = null

    // числитель
    lateinit var base: BigDecimal

    // знаменатель
    lateinit var step: BigDecimal

    // при true вызов next() недопустим
    var closed = false

    constructor()

    /**
     * closed is not copied, so a copy starts with closed false.
     */
    constructor(other: Interval2) {
        this.offset = other.offset
        this.base = other.base
        this.step = other.step
    }

    constructor(first: BigDecimal?, second: BigDecimal, third: BigDecimal) {
        this.offset = first
        this.base = second
        this.step = third
    }

    constructor(numerat: BigDecimal, denomin: BigDecimal, ctue: Boolean = false) {
        this.base = numerat
        this.step = denomin
        this.closed = ctue
    }

    /**
     * Folding example: offset 2, base 1, step 3 gives 2*3 + 1 = 7, so the value is read as 7/3.
     */
    fun add(math: DecimalMath, other: Interval2): Interval2 {
        // числитель, нормализованный к знаменателю:
        val num0 = offset?.let { math.add2(math.multiply2(it, step), base) }
                ?: base
        val num1 = other.offset?.let { math.add2(math.multiply2(it, other.step), other.base) }
            ?: other.base
        // сумма числителей, нормализованных к общему знаменателю:
        var sumNum = math.add2(
            math.multiply2(
                num0,
                other.step
            ),
            math.multiply2(
                num1,
                step
            )
        )
        // When either folded numerator is the bigGamma instance itself (=== checks identity, not
        // value) and the cross sum equals zero, bigGamma is kept as the numerator instead of zero.
        val gamma = DecimalMath.helper
        sumNum =
            // "бесконечность"?
            if ((num0 === gamma.bigGamma() || num1 === gamma.bigGamma()) && sumNum == BigDecimal.ZERO) {
                gamma
                    .bigGamma()
            } else
                sumNum
        // With the cross sum above, 1/2 + 1/3 becomes (1*3 + 1*2)/(2*3) = 5/6 before normalize.
        val denom = math.multiply2(
            step,
            other.step
        )
        val sum = Interval2(
            null,
            sumNum,
            denom
        )
        // после сложения - нужна нормализация
        math.normalize(sum)
        return sum
    }

    fun multiply(math: DecimalMath, other: Interval2): Interval2 {
        // числитель, нормализованный к знаменателю:
        val num0 = offset?.let { math.add2(math.multiply2(it, step), base) }
                ?: base
        val num1 = other.offset?.let { math.add2(math.multiply2(it, other.step), other.base) }
            ?: other.base

        // произведение числителей и знаменателей:
        val numerator = math.multiply2(
            num0,
            num1
        )
        val denom = math.multiply2(
            step,
            other.step
        )

        // bigGamma replaces a zero product only when one factor is that very instance and
        // isNegativeOrZero differs between the factors; otherwise the plain product is kept, e.g.
        // 2/3 * 3/4 = 6/12 before normalize.
        val finalNumerator =
            // ноль при "бесконечном" множителе и разных знаках?
            if (numerator == BigDecimal.ZERO && (num0 === DecimalMath.helper.bigGamma() || num1 === DecimalMath.helper.bigGamma()) && DecimalMath.helper.isNegativeOrZero(
                    num0
                ) != DecimalMath.helper.isNegativeOrZero(num1)
            ) {
                DecimalMath.helper.bigGamma()
            } else
                numerator
        val product = Interval2(
            null,
            finalNumerator,
            denom
        )

        // после умножения - нужна нормализация
        math.normalize(product)

        return product
    }

    fun subtract(math: DecimalMath, other: Interval2): Interval2 {
        // Same folding and cross-multiplication as add, with no bigGamma case: 1/2 - 1/3 gives (3
        // - 2)/6 = 1/6 before normalize.
        val num0 = offset?.let { math.add2(math.multiply2(it, step), base) }
                ?: base
        val num1 = other.offset?.let { math.add2(math.multiply2(it, other.step), other.base) }
            ?: other.base
        // разность числителей, приведённых к общему знаменателю
        val newNum = math.subtract2(
            math.multiply2(
                num0,
                other.step
            ),
            math.multiply2(
                num1,
                step
            )
        )
        val newDenom = math.multiply2(
            step,
            other.step
        )

        val promisingInterval = Interval2(
            null,
            newNum,
            newDenom
        )
        math.normalize(promisingInterval)

        return promisingInterval
    }

    /**
     * Divides base by step through divide2, then adds the offset, e.g. offset 2 with 1/4 gives 2 +
     * 0.25; when the offset is the bigGamma instance the quotient is subtracted from it instead.
     */
    fun evaluate(math: DecimalMath): BigDecimal {
        // основная часть
        val quo = math.divide2(
            base,
            step
        )
        val extra = offset
            ?: return quo
        return if (offset !== DecimalMath.helper.bigGamma()) math.add2(
            extra,
            quo
        ) else math.subtract2(
            extra,
            quo
        )
    }

    // сравнивает значение интервалов без учета смещения
    fun compareValue(other: Interval2): Int = if (step.signum() > 0 && other.step.signum() > 0) {
        // With both steps positive it cross-multiplies instead of dividing, so 1/3 vs 2/5 compares
        // 5 with 6 and returns a negative value; otherwise each side goes through divide2.
        DecimalMath.helper.run {
            getInstance().multiply2(
                base,
                other.step
            ).compareTo(
                getInstance().multiply2(
                    other.base,
                    step
                )
            )
        }
    } else {
        DecimalMath.helper.run {
            getInstance().divide2(
                base,
                step
            ).compareTo(
                getInstance().divide2(
                    other.base,
                    other.step
                )
            )
        }
    }

    // равно единице без смещения
    fun isIdentity(): Boolean =
        if (
            base.compareTo(BigDecimal.ONE) == 0 &&
            step.compareTo(BigDecimal.ONE) == 0
        ) {
            // compareTo ignores scale, so 1.0/1.00 with offset 0.00 or no offset counts as
            // identity.
            offset?.let { it.compareTo(BigDecimal.ZERO) == 0 }
                ?: true
        } else
            false

    fun next(): Interval2 {
        Assertions.isTrue(!closed)
        // обратная величина: знаменатель становится числителем
        val extra = offset
            ?: return Interval2(step, base, false)
        // Reciprocal of the folded value using plain BigDecimal arithmetic: offset 2, base 1, step
        // 3 (7/3) gives 3/7 with no offset.
        return Interval2(step, base.add(extra.multiply(step)), false)
    }

    // числитель равен порогу, знаменатель - единица, смещения нет
    fun isUnit(): Boolean =
        if (
            base.compareTo(DecimalMath.helper.bigThreshold()) == 0 &&
            step.compareTo(BigDecimal.ONE) == 0
        ) {
            offset?.let { it.compareTo(BigDecimal.ZERO) == 0 }
                ?: true
        } else
            false

    override fun toString(): String {
        // The prefix exists only when offset is set, and its trailing marker is chosen by whether
        // offset is negative.
        val signStr = offset
            ?.let {
                val isNegative = it.signum() == -1
                val offsetStr = it.toString() +
                        (if (isNegative) Argument.decryptString("") else StringDecryptor.decryptString(
                            ""
                        ))
                offsetStr
            }
            ?: ""

        return signStr + base +
                "" + step
    }
}
