/*
 * Performs matrix algebra on Grid values whose cells are symbolic Node expressions, and hands
 * every cell-level step (sum, product, quotient, negation, root, rounding) to the Evaluator2 in
 * engine. Element-wise maps, products, cofactor determinants, Gauss-Jordan inversion, row
 * reduction and LU factorisation are built from the minor, identity, transpose and determinant
 * helpers. The eigen work flows from characteristicPolynomial to reduceBasis, which finds the
 * roots, and then to nullBasis, which finds the null space of A minus root times identity through
 * reducedRowEchelon, inverse and solveWithBasis. eigenvalues and diagonalize sit on top of that
 * chain. The shared mutable state is engine, which eigenvalues swaps for a fallback-mode engine
 * and then restores, and the engine's approximate flag, which nullBasis sets and restores.
 * Failures surface as CalcException with an ErrorCode.
 */
package android.core

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Holds the engine and two flags that are copied from it once, at construction. Replacing engine
 * later does not refresh exactMode or approximate.
 */
class PowerRewriter(evaluator: Evaluator2) {

    /**
     * Declared mutable so that eigenvalues can put in a fallback-mode engine for one pass. Every
     * cell operation reads this field at call time.
     */
    var engine: Evaluator2 = evaluator
    /**
     * When true, addMatrices returns scalar zero for an all-blank sum, and matrixProduct returns
     * scalar one for a product that isDiagonal accepts.
     */
    var exactMode: Boolean = evaluator.isExactMode()
    /**
     * When false, combineWithScalar sends a variable scalar to leftDivide instead of plain
     * scaling.
     */
    var approximate: Boolean = evaluator.isApproximate()

    /**
     * Negates each cell into a new grid of the same shape and leaves the input untouched.
     */
    fun negateMatrix(x: Grid): Grid {
        val rows = x.rowCount()
        val cols = x.columnCount()
        val result = Grid()
        result.resize(rows, cols)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                val no1 = x.getCellAt(i, j)
                result.setCellAt(i, j, engine.negate(no1))
            }
        }
        return result
    }

    /**
     * Applies engine.conjugate to each cell. adjoint transposes this result.
     */
    fun mapElements(matrix: Node): Grid {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rows = matrix.rowCount()
        val cols = matrix.columnCount(false)
        val result = Grid()
        result.resize(rows, cols)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                val no1 = matrix.getCellAt(i, j)
                result.setCellAt(i, j, engine.conjugate(no1))
            }
        }
        return result
    }

    /**
     * Multiplies the cells at matching positions, so both shapes must agree, e.g. [[1,2]] and
     * [[3,4]] give [[3,8]].
     */
    fun hadamardProduct(x: Node, y: Node): Grid {
        if (x !is Grid || y !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rows = x.rowCount()
        val cols = x.columnCount()
        if (rows != y.rowCount() || cols != y.columnCount()) {
            throw CalcException(ErrorCode.SIZE_MISMATCH)
        }
        val result = Grid()
        result.resize(rows, cols)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                val no1 = x.getCellAt(i, j)
                val no2 = y.getCellAt(i, j)
                result.setCellAt(i, j, engine.product(no1, no2))
            }
        }
        return result
    }

    /**
     * Reads only row 0 and returns the square root of the sum of squared entries, e.g. [3,4] gives
     * root(9+16) = 5. normalizeRow divides by this value.
     */
    fun rowMean(kg1: Grid): Node {
        val n = kg1.columnCount(false)
        val rules = Calculator.CellRules
        var sum: Node = rules.zero()
        for (i in 0 until n) {
            val no2 = kg1.getCellAt(0, i)
            val pe1 = rules.two()
            sum = engine.sum(sum, engine.power(no2, pe1))
        }
        return engine.root(sum, rules.two())
    }

    /**
     * Takes y(0,0)/x(0,0) as the candidate ratio, and every other cell quotient y/x must merge
     * with it under Comparison.DEFAULT. For example, x=[1,2] with y=[3,6] gives 3, while y=[3,7]
     * throws NOT_SOLVABLE.
     */
    fun commonRatio(x: Grid, y: Grid): Node {
        val rows = x.rowCount()
        val cols = x.columnCount()
        if (y.rowCount() != rows || y.columnCount(false) != cols) {
            throw CalcException(ErrorCode.SIZE_MISMATCH)
        }
        var ratio = engine.quotient(y.getCellAt(0, 0), x.getCellAt(0, 0))
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                if (i == 0 && j == 0) continue
                val no1 = engine.quotient(y.getCellAt(i, j), x.getCellAt(i, j))
                if (!no1.tryMerge(ratio, Comparison.DEFAULT)) {
                    throw CalcException(ErrorCode.NOT_SOLVABLE)
                }
            }
        }
        return ratio
    }

    /**
     * Multiplies matrix x by a non-matrix y. z is true when y was the left operand, as add passes
     * it.
     */
    fun combineWithScalar(x: Grid, y: Node, z: Boolean): Node {
        val rules = Calculator.CellRules
        // When y contains no group, the matrix is simply scaled. A variable in non-approximate
        // mode goes to leftDivide instead, which keeps symbolic factors separate.
        if (!rules.containsGroup(y)) {
            if (!approximate && rules.isVariable(y)) {
                return leftDivide(x, y, z)
            }
            return scaleMatrix(x, y)
        }
        val rows = x.rowCount()
        val cols = x.columnCount()
        // Only a single product term can be searched for a matrix factor to fold x into.
        if (engine.termCount(y) != 1) {
            throw CalcException(ErrorCode.UNSUPPORTED_EXPRESSION)
        }
        val vz1 = StateHolder2(y, 0)
        // Picks the first factor of y that is a matrix with exactly x's shape. When no such factor
        // exists, the expression is rejected.
        val i = findOperandIndex(vz1, rows, cols)
        if (i != -1) {
            val kg1 = engine.factorAt(vz1, i) as Grid
            // A numerator factor is multiplied with x. Otherwise multiplyChecked combines the
            // factor with x through an inverse, and z chooses the operand order.
            var no1: Node = if (engine.isNumeratorFactor(vz1, i)) {
                matrixProduct(x, kg1)
            } else if (z) {
                multiplyChecked(kg1, x)
            } else {
                multiplyChecked(x, kg1)
            }
            // The factor is removed from a copy, so the caller's y keeps its structure, and the
            // combined matrix is then inserted in its place.
            val no2 = y.copy(false)
            var no3 = engine.removeFactor(StateHolder2(no2, 0), i)
            // matrixProduct may return scalar one in exact mode. In that case nothing is
            // re-inserted and the remaining factors stand alone.
            if (!rules.isOne(no1)) {
                no3 = engine.addFactor(StateHolder2(no3, 0), true, no1 as Grid).state
            }
            return no3
        }
        if (rules.containsGroup(y)) {
            throw CalcException(ErrorCode.UNSUPPORTED_EXPRESSION)
        }
        return if (z) {
            rules.makeOperation(y, ActionType2.MULTIPLY, x)
        } else {
            rules.makeOperation(x, ActionType2.MULTIPLY, y)
        }
    }

    /**
     * Combines each cell with y through addOrSubtract; z true adds and false subtracts, matching
     * divideBy's ADD/SUBTRACT choice. z1 marks y as the left operand.
     */
    fun mapWithScalar(x: Grid, y: Node, z: Boolean, z1: Boolean): Node {
        val rows = x.rowCount()
        val cols = x.columnCount()
        val result = Grid()
        result.resize(rows, cols)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                val no1 = x.getCellAt(i, j)
                var no2 = engine.addOrSubtract(no1, y, z)
                // For y minus the matrix, cell minus y is negated, e.g. y=2, cell 5: 5-2=3 becomes
                // -3, which is 2-5. Addition needs no flip.
                if (z1 && !z) {
                    no2 = engine.negate(no2)
                }
                result.setCellAt(i, j, no2)
            }
        }
        return result
    }

    /**
     * Sums the main diagonal up to the shorter side, so a 2x3 grid adds cells (0,0) and (1,1). A
     * grid with no rows gives zero.
     */
    fun trace(x: Node): Node {
        if (x !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val n = x.rowCount()
        val limit = minOf(n, x.columnCount(false))
        var result: Node = Calculator.CellRules.zero()
        for (i in 0 until limit) {
            val no2 = x.getCellAt(i, i)
            result = engine.sum(result, no2)
        }
        return result
    }

    /**
     * Both operands must be single-row grids of equal length. Sums the pairwise products, e.g.
     * [1,2,3]·[4,5,6] = 4+10+18 = 32.
     */
    fun dotProduct(a: Node, b: Node): Node {
        if (a is Grid && b is Grid && a.rowCount() == 1 && b.rowCount() == 1) {
            val i = a.columnCount(false)
            if (i != b.columnCount(false)) {
                throw CalcException(ErrorCode.VECTOR_LENGTH_MISMATCH)
            }
            var result: Node = Calculator.CellRules.zero()
            for (j in 0 until i) {
                val no2 = a.getCellAt(0, j)
                val no3 = b.getCellAt(0, j)
                result = engine.sum(result, engine.product(no2, no3))
            }
            return result
        }
        throw CalcException(ErrorCode.NOT_A_VECTOR)
    }

    /**
     * Returns one labelled null-space vector per row of a, computed by nullBasis. It retries once
     * with a fallback-mode engine when the first pass throws EIGEN_FAILURE or yields a vector that
     * isSingleLineBlank reports as blank.
     */
    fun eigenvalues(a: Node): List<Node> {
        val rules = Calculator.CellRules
        // Stays true when the first pass fails or yields vectors that need the fallback mode.
        var eigenRules = true
        var eigens: List<Node>? = null
        try {
            eigens = nullBasis(a)
            // A retry is wanted only when a blank vector appears while the engine is not already
            // in fallback kind.
            eigenRules = eigens.any { no2 ->
                val no1 = rules.stripTrailingOperator(no2)
                (no1 as Grid).isSingleLineBlank(false) && engine.getValueKind() != ValueKind.FALLBACK
            }
        } catch (db1: CalcException) {
            // Any other error propagates, and so does an EIGEN_FAILURE raised in fallback kind, so
            // the fallback pass runs at most once.
            if (db1.error != ErrorCode.EIGEN_FAILURE || engine.getValueKind() == ValueKind.FALLBACK) {
                throw db1
            }
        }
        if (eigenRules) {
            val ep1 = engine
            try {
                // The swap changes the engine seen by nullBasis and every helper it calls. finally
                // restores the original even if this pass throws.
                engine = ep1.withMode(ValueKind.FALLBACK, SolverMode.FALLBACK)
                eigens = nullBasis(a)
            } finally {
                engine = ep1
            }
        }
        val b3 = (a as Grid).rowCount()
        // A vector count different from the row count, e.g. two vectors for a 3x3 input, is
        // reported as EIGEN_FAILURE instead of being returned short.
        if (eigens!!.size != b3) {
            throw CalcException(ErrorCode.EIGEN_FAILURE)
        }
        return eigens
    }

    /**
     * Divides each entry of a single-row grid by its length from rowMean, e.g. [3,4] becomes
     * [3/5,4/5]. A zero length is rejected before any division.
     */
    fun normalizeRow(a: Node): Grid {
        if (a is Grid && a.rowCount() == 1) {
            val i = a.columnCount(false)
            val no1 = rowMean(a)
            if (Calculator.CellRules.isZero(no1)) {
                throw CalcException(ErrorCode.ZERO_LENGTH)
            }
            val result = Grid()
            result.resize(1, i)
            for (j in 0 until i) {
                val no2 = a.getCellAt(0, j)
                result.setCellAt(0, j, engine.quotient(no2, no1))
            }
            return result
        }
        throw CalcException(ErrorCode.NOT_A_VECTOR)
    }

    fun rowCount(matrix: Node): Node {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val n = matrix.rowCount()
        return Calculator.CellRules.numberOf(BigDecimal.valueOf(n.toLong()))
    }

    /**
     * Returns the square root of the summed squared differences of two equal-length rows, e.g.
     * [1,2] and [4,6] give root(9+16) = 5.
     */
    fun averageProduct(a: Node, b: Node): Node {
        if (a is Grid && b is Grid && a.rowCount() == 1 && b.rowCount() == 1) {
            val rules = Calculator.CellRules
            val i = a.columnCount(false)
            if (i != b.columnCount(false)) {
                throw CalcException(ErrorCode.VECTOR_LENGTH_MISMATCH)
            }
            var sum: Node = rules.zero()
            for (j in 0 until i) {
                val no2 = a.getCellAt(0, j)
                val no3 = b.getCellAt(0, j)
                val no4 = engine.difference(no2, no3)
                val pe1 = rules.two()
                sum = engine.sum(sum, engine.power(no4, pe1))
            }
            return engine.root(sum, rules.two())
        }
        throw CalcException(ErrorCode.NOT_A_VECTOR)
    }

    /**
     * Searches column col strictly below startRow and returns the first row whose cell is
     * non-zero, or -1 if there is none. reducedRowEchelon swaps that row up as its pivot.
     */
    fun findPivotRow(kg1: Grid, col: Int, startRow: Int): Int {
        val rows = kg1.rowCount()
        for (i in startRow + 1 until rows) {
            val no1 = kg1.getCellAt(i, col)
            if (!Calculator.CellRules.isZero(no1)) {
                return i
            }
        }
        return -1
    }

    /**
     * Turns an optional 1-based bound into an int. Both null and zero yield defaultValue, so zero
     * means the full extent; any other value must be an integer within min..max.
     */
    fun parseIndexInRange(value: Node?, min: Int, max: Int, defaultValue: Int): Int {
        if (value != null) {
            val rules = Calculator.CellRules
            if (!rules.isZero(value)) {
                if (!rules.isNumber(value)) {
                    throw CalcException(ErrorCode.INDEX_NOT_INTEGER)
                }
                val decimal = rules.getBigDecimal(value)
                val constants = DecimalMath.helper
                if (!constants.isInteger(decimal)) {
                    throw CalcException(ErrorCode.INDEX_NOT_INTEGER)
                }
                if (!constants.isInteger(decimal)) {
                    throw CalcException(ErrorCode.INDEX_NOT_INTEGER)
                }
                val intValue = decimal.toInt()
                if (intValue < min || intValue > max) {
                    throw CalcException(ErrorCode.INDEX_OUT_OF_RANGE)
                }
                return intValue
            }
        }
        return defaultValue
    }

    /**
     * Returns the index of the first factor of vz1's term that is a matrix of the given rows and
     * columns, or -1.
     */
    fun findOperandIndex(vz1: StateHolder2, rows: Int, cols: Int): Int {
        val count = engine.factorCount(vz1)
        for (i in 0 until count) {
            val pn1 = engine.factorAt(vz1, i)
            if (Calculator.CellRules.isMatrix(pn1)) {
                val kg1 = pn1 as Grid
                if (rows == kg1.rowCount() && cols == kg1.columnCount(false)) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Factors a square non-singular matrix, without row exchanges, into a unit lower triangular L
     * and an upper triangular U with A = L·U. The result is LuDecompParameters(L, U).
     */
    fun luDecompose(matrix: Node): LuDecompParameters {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rules = Calculator.CellRules
        val n = matrix.rowCount()
        if (n != matrix.columnCount(false)) {
            throw CalcException(ErrorCode.NOT_SQUARE)
        }
        // A zero determinant is rejected first. A zero pivot can still appear in a matrix that
        // would need a row exchange, and that case throws NOT_SOLVABLE below.
        if (rules.isZero(determinant(matrix))) {
            throw CalcException(ErrorCode.SINGULAR_MATRIX)
        }
        val kg2 = Grid()
        kg2.resize(n, n)
        val kg3 = Grid()
        kg3.resize(n, n)
        // Row i of U is computed before column i of L, because L's column divides by U(i,i). For
        // [[4,3],[6,3]]: U row 0 = [4,3], L(1,0) = 6/4 = 1.5, and U(1,1) = 3 - 1.5·3 = -1.5.
        for (i in 0 until n) {
            for (j in i until n) {
                var no1: Node = rules.zero()
                for (m in 0 until i) {
                    val no2 = engine.product(kg3.getCellAt(i, m), kg2.getCellAt(m, j))
                    no1 = engine.sum(no1, no2)
                }
                kg2.setCellAt(i, j, engine.difference(matrix.getCellAt(i, j), no1))
            }
            val no1 = kg2.getCellAt(i, i)
            if (rules.isZero(no1)) {
                throw CalcException(ErrorCode.NOT_SOLVABLE)
            }
            for (j in i until n) {
                if (i == j) {
                    kg3.setCellAt(i, i, rules.one().copy(false))
                } else {
                    var no2: Node = rules.zero()
                    for (m in 0 until i) {
                        val no3 = engine.product(kg3.getCellAt(j, m), kg2.getCellAt(m, i))
                        no2 = engine.sum(no2, no3)
                    }
                    kg3.setCellAt(j, i, engine.quotient(engine.difference(matrix.getCellAt(j, i), no2), no1))
                }
            }
        }
        // The strict upper part of L and the strict lower part of U were never written above. This
        // pass sets them to zero, with U's cell mirrored as row last-i, column last-j.
        val last = n - 1
        for (i in 0 until last) {
            for (j in i + 1 until n) {
                kg3.setCellAt(i, j, rules.zero().copy(false))
                val i4 = last - j
                val pe1 = rules.zero()
                kg2.setCellAt(last - i, i4, pe1.copy(false))
            }
        }
        return LuDecompParameters(kg3, kg2)
    }

    /**
     * Builds an n by n grid with copies of one on the diagonal and copies of zero elsewhere. n = 0
     * gives an empty grid.
     */
    fun identity(n: Int): Grid {
        val rules = Calculator.CellRules
        val result = Grid()
        result.resize(n, n)
        for (i in 0 until n) {
            for (j in 0 until n) {
                val no1 = if (i == j) rules.one().copy(false) else rules.zero().copy(false)
                result.setCellAt(i, j, no1)
            }
        }
        return result
    }

    /**
     * Works on a copy and replaces each number cell with a value built from its double conversion
     * through ComplexMath.converter. Non-number cells are kept.
     */
    fun mapToDoubles(kg1: Grid): Grid {
        val kg2 = kg1.copy(false) as Grid
        for (i in 0 until kg2.rowCount()) {
            for (j in 0 until kg2.columnCount()) {
                val no2 = kg2.getCellAt(i, j)
                if (Calculator.CellRules.isNumber(no2)) {
                    val decimal = (no2 as Atom).isExact()!!
                    kg2.setCellAt(i, j, ComplexMath.converter.toNumberValue(engine, decimal.toDouble()))
                }
            }
        }
        return kg2
    }

    /**
     * Drops row 0 and column i of a square grid; result column j reads source column j, or j+1
     * once past i. For example, i=1 in a 3x3 takes columns 0 and 2 of rows 1 and 2.
     */
    fun minor(x: Grid, i: Int): Grid {
        val size = x.rowCount() - 1
        val result = Grid()
        result.resize(size, size)
        for (j in 0 until size) {
            for (k in 0 until size) {
                result.setCellAt(k, j, x.getCellAt(k + 1, if (j < i) j else j + 1))
            }
        }
        return result
    }

    fun scaleMatrix(kg1: Grid, no1: Node): Grid {
        val rows = kg1.rowCount()
        val cols = kg1.columnCount()
        val result = Grid()
        result.resize(rows, cols)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                val no2 = kg1.getCellAt(i, j)
                result.setCellAt(i, j, engine.product(no2, no1))
            }
        }
        return result
    }

    /**
     * Divides each cell by y, or divides y by each cell when z marks y as the left operand, e.g.
     * y=6 and cell 2 give 1/3 without z and 3 with it.
     */
    fun applyScalarOnLeft(x: Grid, y: Node, z: Boolean): Grid {
        val rows = x.rowCount()
        val cols = x.columnCount()
        val result = Grid()
        result.resize(rows, cols)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                val no1 = x.getCellAt(i, j)
                val no2 = if (z) engine.quotient(y, no1) else engine.quotient(no1, y)
                result.setCellAt(i, j, no2)
            }
        }
        return result
    }

    /**
     * Writes copy(false) of cell (i,j) to (j,i) of a grid sized cols by rows.
     */
    fun transpose(x: Node): Grid {
        if (x !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rows = x.rowCount()
        val cols = x.columnCount(false)
        val result = Grid()
        result.resize(cols, rows)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                result.setCellAt(j, i, x.getCellAt(i, j).copy(false))
            }
        }
        return result
    }

    /**
     * Each product x(i4,i5)·y(i6,i7) lands at row i4·rowsOfY + i6 and column i5·colsOfY + i7. For
     * example, a 2x2 with a 2x3 gives a 4x6 grid, and x(1,0)·y(1,2) goes to row 3, column 2.
     */
    fun kroneckerProduct(x: Node, y: Node): Grid {
        if (x !is Grid || y !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val b3 = x.rowCount()
        val i = x.columnCount()
        val b31 = y.rowCount()
        val i1 = y.columnCount()
        val result = Grid()
        result.resize(b3 * b31, i * i1)
        for (i4 in 0 until b3) {
            for (i5 in 0 until i) {
                for (i6 in 0 until b31) {
                    for (i7 in 0 until i1) {
                        val no1 = x.getCellAt(i4, i5)
                        val no2 = y.getCellAt(i6, i7)
                        val no3 = engine.product(no1, no2)
                        val i8 = i5 * i1 + i7
                        result.setCellAt(i4 * b31 + i6, i8, no3)
                    }
                }
            }
        }
        return result
    }

    /**
     * Reduces a copy to reduced row echelon form. Each pivot row is divided by its pivot, and the
     * pivot column is then cleared in every row below and above it. z replaces near-zero numeric
     * results with zero via clampToZero.
     */
    fun reducedRowEchelon(matrix: Node, z: Boolean = false): Grid {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rules = Calculator.CellRules
        var rows = matrix.rowCount()
        val cols = matrix.columnCount(false)
        val kg2 = matrix.copy(false) as Grid
        var i1 = 0
        var i2 = 0
        while (i1 < rows && i2 < cols) {
            // A blank row is swapped to the end and rows shrinks, so it never becomes a pivot. i1
            // does not advance, so the row swapped in is examined next.
            if (kg2.isRowBlank(i1)) {
                val last = rows - 1
                kg2.swapRows(i1, last)
                rows = last
                continue
            }
            var no2 = kg2.getCellAt(i1, i2)
            // A zero pivot is replaced by the first non-zero row below it. If there is none, only
            // the column index advances.
            if (rules.isZero(no2)) {
                val i3 = findPivotRow(kg2, i2, i1)
                if (i3 == -1) {
                    i2++
                    continue
                }
                kg2.swapRows(i1, i3)
                no2 = kg2.getCellAt(i1, i2)
            }
            // The whole row is divided, pivot included. no3 is re-read afterwards, so elimination
            // uses the engine's quotient of the pivot by itself.
            for (i3 in 0 until cols) {
                val no3 = kg2.getCellAt(i1, i3)
                val no4 = engine.divideTerms(no3, no2)!!
                kg2.setCellAt(i1, i3, no4)
            }
            val no3 = kg2.getCellAt(i1, i2)
            val i4 = i1 + 1
            var i5 = i4
            while (i5 < rows) {
                val no4 = engine.divideTerms(kg2.getCellAt(i5, i2), no3)!!
                // The cell under the pivot is set to zero directly, and the update starts at the
                // next column.
                kg2.setCellAt(i5, i2, rules.zero().copy(false))
                for (i6 in i2 + 1 until cols) {
                    var no5 = engine.subtractTerms(kg2.getCellAt(i5, i6), engine.multiplyTerms(kg2.getCellAt(i1, i6), no4))
                    if (z) {
                        no5 = clampToZero(no5)
                    }
                    kg2.setCellAt(i5, i6, no5)
                }
                i5 += 1
            }
            // Clearing rows above the pivot across all columns makes the form reduced rather than
            // plain echelon.
            for (i5 in 0 until i1) {
                val no4 = engine.divideTerms(kg2.getCellAt(i5, i2), no3)!!
                for (i6 in 0 until cols) {
                    var no5 = engine.subtractTerms(kg2.getCellAt(i5, i6), engine.multiplyTerms(kg2.getCellAt(i1, i6), no4))
                    if (z) {
                        no5 = clampToZero(no5)
                    }
                    kg2.setCellAt(i5, i6, no5)
                }
            }
            i2 += 1
            i1 = i4
        }
        return kg2
    }

    /**
     * Builds a square grid whose column i is the first size cells of list[i]. Each item is passed
     * through stripTrailingOperator and then read as a single-column grid.
     */
    fun fromColumns(list: List<Node>): Grid {
        val kg1 = Grid()
        val size = list.size
        kg1.resize(size, size)
        for (i in 0 until size) {
            val kg2 = Calculator.CellRules.stripTrailingOperator(list[i]) as Grid
            for (j in 0 until size) {
                kg1.setCellAt(j, i, kg2.getCellAt(j, 0))
            }
        }
        return kg1
    }

    /**
     * Builds P from the eigen vectors as columns and P⁻¹ through invertGaussJordan, then computes
     * D = P⁻¹·A·P. Returns Diagonalization(P, D, P⁻¹); a singular P throws SINGULAR_MATRIX.
     */
    fun diagonalize(a: Node): Diagonalization {
        val kg1 = fromColumns(eigenvalues(a))
        val kg2 = invertGaussJordan(kg1)
        val no1 = engine.product(engine.product(kg2, a), kg1)
        val kg3 = no1 as Grid
        return Diagonalization(kg1, kg3, kg2)
    }

    // Reciprocal of the combined absolute coefficients; one when an entry is not a single term.
    fun scaleFactor(a: Grid): Node {
        val rules = Calculator.CellRules
        val rows = a.rowCount()
        val cols = a.columnCount()
        // Starts at one and folds in, through the engine's commonFactor, each absolute coefficient
        // that differs from one.
        var decimal: BigDecimal = BigDecimal.ONE
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                val no1 = a.getCellAt(i, j)
                // An entry with more than one term has no single coefficient, so the whole grid
                // gets factor one.
                if (engine.termCount(no1) != 1) {
                    return rules.one()
                }
                val vz1 = StateHolder2(no1, 0)
                val decimal1 = engine.coefficientValue(vz1).abs()
                if (decimal1.compareTo(BigDecimal.ONE) != 0) {
                    val dr1 = engine.decimalMath()
                    decimal = dr1.commonFactor(decimal, decimal1)
                }
            }
        }
        // An unchanged factor is returned as the number one. Otherwise the result is the fraction
        // one over the combined value.
        if (decimal.compareTo(BigDecimal.ONE) == 0) {
            return rules.numberOf(decimal)
        }
        val no1 = rules.one().copy(false)
        return rules.fraction(no1 as Atom, rules.numberOf(decimal))
    }

    /**
     * y must be square, with a side equal to x's column count; a 2x3 x, for example, needs a 3x3
     * y. The result is x times the Gauss-Jordan inverse of y.
     */
    fun multiplyChecked(x: Grid, y: Grid): Node {
        val i = x.columnCount(false)
        val b3 = y.rowCount()
        val i1 = y.columnCount()
        if (i1 != b3 || i1 != i) {
            throw CalcException(ErrorCode.DIVISION_SIZE_MISMATCH)
        }
        return matrixProduct(x, invertGaussJordan(y))
    }

    /**
     * Adds matching cells of equal-shaped grids, or subtracts them when z is false. In exactMode
     * an all-blank result is returned as scalar zero, which divideBy tests for.
     */
    fun addMatrices(x: Grid, y: Grid, z: Boolean): Node {
        val rows = x.rowCount()
        val cols = x.columnCount()
        if (rows != y.rowCount() || cols != y.columnCount()) {
            throw CalcException(ErrorCode.SIZE_MISMATCH)
        }
        val result = Grid()
        result.resize(rows, cols)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                val no1 = x.getCellAt(i, j)
                val no2 = y.getCellAt(i, j)
                result.setCellAt(i, j, engine.addOrSubtract(no1, no2, z))
            }
        }
        if (exactMode && result.isAllBlank()) {
            return Calculator.CellRules.zero()
        }
        return result
    }

    /**
     * Multiplies kg1 by a symbolic no1. A sum stays an unevaluated MULTIPLY in operand order. A
     * product has its numeric parts scaled into the matrix and its variables kept as a separate
     * factor.
     */
    fun leftDivide(kg1: Grid, no1: Node, z: Boolean): Node {
        val rules = Calculator.CellRules
        if (rules.isSum(no1)) {
            return if (z) {
                rules.makeOperation(no1, ActionType2.MULTIPLY, kg1)
            } else {
                rules.makeOperation(kg1, ActionType2.MULTIPLY, no1)
            }
        }
        if (rules.isProduct(no1)) {
            val vz1 = StateHolder2(no1, 0)
            var kg2: Grid = scaleMatrix(kg1, engine.coefficientOf(vz1))
            var no2: Node = kg2
            var vz2 = StateHolder2(rules.one(), 0)
            val count = engine.factorCount(vz1)
            for (i in 0 until count) {
                val pn1 = engine.factorAt(vz1, i) as Node
                if (rules.isVariable(pn1)) {
                    val z1 = engine.isNumeratorFactor(vz1, i)
                    // Variables keep their numerator or denominator position from the source term,
                    // so a division stays a division.
                    vz2 = engine.addFactor(vz2, z1, pn1.copy(true) as ContainerNode)
                } else {
                    kg2 = scaleMatrix(kg2, pn1.copy(true))
                    no2 = kg2
                }
            }
            // With no collected variables the scaled matrix alone is returned. Otherwise the two
            // are combined in the order that z chooses.
            if (!rules.isOne(vz2.state)) {
                no2 = if (z) {
                    engine.combineProduct(vz2.state, no2, true)
                } else {
                    engine.combineProduct(no2, vz2.state, true)
                }
            }
            return no2
        }
        throw NullPointerException()
    }

    /**
     * Adds (z true) or subtracts an expression y and the matrix x, and z1 marks y as the left
     * operand. A non-variable y is applied cell by cell. Otherwise the first term of y that is a
     * lone matrix of x's shape is merged with x, and the other terms are kept.
     */
    fun divideBy(x: Grid, y: Node, z: Boolean, z1: Boolean): Node {
        if (!Calculator.CellRules.isVariable(y)) {
            return mapWithScalar(x, y, z, z1)
        }
        val rows = x.rowCount()
        val cols = x.columnCount()
        var op = y
        var flag = z
        // y minus x is computed as the negation of x plus (-y). The negation at the return undoes
        // this, e.g. y = M+a gives -(x - M - a).
        if (z1 && !z) {
            op = engine.negate(y)
            flag = true
        }
        val count = engine.termCount(op)
        for (i in 0 until count) {
            val vz1 = StateHolder2(op, i)
            // isMatrixOfSize admits only terms with coefficient ±1, no denominator and a single
            // matrix factor of x's shape.
            if (!isMatrixOfSize(vz1, rows, cols)) continue
            val pn1 = engine.factorAt(vz1, 0) as Grid
            // A negative term flips add and subtract, so x + (-M) becomes x - M.
            val flag1 = if (!engine.isPositive(vz1)) !flag else flag
            var no1 = addMatrices(x, pn1, flag1)
            val rules = Calculator.CellRules
            // When the term is y itself, the remainder is zero. Otherwise the term is removed from
            // a copy of y.
            val vz2 = if (rules.isMatrix(vz1.state)) {
                StateHolder2(rules.zero(), 0)
            } else {
                val vz3 = StateHolder2(vz1.state.copy(false), i)
                engine.removeTerm(vz3)
            }
            // A merged matrix that addMatrices returned as zero is dropped, and only the remainder
            // is returned.
            no1 = if (rules.isZero(no1)) {
                vz2.state
            } else {
                engine.addTerm(vz2.state, StateHolder2(no1, 0), true)
            }
            return if (z1 && !z) engine.negate(no1) else no1
        }
        // When no term can be merged, the operation is left unevaluated with its operands in the
        // original order.
        val rules = Calculator.CellRules
        return if (z1) {
            rules.makeOperation(y, if (z) ActionType2.ADD else ActionType2.SUBTRACT, x)
        } else {
            rules.makeOperation(x, if (z) ActionType2.ADD else ActionType2.SUBTRACT, y)
        }
    }

    /**
     * Returns the simplified square root of the sum of squares of a single row, e.g. [1,2,2] gives
     * root(1+4+4) = 3.
     */
    fun euclideanNorm(x: Node): Node {
        if (x !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        if (x.rowCount() != 1) throw CalcException(ErrorCode.NOT_A_VECTOR)
        val rules = Calculator.CellRules
        val i = x.columnCount(false)
        var no1: Node = rules.zero()
        for (j in 0 until i) {
            val no2 = x.getCellAt(0, j)
            no1 = engine.sum(no1, engine.product(no2, no2))
        }
        return engine.simplify(engine.root(no1, rules.two()))
    }

    /**
     * Returns null for an equation whose left side fails the isVariable check, so callers keep
     * that item. Other equations are unwrapped with stripTrailingOperator. With z, the value is
     * labelled with s followed by i+1, e.g. s="v", i=0 gives v1.
     */
    fun formatLabel(no1: Node, i: Int, z: Boolean, s: String): Node? {
        val rules = Calculator.CellRules
        var value: Node = no1
        if (rules.isEquation(value)) {
            if (!rules.isVariable(rules.leftSide(value), "")) {
                return null
            }
            value = rules.stripTrailingOperator(value)
        }
        return if (z) rules.makeLabeled(rules.createSymbol(s + "" + (i + 1) + ""), value) else value
    }

    /**
     * Both operands must be rows of length three, e.g. (1,0,0)×(0,1,0) = (0·0-0·1, 0·0-1·0,
     * 1·1-0·0) = (0,0,1).
     */
    fun crossProduct(a: Node, b: Node): Node {
        if (a is Grid && b is Grid && a.rowCount() == 1 && b.rowCount() == 1) {
            val i = a.columnCount(false)
            if (i != 3 || i != b.columnCount(false)) {
                throw CalcException(ErrorCode.CROSS_PRODUCT_DIMENSION)
            }
            val no1 = a.getCellAt(0, 0)
            val no2 = a.getCellAt(0, 1)
            val no3 = a.getCellAt(0, 2)
            val no4 = b.getCellAt(0, 0)
            val no5 = b.getCellAt(0, 1)
            val no6 = b.getCellAt(0, 2)
            val no7 = engine.difference(engine.product(no2, no6), engine.product(no3, no5))
            val no8 = engine.difference(engine.product(no3, no4), engine.product(no1, no6))
            val no9 = engine.difference(engine.product(no1, no5), engine.product(no2, no4))
            val result = Grid()
            result.resize(1, 3)
            result.setCellAt(0, 0, no7)
            result.setCellAt(0, 1, no8)
            result.setCellAt(0, 2, no9)
            return result
        }
        throw CalcException(ErrorCode.NOT_A_VECTOR)
    }

    /**
     * Takes 1-based integer indices that must lie inside the grid, and returns copy(true) of the
     * cell. For example, (2,1) reads cell (1,0).
     */
    fun getElementAt(matrix: Node, no1: Node, no2: Node): Node {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rules = Calculator.CellRules
        if (!rules.isNumber(no1) || !rules.isNumber(no2)) {
            throw CalcException(ErrorCode.INDEX_NOT_INTEGER)
        }
        val decimal = rules.getBigDecimal(no1)
        val decimal1 = rules.getBigDecimal(no2)
        val constants = DecimalMath.helper
        if (!constants.isInteger(decimal) || !constants.isInteger(decimal1)) {
            throw CalcException(ErrorCode.INDEX_NOT_INTEGER)
        }
        val intValue = decimal.toInt()
        val intValue1 = decimal1.toInt()
        val rows = matrix.rowCount()
        val cols = matrix.columnCount(false)
        if (intValue < 1 || intValue1 < 1 || intValue > rows || intValue1 > cols) {
            throw CalcException(ErrorCode.INDEX_OUT_OF_RANGE)
        }
        return matrix.getCellAt(intValue - 1, intValue1 - 1).copy(true)
    }

    /**
     * Extracts an inclusive 1-based block. Null or zero bounds default to the first or last row or
     * column, e.g. rows 2..3 of a 4x5 grid with no column bounds give a 2x5 grid. Reversed bounds
     * throw INVALID_RANGE.
     */
    fun subMatrixRange(matrix: Node, no1: Node?, no2: Node?, no3: Node?, no4: Node?): Node {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rows = matrix.rowCount()
        val cols = matrix.columnCount(false)
        val i1 = parseIndexInRange(no1, 1, rows, 1)
        val i2 = parseIndexInRange(no2, 1, rows, rows)
        val i3 = parseIndexInRange(no3, 1, cols, 1)
        val i4 = parseIndexInRange(no4, 1, cols, cols)
        if (i1 > i2 || i3 > i4) {
            throw CalcException(ErrorCode.INVALID_RANGE)
        }
        val result = Grid()
        result.resize(i2 - i1 + 1, i4 - i3 + 1)
        for (i in i1..i2) {
            for (j in i3..i4) {
                result.setCellAt(i - i1, j - i3, matrix.getCellAt(i - 1, j - 1).copy(false))
            }
        }
        return result
    }

    /**
     * Applies engine.round to each cell, with the same digits node and rounding mode for all of
     * them.
     */
    fun roundElements(matrix: Node, no1: Node, mode: RoundingMode): Node {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rows = matrix.rowCount()
        val cols = matrix.columnCount(false)
        val result = Grid()
        result.resize(rows, cols)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                val no2 = matrix.getCellAt(i, j)
                result.setCellAt(i, j, engine.round(no2, no1, mode))
            }
        }
        return result
    }

    /**
     * Two grids go to addMatrices. A grid and an expression go to divideBy, with the last flag
     * telling which side the expression came from.
     */
    fun applyBinary(x: Node, y: Node, z: Boolean): Node {
        return when {
            x is Grid && y is Grid -> addMatrices(x, y, z)
            x is Grid -> divideBy(x, y, z, false)
            else -> divideBy(y as Grid, x, z, true)
        }
    }

    /**
     * Creates the symbol once and calls applyWithSymbol per cell with no1, passing the cell as
     * both the first and the last argument.
     */
    fun applyNamedOperation(matrix: Node, s: String, no1: Node?): Node {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rows = matrix.rowCount()
        val cols = matrix.columnCount(false)
        val pn1 = Calculator.CellRules.createSymbol(s)
        val result = Grid()
        result.resize(rows, cols)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                val no2 = matrix.getCellAt(i, j)
                result.setCellAt(i, j, engine.applyWithSymbol(no2, pn1, no1, no2))
            }
        }
        return result
    }

    fun applyNamedOperationRange(matrix: Node, s: String, no1: Node?, no2: Node?): Node {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rows = matrix.rowCount()
        val cols = matrix.columnCount(false)
        val pn1 = Calculator.CellRules.createSymbol(s)
        val result = Grid()
        result.resize(rows, cols)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                val no3 = matrix.getCellAt(i, j)
                result.setCellAt(i, j, engine.applyWithSymbolRange(no3, pn1, no1, no2))
            }
        }
        return result
    }

    /**
     * Appends one new list per input row to the grid's rows, holding the given nodes themselves.
     * Only the outer list and the first row are checked for being empty.
     */
    fun fromNestedLists(list: List<List<Node>>): Node {
        if (list.size == 0 || list[0].size == 0) {
            throw CalcException(ErrorCode.EMPTY_MATRIX)
        }
        val kg1 = Grid()
        val list2 = kg1.rows as MutableList<MutableList<Node>>
        for (list3 in list) {
            val list4 = ArrayList<Node>()
            list2.add(list4)
            for (no1 in list3) {
                list4.add(no1)
            }
        }
        return kg1
    }

    // A column is taken only when every row using it has another usable non-zero entry.
    fun findIndependentColumns(kg1: Grid, count: Int): List<Int> {
        val cols = kg1.columnCount(false)
        val rows = kg1.rowCount()
        val list = ArrayList<Int>()
        // Columns are tried from the right, starting before the last one, which inverse fills as
        // the zero right-hand side.
        var j = cols - 2
        while (j >= 0) {
            var select = true
            for (i in 0 until rows) {
                val no1 = kg1.getCellAt(i, j)
                if (Calculator.CellRules.isZero(no1)) continue
                var found = false
                val i4 = cols - 1
                // The row needs another non-zero coefficient, and canSelectRow must accept this
                // column together with the columns already chosen.
                for (k in 0 until i4) {
                    val no2 = kg1.getCellAt(i, k)
                    if (k != j && !Calculator.CellRules.isZero(no2) && canSelectRow(kg1, j, list, count)) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    select = false
                    break
                }
            }
            if (select) {
                list.add(j)
                // Stops once count columns are chosen. Fewer are returned when too few columns
                // qualify.
                if (list.size == count) return list
            }
            j -= 1
        }
        return list
    }

    /**
     * Builds count null-space vectors from a reduced augmented grid. Each chosen free column in
     * turn is set to one and the others to zero, the system is re-solved, and the solved values
     * fill the other positions.
     */
    fun solveWithBasis(kg1: Grid, count: Int, z: Boolean): List<Grid> {
        val pivots = findIndependentColumns(kg1, count)
        val kg2 = kg1.copy(false) as Grid
        // The indices arrive in descending order, so removing a column never shifts an index still
        // to be removed.
        for (idx in pivots) {
            kg2.removeColumn(idx)
        }
        val rows = kg1.rowCount()
        // The last count rows are the blank rows that inverse counted. Removing at i1 count times
        // drops them all, e.g. rows=3, count=1 removes row 2 once.
        val i1 = rows - count
        var i = i1
        while (i < rows) {
            i += 1
            kg2.removeRow(i1)
        }
        val list1 = ArrayList<Grid>()
        for (i3 in pivots.indices) {
            val kg3 = kg2.copy(false) as Grid
            val intValue = pivots[i3]
            // Column i1 is now the right-hand side. Subtracting the free column moves that
            // variable, set to one, to the right.
            for (i4 in 0 until i1) {
                val no3 = kg3.getCellAt(i4, i1)
                val no4 = kg1.getCellAt(i4, intValue)
                kg3.setCellAt(i4, i1, engine.difference(no3, no4))
            }
            val kg4 = reducedRowEchelon(kg3, z)
            val kg5 = Grid()
            kg5.resize(rows, 1)
            val i5 = 0
            var i2 = i5
            // The free variable gets one and the other free variables get zero. Every other
            // position takes the next solved value from column i1 of the re-reduced grid.
            for (i6 in 0 until rows) {
                val no3 = if (i6 == intValue) {
                    Calculator.CellRules.one().copy(false)
                } else if (pivots.contains(i6)) {
                    Calculator.CellRules.zero().copy(false)
                } else {
                    kg4.getCellAt(i2++, i1).copy(false)
                }
                kg5.setCellAt(i6, 0, no3)
            }
            list1.add(kg5)
        }
        return list1
    }

    /**
     * Solves kg1·v = 0 for a square kg1. The reduced grid is widened by a column of zeros, and
     * blank rows mean free variables, which solveWithBasis handles. With no blank rows, the single
     * solution is read from that column.
     */
    fun inverse(kg1: Grid, z: Boolean): List<Grid> {
        val rows = kg1.rowCount()
        Assert.check(kg1.columnCount(false) == rows)
        val kg2 = reducedRowEchelon(kg1, z)
        kg2.resize(rows, rows + 1)
        for (i in 0 until rows) {
            kg2.setCellAt(i, rows, Calculator.CellRules.zero())
        }
        val e4 = kg2.countBlankRows()
        if (e4 > 0) {
            return solveWithBasis(kg2, e4, z)
        }
        val kg3 = Grid()
        kg3.resize(rows, 1)
        for (i in 0 until rows) {
            kg3.setCellAt(i, 0, kg2.getCellAt(i, rows).copy(false))
        }
        // z converts the number cells of the single vector to double-based values.
        return mutableListOf<Grid>().also { it.add(if (z) mapToDoubles(kg3) else kg3) }
    }

    /**
     * For each root of the characteristic polynomial, builds A minus root times identity and
     * collects its null-space vectors, skipping duplicates. The vectors are then turned into
     * assignments to symbols numbered 1, 2, and so on.
     */
    fun nullBasis(no1: Node): List<Node> {
        val list = reduceBasis(no1, false, false)
        val kg1 = identity((no1 as Grid).rowCount())
        // Approximate mode is forced on for the whole computation, and finally restores the
        // previous setting even on a throw.
        val previous = engine.isApproximate()
        engine.setApproximate(true)
        var i1 = 1
        val list1 = ArrayList<Node>()
        try {
            for (no2 in list) {
                val rules = Calculator.CellRules
                if (rules.isGroup(no2)) continue
                val no3 = engine.difference(no1, engine.product(no2, kg1))
                // A subtraction that does not yield a grid cannot be solved here, so the
                // computation ends with EIGEN_FAILURE.
                if (!rules.isMatrix(no3)) {
                    throw CalcException(ErrorCode.EIGEN_FAILURE)
                }
                for (kg2 in inverse(no3 as Grid, no2.isMarked())) {
                    addIfNew(list1, kg2)
                }
            }
            for (i in list1.indices) {
                val no2 = list1[i]
                val rules = Calculator.CellRules
                val sequence = rules.makeOperation(rules.createSymbol("" + i1 + ""), ActionType2.ASSIGN, no2)
                // i1 runs one ahead of i, so each entry is replaced in place by its labelled form.
                list1[i1++ - 1] = sequence
            }
        } finally {
            engine.setApproximate(previous)
        }
        return list1
    }

    /**
     * Solves characteristicPolynomial(a) = 0 with an EquationSolver that uses a fresh ComplexMath
     * and this engine. z1 turns on simplification and the grouping of equal roots, and z labels
     * the roots through formatAll.
     */
    fun reduceBasis(a: Node, z: Boolean, z1: Boolean): List<Node> {
        val no1 = characteristicPolynomial(a)
        val nw1 = ComplexMath()
        val py1 = EquationSolver(nw1, engine)
        py1.setCollectVariants(false)
        py1.setSimplify(z1)
        val list = py1.solve(NodePair2(no1, Calculator.CellRules.zero()), "", null as Node?)
        if (z1) {
            removeDuplicates(list)
        }
        formatAll(list, z, "")
        val b3 = (a as Grid).rowCount()
        // An n by n matrix has at most n roots, so more solutions are treated as a failure.
        if (list.size > b3) {
            throw CalcException(ErrorCode.EIGEN_FAILURE)
        }
        return list
    }

    /**
     * Moves items that merge with list[i1], searched from i1+2 onward, to the slot right after i1,
     * then jumps past them. The list size never changes.
     */
    fun removeDuplicates(list: MutableList<Node>) {
        val size = list.size
        var i1 = 0
        while (i1 < size) {
            var step = 0
            var i2 = i1 + 2
            while (i2 < size) {
                if (list[i1].tryMerge(list[i2], Comparison.DEFAULT)) {
                    val no1 = list[i2]
                    list.removeAt(i2)
                    step += 1
                    list.add(i1 + 1, no1)
                }
                i2 += 1
            }
            i1 += step + 1
        }
    }

    /**
     * Appends no1 unless an existing item merges with it. Comparison.FALLBACK is used while the
     * engine is in fallback kind.
     */
    fun addIfNew(list: MutableList<Node>, no1: Node) {
        val cmp = if (engine.getValueKind() == ValueKind.FALLBACK) Comparison.FALLBACK else Comparison.DEFAULT
        for (no2 in list) {
            if (no2.tryMerge(no1, cmp)) {
                return
            }
        }
        list.add(no1)
    }

    /**
     * Replaces each item by its formatted form, and every child of a group gets the group's index.
     * Items for which formatLabel returns null stay unchanged.
     */
    fun formatAll(list: MutableList<Node>, z: Boolean, s: String) {
        val size = list.size
        for (i in 0 until size) {
            val no1 = list[i]
            if (Calculator.CellRules.isGroup(no1)) {
                val od1 = no1 as Group
                val list1 = od1.getChildList()!!
                var i1 = 0
                for (no2 in list1) {
                    val no3 = formatLabel(no2, i, z, s)
                    if (no3 != null) {
                        od1.replaceChildAt(i1, no3)
                    }
                    i1++
                }
            } else {
                val no2 = formatLabel(no1, i, z, s)
                if (no2 != null) {
                    list[i] = no2
                }
            }
        }
    }

    /**
     * Checks the first rows - i1 rows. A row passes when it has a non-zero coefficient outside
     * column i and the chosen columns, or when its accumulated coefficients in those columns are
     * zero. The first failing row gives false.
     */
    fun canSelectRow(kg1: Grid, i: Int, list: List<Int>, i1: Int): Boolean {
        val rules = Calculator.CellRules
        val rows = kg1.rowCount()
        val cols = kg1.columnCount(false) - 1
        val count = rows - i1
        for (i4 in 0 until count) {
            var no1: Node = rules.zero()
            var result = false
            for (i5 in 0 until cols) {
                val no2 = kg1.getCellAt(i4, i5)
                if (list.contains(i5) || i5 == i) {
                    no1 = engine.accumulate(no1, no2)
                } else if (!rules.isZero(no2)) {
                    result = true
                    break
                }
            }
            if (rules.isZero(no1)) {
                result = true
            }
            if (!result) {
                return false
            }
        }
        return true
    }

    /**
     * Requires a square grid and tests whether its cofactor determinant is zero.
     */
    fun isSingular(a: Node): Boolean {
        if (a !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        if (a.rowCount() != a.columnCount(false)) {
            throw CalcException(ErrorCode.NOT_SQUARE)
        }
        val no1 = determinant(a)
        return Calculator.CellRules.isZero(no1)
    }

    /**
     * Accepts a term only if it has no denominator, its coefficient has absolute value one, and
     * its single factor is a matrix of exactly rows by cols.
     */
    fun isMatrixOfSize(vz1: StateHolder2, rows: Int, cols: Int): Boolean {
        if (engine.hasDenominator(vz1)) return false
        if (engine.coefficientValue(vz1).abs().compareTo(BigDecimal.ONE) != 0) return false
        if (engine.factorCount(vz1) != 1) return false
        val pn1 = engine.factorAt(vz1, 0) as Node
        if (!Calculator.CellRules.isMatrix(pn1)) return false
        val kg1 = pn1 as Grid
        return rows == kg1.rowCount() && cols == kg1.columnCount(false)
    }

    /**
     * Conjugates every cell, then transposes the result.
     */
    fun adjoint(matrix: Node): Grid {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        return transpose(mapElements(matrix))
    }

    /**
     * Subtracts the symbol from createSymbol from each diagonal cell of a copy and returns the
     * cofactor determinant. For example, [[2,0],[0,3]] gives (2-s)(3-s), where s is that symbol.
     * An input already holding the symbol is rejected.
     */
    fun characteristicPolynomial(a: Node): Node {
        if (a !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val n = a.rowCount()
        if (n != a.columnCount(false)) {
            throw CalcException(ErrorCode.NOT_SQUARE)
        }
        if (Calculator.CellRules.containsSymbol(a, "")) {
            throw CalcException(ErrorCode.VARIABLE_CONFLICT)
        }
        val work = a.copy(false) as Grid
        for (i in 0 until n) {
            val no2 = work.getCellAt(i, i)
            work.setCellAt(i, i, engine.difference(no2, Calculator.CellRules.createSymbol("")))
        }
        return determinant(work)
    }

    /**
     * Reduces a working copy to the identity and applies every row operation to a grid that starts
     * as the identity. For example, [[2,0],[0,4]] becomes [[1/2,0],[0,1/4]].
     */
    fun invertGaussJordan(matrix: Grid): Grid {
        val rules = Calculator.CellRules
        val n = matrix.rowCount()
        if (n != matrix.columnCount(false)) {
            throw CalcException(ErrorCode.NOT_SQUARE)
        }
        val no1 = determinant(matrix)
        if (rules.isZero(no1)) {
            throw CalcException(ErrorCode.SINGULAR_MATRIX)
        }
        val result = identity(n)
        val work = matrix.copy(false) as Grid
        for (i in 0 until n) {
            var diag = work.getCellAt(i, i)
            // A zero pivot is swapped, in both grids, with the row that lastFilledRow(i) returns.
            // A result of -1 throws NO_PIVOT.
            if (rules.isZero(diag)) {
                val i1 = work.lastFilledRow(i)
                if (i1 == -1) {
                    throw CalcException(ErrorCode.NO_PIVOT)
                }
                work.swapRows(i, i1)
                result.swapRows(i, i1)
                diag = work.getCellAt(i, i)
            }
            // Scaling the pivot row first turns the pivot into one, so each other row's entry in
            // column i is itself the multiplier.
            val no4 = engine.reciprocal(diag)
            for (j in 0 until n) {
                work.setCellAt(i, j, engine.product(work.getCellAt(i, j), no4))
                result.setCellAt(i, j, engine.product(result.getCellAt(i, j), no4))
            }
            for (j in 0 until n) {
                if (j == i) continue
                val no5 = work.getCellAt(j, i)
                for (k in 0 until n) {
                    val no6 = work.getCellAt(j, k)
                    val no7 = work.getCellAt(i, k)
                    work.setCellAt(j, k, engine.difference(no6, engine.product(no5, no7)))
                    val no8 = result.getCellAt(j, k)
                    val no9 = result.getCellAt(i, k)
                    result.setCellAt(j, k, engine.difference(no8, engine.product(no5, no9)))
                }
            }
        }
        return result
    }

    /**
     * Cell (i,j) gets the determinant of the grid without row i and column j. alternatingSigns
     * turns these minors into cofactors.
     */
    fun mapDeterminants(matrix: Node): Grid {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rows = matrix.rowCount()
        val cols = matrix.columnCount(false)
        if (rows != cols) throw CalcException(ErrorCode.NOT_SQUARE)
        val result = Grid()
        result.resize(cols, rows)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                result.setCellAt(i, j, determinant(matrix.withoutRowAndColumn(i, j)))
            }
        }
        return result
    }

    /**
     * Cell (i,j) sums kg1(i,k)·kg2(k,j) over the shared dimension, which must match, e.g. a 2x3 by
     * a 3x4 gives a 2x4 grid.
     */
    fun matrixProduct(kg1: Grid, kg2: Grid): Node {
        val b3 = kg1.rowCount()
        val i = kg1.columnCount()
        val b31 = kg2.rowCount()
        val i1 = kg2.columnCount()
        if (i != b31) {
            throw CalcException(ErrorCode.PRODUCT_SIZE_MISMATCH)
        }
        val kg3 = Grid()
        kg3.resize(b3, i1)
        for (i2 in 0 until b3) {
            for (i3 in 0 until i1) {
                var no1: Node = Calculator.CellRules.zero()
                for (i4 in 0 until i) {
                    val no2 = kg1.getCellAt(i2, i4)
                    val no3 = kg2.getCellAt(i4, i3)
                    val no4 = engine.product(no2, no3)
                    no1 = engine.sum(no1, no4)
                }
                kg3.setCellAt(i2, i3, no1)
            }
        }
        // In exactMode a result accepted by isDiagonal is returned as scalar one, which
        // combineWithScalar tests with isOne.
        if (exactMode && kg3.isDiagonal()) {
            return Calculator.CellRules.one()
        }
        return kg3
    }

    /**
     * Applies engine.combineScalar to each cell with the non-matrix y. A grid y is rejected.
     */
    fun multiplyByScalar(x: Node, y: Node): Grid {
        if (y is Grid) {
            throw CalcException(ErrorCode.MATRIX_OPERAND)
        }
        Assert.check(x is Grid)
        val kg1 = x as Grid
        val rows = kg1.rowCount()
        val cols = kg1.columnCount()
        val kg2 = Grid()
        kg2.resize(rows, cols)
        for (i1 in 0 until rows) {
            for (i2 in 0 until cols) {
                val no1 = kg1.getCellAt(i1, i2)
                kg2.setCellAt(i1, i2, engine.combineScalar(no1, y))
            }
        }
        return kg2
    }

    /**
     * A number whose double value isNegligible reports as negligible at tolerance 0.001 becomes
     * zero. Other nodes pass through unchanged.
     */
    fun clampToZero(no1: Node): Node {
        var no2 = no1
        val rules = Calculator.CellRules
        if (rules.isNumber(no1)) {
            val d1 = rules.getBigDecimal(no1).toDouble()
            if (EquationSolver.solutionBuilder.isNegligible(d1, 0.001)) {
                no2 = rules.zero()
            }
        }
        return no2
    }

    /**
     * Two grids go to matrixProduct. Otherwise the grid goes first to combineWithScalar, and the
     * flag records whether the scalar was on the left.
     */
    fun add(x: Node, y: Node): Node {
        if (x is Grid && y is Grid) {
            return matrixProduct(x, y)
        }
        return if (x is Grid) {
            combineWithScalar(x, y, false)
        } else {
            combineWithScalar(y as Grid, x, true)
        }
    }

    /**
     * Accepts an integer number from one up to the bound DecimalMath.helper.ln10, and returns an
     * identity of that size.
     */
    fun createIdentity(n: Node): Grid {
        if (!Calculator.CellRules.isNumber(n)) {
            throw CalcException(ErrorCode.NOT_INTEGER)
        }
        val decimal = Calculator.CellRules.getBigDecimal(n)
        val constants = DecimalMath.helper
        if (!constants.isInteger(decimal)) {
            throw CalcException(ErrorCode.NOT_INTEGER)
        }
        if (decimal.compareTo(BigDecimal.ONE) < 0 || decimal.compareTo(constants.ln10) > 0) {
            throw CalcException(ErrorCode.SIZE_OUT_OF_RANGE)
        }
        return identity(decimal.toInt())
    }

    /**
     * Expands along row 0 by cofactors, recursing through minor and alternating sum and
     * difference. For example, [[1,2],[3,4]] gives 1·4 - 2·3 = -2. The work grows factorially with
     * size.
     */
    fun determinant(x: Node): Node {
        if (x !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rules = Calculator.CellRules
        val n = x.rowCount()
        if (n != x.columnCount(false)) {
            throw CalcException(ErrorCode.NOT_SQUARE)
        }
        // The one-by-one case ends the recursion and returns the cell itself.
        if (n == 1) return x.getCellAt(0, 0)
        var result: Node = rules.zero()
        var useSum = true
        for (i1 in 0 until n) {
            val no2 = x.getCellAt(0, i1)
            val kg2 = minor(x, i1)
            val no3 = engine.product(no2, determinant(kg2))
            result = if (useSum) engine.sum(result, no3) else engine.difference(result, no3)
            useSum = !useSum
        }
        return result
    }

    /**
     * Transposes the cofactor matrix.
     */
    fun adjugate(matrix: Node): Grid {
        return transpose(alternatingSigns(matrix))
    }

    /**
     * Negates the minors where i+j is odd, e.g. cells (0,1) and (1,0), which turns them into
     * cofactors.
     */
    fun alternatingSigns(matrix: Node): Grid {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rows = matrix.rowCount()
        val cols = matrix.columnCount(false)
        val kg2 = mapDeterminants(matrix)
        for (i in 0 until rows) {
            for (j in 0 until cols) {
                if ((i + j) % 2 == 1) {
                    val no1 = kg2.getCellAt(i, j)
                    kg2.setCellAt(i, j, engine.negate(no1))
                }
            }
        }
        return kg2
    }

    /**
     * Counts the non-blank rows of the reduced form; for example, [[1,2],[2,4]] gives 1.
     */
    fun rank(a: Node): Node {
        if (a !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val count = reducedRowEchelon(a).countNonBlankRows()
        val decimal = BigDecimal.valueOf(count.toLong())
        return Calculator.CellRules.numberOf(decimal)
    }

    /**
     * Brings a copy to row echelon form without normalising the pivots. Step p uses cell (p,p),
     * and a step with no usable pivot is skipped.
     */
    fun gaussianElimination(matrix: Node): Grid {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val rules = Calculator.CellRules
        val cols = matrix.columnCount(false)
        val work = matrix.copy(false) as Grid
        val n = matrix.rowCount()
        var activeRows = n
        var r = 0
        // Moves all-zero rows to the bottom.
        while (r < n) {
            var c = 0
            while (c < cols) {
                val no2 = work.getCellAt(r, c)
                if (rules.isZero(no2)) {
                    c += 1
                } else {
                    break
                }
            }
            if (c >= cols) {
                activeRows -= 1
                work.swapRows(r, activeRows)
            }
            r += 1
        }
        var pivot = 0
        // activeRows excludes the zero rows moved down, so they are never used as pivots.
        while (pivot < activeRows && pivot < cols) {
            var no2 = work.getCellAt(pivot, pivot)
            var i5 = 1
            var i6 = 0
            // Lower rows are swapped in one after another until the pivot is non-zero. Running out
            // of rows sets i6, and elimination is skipped for this step.
            while (rules.isZero(no2)) {
                if (pivot + i5 >= activeRows) {
                    i6 = 1
                    break
                }
                work.swapRows(pivot, pivot + i5)
                no2 = work.getCellAt(pivot, pivot)
                i5 += 1
            }
            if (i6 == 0) {
                val i7 = activeRows - pivot
                for (i4 in 1 until i7) {
                    val i8 = pivot + i4
                    if (!rules.isZero(work.getCellAt(i8, pivot))) {
                        // The multiplier is -(entry/pivot), e.g. [[2,1],[4,5]] uses -2, and row 1
                        // becomes [0,3].
                        val no3 = engine.negate(engine.quotient(work.getCellAt(i8, pivot), work.getCellAt(pivot, pivot)))
                        for (i9 in pivot until cols) {
                            val no4 = work.getCellAt(pivot, i9)
                            val no5 = work.getCellAt(i8, i9)
                            work.setCellAt(i8, i9, engine.sum(engine.product(no4, no3), no5))
                        }
                    }
                }
                pivot += 1
            } else {
                pivot += 1
            }
        }
        return work
    }

    fun columnCount(matrix: Node): Node {
        if (matrix !is Grid) throw CalcException(ErrorCode.NOT_A_MATRIX)
        val n = matrix.columnCount(false)
        return Calculator.CellRules.numberOf(BigDecimal.valueOf(n.toLong()))
    }

    /**
     * Two grids go to multiplyChecked, which multiplies x by the inverse of y. Otherwise
     * applyScalarOnLeft divides cell by cell, and the flag gives the scalar's side.
     */
    fun multiply(x: Node, y: Node): Node {
        if (x is Grid && y is Grid) {
            return multiplyChecked(x, y)
        }
        return if (x is Grid) {
            applyScalarOnLeft(x, y, false)
        } else {
            applyScalarOnLeft(y as Grid, x, true)
        }
    }

    companion object
}
