/*
 * Checks matrix algebra, statistics, reading saved state and number display against small examples
 * worked by hand. Each test builds exact-decimal grids, runs them through MatrixOps, NumericEngine
 * or Evaluator2, and flattens the result row by row into plain-decimal strings for comparison.
 * Expected failures are checked by catching CalcException and comparing its error code. The two
 * state tests write to an in-memory object stream and read it back with an explicit Version.
 */
package android.core

import cz.syredex.pro.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigDecimal

/** Matrices (MatrixOps), statistics (NumericEngine), the saved node state and the number display. */
@RunWith(AppTestRunner::class)
class MatrixStatsStateTest {
    private val engine = Evaluator2()
    private val matrices = MatrixOps(engine)

    /**
     * Building from a decimal string keeps values exact, so "1.5" stays 1.5 rather than a binary
     * double.
     */
    private fun num(v: String): Atom = CellRules.createNumber(BigDecimal(v))

    /**
     * The column count comes from rows[0], so at least one row is needed.
     */
    private fun grid(vararg rows: Array<String>): Grid {
        val g = Grid()
        g.resize(rows.size, rows[0].size)
        for (r in rows.indices) for (c in rows[r].indices) g.setCellAt(r, c, num(rows[r][c]))
        return g
    }

    private fun row(vararg v: String) = arrayOf(*v)

    /**
     * Values are read in row-major order, so the 2×3 transpose test reads 1, 4, 2, 5, 3, 6. A node
     * that is not a grid gives a one-element list.
     */
    private fun values(n: Node): List<String> =
        if (n is Grid) (0 until n.rowCount()).flatMap { r ->
            (0 until n.columnCount(false)).map { c -> value(n.getCellAt(r, c)) }
        } else listOf(value(n))

    /**
     * A fraction prints as numerator/denominator, for example 32/7. Any other value has its
     * trailing zeros stripped, so 4.50 reads as 4.5.
     */
    private fun value(n: Node): String =
        if (n is ContainerNode && n.getType() == ActionType2.FRACTION) value(n.getChildAt(0)) + "/" + value(n.getChildAt(1))
        else CellRules.getBigDecimal(n).stripTrailingZeros().toPlainString()

    /**
     * The AssertionError from fail is not a CalcException, so it escapes the catch. A
     * CalcException with a different code fails at assertEquals.
     */
    private fun assertError(code: ErrorCode, job: () -> Unit) {
        try {
            job()
            fail("expected $code")
        } catch (e: CalcException) {
            assertEquals(code, e.error)
        }
    }

    /**
     * det(a) = 1·4 − 2·3 = −2, the value the determinant and inverse tests rely on.
     */
    private val a = grid(row("1", "2"), row("3", "4"))

    @Test
    fun determinantOfA2x2And3x3Matrix() {
        assertEquals(listOf("-2"), values(matrices.determinant(a)))
        // Expanding along the first row gives 2·(3·2 − 2·1) + 1·(1·1 − 3·1) = 8 − 2 = 6.
        assertEquals(listOf("6"), values(matrices.determinant(grid(row("2", "0", "1"), row("1", "3", "2"), row("1", "1", "2")))))
    }

    @Test
    fun transposeSwapsRowsAndColumns() {
        val t = matrices.transpose(grid(row("1", "2", "3"), row("4", "5", "6")))
        assertEquals(3, t.rowCount())
        assertEquals(listOf("1", "4", "2", "5", "3", "6"), values(t))
    }

    @Test
    fun inverseOfA2x2Matrix() {
        // The inverse is (1/−2)·[[4, −2], [−3, 1]], which gives −2, 1, 1.5, −0.5.
        assertEquals(listOf("-2", "1", "1.5", "-0.5"), values(matrices.invertGaussJordan(a)))
    }

    @Test
    fun rowReductionMovesAZeroRowDownAndKeepsItsCellsInTheMatrix() {
        val zeroRowFirst = grid(row("0", "0"), row("1", "2"))
        val reduced = matrices.reducedRowEchelon(zeroRowFirst)
        assertEquals(listOf("1", "2", "0", "0"), values(reduced))
        // Each cell's parent must be the reduced grid itself, not the input grid.
        for (r in 0..1) for (c in 0..1) assertSame(reduced, reduced.getCellAt(r, c).getParent())
        assertEquals(listOf("1"), values(matrices.rank(zeroRowFirst)))
    }

    @Test
    fun productOfTwoMatrices() {
        // a·a = [[1+6, 2+8], [3+12, 6+16]]. Against the column (5, 6): 5+12 = 17 and 15+24 = 39.
        assertEquals(listOf("7", "10", "15", "22"), values(engine.multiply(a, a)))
        assertEquals(listOf("17", "39"), values(engine.multiply(a, grid(row("5"), row("6")))))
    }

    @Test
    fun matrixErrors() {
        // The second row is twice the first, so the determinant is 0.
        assertError(ErrorCode.SINGULAR_MATRIX) { matrices.invertGaussJordan(grid(row("1", "2"), row("2", "4"))) }
        assertError(ErrorCode.NOT_SQUARE) { matrices.determinant(grid(row("1", "2", "3"))) }
        // A 1×3 grid times a 2×2 grid fails because the inner sizes, 3 and 2, differ.
        assertError(ErrorCode.PRODUCT_SIZE_MISMATCH) { engine.multiply(grid(row("1", "2", "3")), a) }
        assertError(ErrorCode.SIZE_MISMATCH) { engine.add(grid(row("1", "2", "3")), a) }
    }

    private val symmetric = grid(row("2", "1"), row("1", "2"))

    // the value of a labelled eigenvalue or eigenvector (label = value)
    private fun labelled(list: List<Node>): List<List<String>> = list.map { values(CellRules.stripTrailingOperator(it)) }

    @Test
    fun eigenvaluesAreTheRootsOfTheCharacteristicPolynomial() {
        // det(A − λI) = (2 − λ)(2 − λ) − 1 is multiplied out for the solver: λ² − 4λ + 3
        assertEquals(listOf(listOf("3"), listOf("1")), labelled(matrices.reduceBasis(symmetric, true, true)))
        // a repeated root is one eigenvalue (equal exact entries merge)
        assertEquals(listOf("2"), matrices.reduceBasis(grid(row("2", "0"), row("0", "2")), false, true).map { value(it) })
    }

    @Test
    fun eigenvectorsSpanTheNullSpaceOfEachEigenvalue() {
        // (1, 1) for 3 and (−1, 1) for 1: different vectors are both kept
        assertEquals(listOf(listOf("1", "1"), listOf("-1", "1")), labelled(matrices.eigenvalues(symmetric)))
    }

    @Test
    fun diagonalisationGivesBackTheMatrix() {
        val d = matrices.diagonalize(symmetric)
        // P·D·P⁻¹ must give back the original entries 2, 1, 1, 2.
        assertEquals(listOf("3", "0", "0", "1"), values(d.d))
        assertEquals(values(symmetric), values(engine.multiply(engine.multiply(d.p, d.d), d.pInverse)))
    }

    private val stats = NumericEngine(engine)
    /**
     * The sum is 40 and the mean is 5. The squared deviations add up to 32, so the variance is
     * 32/8 = 4 with the true flag and 32/7 without it.
     */
    private val data = grid(row("2", "4", "4", "4", "5", "5", "7", "9"))

    @Test
    fun meanVarianceAndStandardDeviation() {
        assertEquals("5", value(stats.mean(data)))
        assertEquals("4", value(stats.variance(data, true)))
        assertEquals("2", value(stats.standardDeviation(data, true)))
        assertEquals("32/7", value(stats.variance(data)))
    }

    @Test
    fun medianAndSum() {
        // The sorted middle values are 4 and 5, so the median is 4.5.
        assertEquals("4.5", value(stats.median(data)))
        assertEquals("40", value(stats.sum(data)))
    }

    @Test
    fun weightedDataUseTheSecondRowAsFrequencies() {
        // Values 1 and 2 with frequencies 3 and 1 give (3 + 2)/4 = 1.25.
        assertEquals("1.25", value(stats.mean(grid(row("1", "2"), row("3", "1")))))
        assertError(ErrorCode.INVALID_FREQUENCY) { stats.mean(grid(row("1", "2"), row("3", "-1"))) }
        assertError(ErrorCode.INVALID_WEIGHTED_DATA) { stats.mean(grid(row("1"), row("2"), row("3"))) }
    }

    @Test
    fun eliminationSwapsInARowForAZeroPivot() {
        val echelon = PowerRewriter(engine).gaussianElimination(grid(row("0", "1"), row("2", "4"), row("1", "3")))
        // The zero pivot row is swapped below [2, 4]. Then [1, 3] − ½·[2, 4] = [0, 1], and
        // subtracting the rows leaves [0, 0].
        assertEquals(listOf("2", "4", "0", "1", "0", "0"), values(echelon))
    }

    @Test
    fun anOldHistoryItemWithoutFlagOrDateReadsBack() {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use {
            // The stream holds exactly these six values, and reading them with Version(50, 0, 0)
            // must leave flag and createdAt null.
            it.writeInt(0); it.writeUTF(Alignment.values()[0].name); it.writeBoolean(false); it.writeBoolean(false)
            it.writeObject(null); it.writeObject(null)
        }
        val item = HistoryItem()
        ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { item.readState(it, Version(50, 0, 0)) }
        assertEquals(null, item.flag)
        assertEquals(null, item.createdAt)
    }

    /**
     * The shared Node.serializer writes the tree, and the bytes are read back with Version(99, 0,
     * 0). Both streams are closed by use.
     */
    private fun roundTrip(node: Node): Node? {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { Node.serializer.writeState(node, it) }
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use {
            Node.serializer.readState(it, Version(99, 0, 0))
        }
    }

    @Test
    fun savedTreesReadBackEqual() {
        val number = num("12.5")
        assertEquals(number, roundTrip(number))
        val chain = CellRules.makeOperation(num("12"), ActionType2.ADD, num("34"))
        assertEquals(chain, roundTrip(chain))
        val function = CellRules.createOperator(ActionType2.SIN, num("2"))
        assertEquals(function, roundTrip(function))
        assertEquals(a, roundTrip(a))
        val braces = Placeholder().also { it.setChild(num("7")) }
        assertEquals(braces, roundTrip(braces))
    }

    private val formatter = NumberFormatter(FormatSettings2().also { it.setDefaults(); it.paint = engine })

    /**
     * In exponent modes, digits holds the mantissa and fraction holds the exponent, as the
     * scientific test shows.
     */
    private fun display(value: BigDecimal, flags: EvalFlags = EvalFlags.AUTO): NumberBuffer {
        val buffer = NumberBuffer()
        formatter.formatByMode(FormatMode.NUMBER, value, buffer, NumberBase.DECIMAL, Policy.h, flags, true)
        return buffer
    }

    private fun display(value: String, flags: EvalFlags = EvalFlags.AUTO): String = display(BigDecimal(value), flags).digits.toString()

    @Test
    fun resultsAreShownAsTheirDigits() {
        assertEquals("46", display("46"))
        assertEquals("0.5", display("0.5"))
    }

    @Test
    fun booleanResultsAreZeroOrOneAtAnyScale() {
        // 1.0 and 0.00 pass whatever their scale, while 2 raises NOT_BOOLEAN.
        fun showBoolean(v: String) =
            formatter.formatByMode(FormatMode.BOOLEAN, BigDecimal(v), NumberBuffer(), NumberBase.DECIMAL, Policy.h, EvalFlags.AUTO, true)
        showBoolean("1.0")
        showBoolean("0.00")
        assertError(ErrorCode.NOT_BOOLEAN) { showBoolean("2") }
    }

    @Test
    fun largeValuesAndScientificModeUseAnExponent() {
        val sci = display(BigDecimal("1.5E20"), EvalFlags.SCIENTIFIC)
        assertEquals("1.5", sci.digits.toString())
        assertEquals("20", sci.fraction.toString())
        // Engineering mode gives 150 × 10^18, an exponent that is a multiple of 3.
        val eng = display(BigDecimal("1.5E20"), EvalFlags.ENGINEERING)
        assertEquals("150", eng.digits.toString())
        assertEquals("18", eng.fraction.toString())
        val auto = display(BigDecimal("1.5E20"))
        assertEquals("1.5", auto.digits.toString())
        assertEquals("20", auto.fraction.toString())
    }

    @Test
    fun anglesAreShownInDegreesMinutesAndSeconds() {
        // 1.2575° = 1° 15.45' = 1° 15' 27" (the marks between the parts are hidden, so the parts stand side by side)
        fun parts(alignment: Policy) = NumberBuffer().also {
            // 0.2575° × 60 = 15.45 minutes, and 0.45 minutes × 60 = 27 seconds.
            formatter.formatByMode(FormatMode.NUMBER, BigDecimal("1.2575"), it, NumberBase.DECIMAL, alignment, EvalFlags.AUTO, true)
        }.digits.toString()
        assertEquals("1" + "15.45", parts(Policy.TWO_PARTS))
        assertEquals("1" + "15" + "27", parts(Policy.THREE_PARTS))
    }
}
