/*
 * Computes descriptive statistics and regression scores over a one-row data list or a two-row
 * table whose second row holds frequencies, building each result as a node through the ring
 * builder. Most methods first pass input through convert, which normalizes it with ring. They then
 * call classifyValue, which rejects bad shapes and, for a second row, validates it through
 * parseWeights and returns a FrequencyInfo; null means unweighted. Higher measures are composed
 * from lower ones: standardDeviation from variance, the correlations from covariance, and the fit
 * scores from residualSumOfSquares. ringAux is a numeric, decimal-form builder used where a plain
 * BigDecimal must be read from a possibly symbolic node.
 */
package android.core

import java.math.BigDecimal

/**
 * ring is a var, but ringAux is derived from it only once, at construction, so assigning a new
 * ring later leaves ringAux tied to the old one.
 */
class NumericEngine(var ring: Builder) {
    /**
     * Used by toBigDecimal and percentile to expand expressions into numeric lists whose first
     * element can be read as a BigDecimal.
     */
    var ringAux: Builder = ring.derive(EvaluationMode.NUMERIC, ResultForm.DECIMAL)

    companion object {
        // Single frequencies must stay below this bound, their total (unless allowed) must not exceed it
        private val MAX_FREQUENCY = BigDecimal(1000)
        // Upper bound for the degree accepted by polynomialFit, which converts it with toInt
        // before comparing.
        private val MAX_DEGREE: BigDecimal = DecimalMath.maxDegree()

        // convert delegates here with this engine's ring, so every method that calls convert
        // classifies normalized data rather than raw input.
        fun prepare(data: Node, ring: Builder): Node = ring.normalize(data)

        /** The value a missing entry counts as: 0 (as [CellRules.defaultValue]). */
        fun defaultValue(): BigDecimal = BigDecimal.ZERO
    }

    /**
     * Turns a one-row list into a two-row table: row 0 holds the distinct values in ascending
     * order and row 1 holds how often each occurs. For example, [3, 1, 3] sorts to [1, 3, 3] and
     * becomes row 0 = [1, 3], row 1 = [1, 2]. The input must have exactly one row, enforced by
     * Checks.check.
     */
    fun groupSorted(values: Grid): Grid {
        Checks.check(values.rowCount() == 1)
        val count = values.columnCount()
        val sorted = ArrayList<BigDecimal>()
        for (i in 0 until count) {
            sorted.add(i, toBigDecimal(values.getCellAt(0, i)))
        }
        // The natural order of BigDecimal uses compareTo, so equal values end up next to each
        // other and one pass can group them.
        sorted.sort()
        val table = Grid()
        var previous: BigDecimal? = null
        var i = 0
        var occurrences = 0
        var groups = 0
        while (i < count) {
            val value = sorted[i]
            // The occurrences check covers the first element, where previous is still null. The ==
            // is BigDecimal.equals, which also compares scale, so 2.0 and 2.00 start separate
            // groups even though they sort together.
            if (occurrences != 0 && previous == value) {
                occurrences++
            } else {
                val newGroups = groups + 1
                val node = ring.constant(value, false, false)
                // The table grows by one column for each new distinct value, and that value is
                // written at the old group index.
                table.resize(2, newGroups)
                table.setCellAt(0, groups, node)
                groups = newGroups
                previous = value
                occurrences = 1
            }
            // The count cell of the current group is rewritten on every pass, so after the last
            // element of a run it holds the final tally.
            i++
            table.setCellAt(1, groups - 1, CellRules.numberFrom(BigDecimal.valueOf(occurrences.toLong())))
        }
        return table
    }

    /**
     * Returns the cell node with the largest numeric value, using toBigDecimal for each cell.
     * Because the comparison is strictly greater, the first of several equal maxima wins.
     * Frequencies are validated but not used. An empty row leaves best null, so best!! throws a
     * NullPointerException.
     */
    fun argMax(data: Node): Node {
        val prepared = convert(data)
        // The result is ignored. The call only rejects non-grid input, grids with too many rows,
        // and invalid frequency rows.
        classifyValue(prepared, true, true)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        var best: Node? = null
        var bestValue: BigDecimal? = null
        for (i in 0 until count) {
            val cell = grid.getCellAt(0, i)
            val value = toBigDecimal(cell)
            if (bestValue == null || value.compareTo(bestValue) > 0) {
                best = cell
                bestValue = value
            }
        }
        return best!!
    }

    /**
     * Sample Pearson correlation: the covariance is divided by each sample standard deviation in
     * turn. The !! after each divide throws if the builder returns null.
     */
    fun correlation(first: Node, second: Node): Node {
        val covariance = covariance(first, second)
        val firstDeviation = standardDeviation(first)
        val secondDeviation = standardDeviation(second)
        val partial = ring.divide(covariance, firstDeviation)!!
        return ring.divide(partial, secondDeviation)!!
    }

    /**
     * Standard deviation divided by the square root of the count. For weighted data, count returns
     * the frequency total rather than the number of columns, so both the deviation and the root
     * use the same n.
     */
    fun standardError(data: Node, population: Boolean = false): Node {
        val prepared = convert(data)
        val count = count(prepared)
        val deviation = standardDeviation(prepared, population)
        val rootOfCount = ring.root(count, CellRules.two())
        return ring.quotient(deviation, rootOfCount)
    }

    // Akaike information criterion: 2k - 2 ln L for normally distributed residuals
    fun aic(function: ContainerNode, data: Node, model: Node): Node {
        val prepared = convert(data)
        requireMatrix(prepared)
        val count = (prepared as Grid).columnCount(false)
        // parameterCount returns null for function kinds it does not map, and the !! then throws.
        val parameters = parameterCount(function)!!
        val k = CellRules.numberFrom(BigDecimal.valueOf(parameters.toLong()))
        val n = CellRules.numberFrom(BigDecimal.valueOf(count.toLong()))
        // The raw data is passed on, so residualSumOfSquares converts and checks it again on its
        // own.
        val rss = residualSumOfSquares(data, model)
        val meanSquare = ring.divide(rss, n)!!
        val halfCount = ring.divide(n, CellRules.two())!!
        val constantTerm = ring.negate(ring.multiply(halfCount, ring.ln(ring.multiply(CellRules.two(), ring.pi()))))
        val halfCountAgain = ring.divide(n, CellRules.two())!!
        val errorTerm = ring.multiply(halfCountAgain, ring.ln(meanSquare))
        val inverseTwiceMeanSquare = ring.divide(CellRules.one(), ring.multiply(CellRules.two(), meanSquare))!!
        val residualTerm = ring.multiply(inverseTwiceMeanSquare, rss)
        val logLikelihood = ring.subtract(ring.subtract(constantTerm, errorTerm), residualTerm)
        return ring.subtract(ring.multiply(CellRules.two(), k), ring.multiply(CellRules.two(), logLikelihood))
    }

    /**
     * argMin and argMax each convert and validate the data separately, and the range is their
     * difference.
     */
    fun range(data: Node): Node {
        val min = argMin(data)
        val max = argMax(data)
        return ring.minus(max, min)
    }

    /**
     * Returns n·Σd⁴ / (Σd²)², where d is each value minus the mean; no 3 is subtracted. Frequency
     * counts are first expanded into repeated values. Relative (fractional) frequencies are
     * rejected, because allowFractions is false. Example [1, 2, 3, 4]: the mean is 2.5, Σd⁴ =
     * 10.25 and Σd² = 5, so the result is 4·10.25/25 = 1.64.
     */
    fun kurtosis(data: Node): Node {
        val prepared = convert(data)
        val grid = if (classifyValue(prepared, true, false) != null) {
            expandByCount(prepared as Grid)
        } else {
            prepared as Grid
        }
        val count = grid.columnCount(false)
        // The mean is taken from the unexpanded table. For counts the weighted mean equals the
        // mean of the expanded list, so the deviations below agree with it.
        val mean = mean(prepared)
        var fourthPowers: Node = CellRules.zero()
        for (i in 0 until count) {
            val deviation = ring.subtract(grid.getCellAt(0, i), mean)
            val square = ring.multiply(deviation, deviation)
            fourthPowers = ring.add(fourthPowers, ring.multiply(square, square))
        }
        val scaled = ring.multiply(fourthPowers, CellRules.numberFrom(BigDecimal.valueOf(count.toLong())))
        var squares: Node = CellRules.zero()
        for (i in 0 until count) {
            val deviation = ring.subtract(grid.getCellAt(0, i), mean)
            squares = ring.add(squares, ring.multiply(deviation, deviation))
        }
        val squaredSquares = ring.power(squares, CellRules.two())
        return ring.divide(scaled, squaredSquares)!!
    }

    /**
     * Builds beta·x + alpha, where x is the symbol CellRules.createSymbol returns and the
     * coefficients are the least-squares line from linearCoefficients.
     */
    fun linearFit(data: Node): Node {
        val coefficients = linearCoefficients(data, ring)
        return ring.add(ring.multiply(coefficients.beta, CellRules.createSymbol("")), coefficients.alpha)
    }

    /**
     * For weighted data this returns the frequency total rather than the column count. Example:
     * values [5, 7] with counts [2, 3] give 5, not 2. Fractional frequencies are rejected.
     */
    fun count(data: Node): Node {
        val prepared = convert(data)
        val info = classifyValue(prepared, true, false)
        if (info != null) {
            return info.sum.copy(false)
        }
        val count = (prepared as Grid).columnCount(false)
        return CellRules.numberFrom(BigDecimal(count))
    }

    /**
     * Accepts a fraction in [0, 1]. If the fraction is not already a number, it is expanded
     * through ringAux. Relative frequencies are resolved by walking the cumulative weights.
     * Everything else is interpolated linearly over positions in the list, where each value is
     * repeated as often as its count.
     */
    fun percentile(data: Node, fraction: Node): Node {
        val prepared = convert(data)
        val info = classifyValue(prepared, true, true, true)
        // Total is the sum of the frequencies, or the column count for unweighted data. It is held
        // as a Float for the position arithmetic below.
        val total: Float = if (info == null) {
            (prepared as Grid).columnCount(false).toFloat()
        } else {
            CellRules.getBigDecimal(info.sum).toFloat()
        }
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        // Both a non-numeric expansion result and any CalcException raised while expanding end as
        // PERCENTILE_OUT_OF_RANGE, so callers see one error code for every unusable fraction.
        val position: BigDecimal = if (!CellRules.isNumber(fraction)) {
            try {
                val value = CellRules.unwrap(ringAux.expand(fraction))
                if (!CellRules.isNumber(value)) {
                    throw CalcException(ErrorCode.PERCENTILE_OUT_OF_RANGE)
                }
                CellRules.getBigDecimal(value!!)
            } catch (e: CalcException) {
                throw CalcException(ErrorCode.PERCENTILE_OUT_OF_RANGE)
            }
        } else {
            CellRules.getBigDecimal(fraction)
        }
        // Both bounds are inclusive, so 0 and 1 are accepted. compareTo ignores scale.
        if (position.compareTo(BigDecimal.ZERO) < 0 || position.compareTo(BigDecimal.ONE) > 0) {
            throw CalcException(ErrorCode.PERCENTILE_OUT_OF_RANGE)
        }
        val fractionValue = position.toDouble()
        // Entries are sorted by numeric value and each keeps its frequency, which is 1 for
        // unweighted data.
        val sorted = toWeightedList(grid).sortedWith(Comparator { a, b ->
            toBigDecimal(a.node).compareTo(toBigDecimal(b.node))
        })
        // The weights add up to 1. The first entry whose cumulative weight passes total·fraction
        // is returned, and an exact hit averages that entry with the next one. Example: values 1,
        // 2, 3 with weights 0.25, 0.5, 0.25 at fraction 0.5 give cumulative 0.25, then 0.75 > 0.5,
        // so the result is 2.
        if (info != null && info.isRelative) {
            // The loop stops one short of the end, so sorted[i + 1] always exists. If no threshold
            // is crossed, the largest value is returned.
            val last = count - 1
            var cumulative = 0.0
            for (i in 0 until last) {
                val entry = sorted[i]
                cumulative += entry.frequency.toDouble()
                val threshold = total * fractionValue
                if (cumulative > threshold) {
                    return entry.node.copy(false)
                }
                if (cumulative == threshold) {
                    val next = sorted[i + 1]
                    return ring.divide(ring.add(entry.node, next.node), CellRules.two())!!
                }
            }
            return sorted[last].node.copy(false)
        }
        // This is a zero-based position in the repeated sorted list. Example [10, 20, 30, 40, 50]
        // at fraction 0.3: the index is 1.2, lower = 20, upper = 30, and the result is 20 + 0.2·10
        // = 22.
        val index = (total - 1) * fractionValue
        val whole = index.toInt()
        val wholeValue = whole.toDouble()
        if (wholeValue == index) {
            // An index with no fractional part needs no interpolation.
            return selectByWeight(sorted, whole)
        }
        val lower = selectByWeight(sorted, whole)
        val upper = selectByWeight(sorted, whole + 1)
        return ring.add(
                lower,
                ring.multiply(
                        ring.constant(BigDecimal((index - wholeValue).toString()), false, false),
                        ring.subtract(upper, lower)))
    }

    /**
     * Standard deviation divided by the mean. Each part converts and classifies the data
     * independently.
     */
    fun coefficientOfVariation(data: Node, population: Boolean = false): Node {
        val deviation = standardDeviation(data, population)
        val mean = mean(data)
        return ring.quotient(deviation, mean)
    }

    /**
     * Validates row 1 as frequencies. Each weight must normalize to a positive number below
     * MAX_FREQUENCY. A non-integer weight marks the whole table as relative, which requires
     * allowFractions, and relative weights must add up to 1. For integer counts the total must be
     * numeric and, unless allowLargeTotal is set, at most MAX_FREQUENCY. Returns the relative flag
     * together with the accumulated total node.
     */
    fun parseWeights(table: Grid, allowFractions: Boolean, allowLargeTotal: Boolean): FrequencyInfo {
        // The caller must supply exactly two rows. classifyValue can reach this with a zero-row
        // grid, which then fails here.
        Checks.check(table.rowCount() == 2)
        var total: Node = CellRules.zero()
        val count = table.columnCount(false)
        var relative = false
        for (i in 0 until count) {
            val weight = table.getCellAt(1, i)
            val value = ring.normalize(weight)
            if (!CellRules.isNumber(value)) {
                throw CalcException(ErrorCode.INVALID_FREQUENCY)
            }
            // isExact() gives a nullable BigDecimal, and the !! throws when the normalized atom
            // has no exact value.
            val decimal = (value as Atom).isExact()!!
            if (decimal.compareTo(BigDecimal.ZERO) <= 0) {
                throw CalcException(ErrorCode.INVALID_FREQUENCY)
            }
            if (!DecimalMath.isInteger(decimal)) {
                if (!allowFractions) {
                    throw CalcException(ErrorCode.NON_INTEGER_FREQUENCY)
                }
                relative = true
            }
            // A single weight equal to 1000 is rejected, while the total check further down allows
            // a total of exactly 1000.
            if (decimal.compareTo(MAX_FREQUENCY) >= 0) {
                throw CalcException(ErrorCode.INVALID_FREQUENCY)
            }
            // The original weight node is added, not its normalized form, which is why the total
            // is checked for being a number again below.
            total = ring.add(total, weight)
        }
        if (relative) {
            if (!CellRules.isNumber(total)) {
                throw CalcException(ErrorCode.RELATIVE_FREQUENCY_SUM)
            }
            val sum = CellRules.getBigDecimal(total)
            val math = DecimalMath.defaultInstance()
            // The sum is rounded with the default precision before the comparison with 1.
            // compareTo ignores scale, so 1.00 also passes.
            if (math.applyPrecision(sum, true).compareTo(BigDecimal.ONE) != 0) {
                throw CalcException(ErrorCode.RELATIVE_FREQUENCY_SUM)
            }
        } else {
            if (!CellRules.isNumber(total)) {
                throw CalcException(ErrorCode.INVALID_FREQUENCY_TOTAL)
            }
            // Of the callers here, only expandByCount passes false. That caps its expanded list at
            // 1000 cells.
            if (!allowLargeTotal) {
                val sum = (total as Atom).isExact()!!
                if (sum.compareTo(MAX_FREQUENCY) > 0) {
                    throw CalcException(ErrorCode.INVALID_FREQUENCY_TOTAL)
                }
            }
        }
        return FrequencyInfo(relative, total)
    }

    /**
     * Chooses the error code from the flags, then requires a grid with at most one row, or two if
     * weights are allowed. One row returns null, meaning unweighted. Two rows return the parsed
     * frequencies, with large totals allowed. withArgument only changes which error code is
     * reported.
     */
    fun classifyValue(
            data: Node,
            allowWeights: Boolean,
            allowFractions: Boolean,
            withArgument: Boolean = false
    ): FrequencyInfo? {
        val error = if (allowWeights) {
            if (withArgument) ErrorCode.INVALID_WEIGHTED_DATA_WITH_ARGUMENT else ErrorCode.INVALID_WEIGHTED_DATA
        } else if (withArgument) {
            ErrorCode.INVALID_DATA_LIST_WITH_ARGUMENT
        } else {
            ErrorCode.INVALID_DATA_LIST
        }
        if (!CellRules.isGrid(data)) {
            throw CalcException(error)
        }
        val maxRows = if (allowWeights) 2 else 1
        val grid = data as Grid
        val rows = grid.rowCount()
        if (rows > maxRows) {
            throw CalcException(error)
        }
        // A zero-row grid is not caught here. It falls through to the weight checks below.
        if (rows == 1) {
            return null
        }
        if (!allowWeights) {
            throw CalcException(ErrorCode.WEIGHTS_NOT_ALLOWED)
        }
        return parseWeights(grid, allowFractions, true)
    }

    /**
     * Least-squares line through row 0 (x) and row 1 (y): slope = Σ(x−x̄)(y−ȳ) / Σ(x−x̄)² and
     * intercept = ȳ − slope·x̄, returned as intercept then slope. The arithmetic uses the builder
     * that is passed in, but convert always normalizes with ring. Example: (1,2), (2,4), (3,5)
     * give x̄ = 2, ȳ = 11/3, a slope of 3/2 = 1.5 and an intercept of 2/3.
     */
    fun linearCoefficients(data: Node, builder: Builder): LinearCoefficients {
        val prepared = convert(data)
        requireMatrix(prepared)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        val n = CellRules.numberFrom(BigDecimal.valueOf(count.toLong()))
        var sumX: Node = CellRules.zero()
        for (i in 0 until count) {
            sumX = builder.add(sumX, grid.getCellAt(0, i))
        }
        val meanX = builder.divide(sumX, n)!!
        var sumY: Node = CellRules.zero()
        for (i in 0 until count) {
            sumY = builder.add(sumY, grid.getCellAt(1, i))
        }
        val meanY = builder.divide(sumY, n)!!
        var products: Node = CellRules.zero()
        for (i in 0 until count) {
            val x = grid.getCellAt(0, i)
            val y = grid.getCellAt(1, i)
            products = builder.add(products, builder.multiply(builder.subtract(x, meanX), builder.subtract(y, meanY)))
        }
        var squares: Node = CellRules.zero()
        for (i in 0 until count) {
            val square = builder.power(builder.subtract(grid.getCellAt(0, i), meanX), CellRules.two())
            squares = builder.add(squares, square)
        }
        val slope = builder.divide(products, squares)!!
        val intercept = builder.subtract(meanY, builder.multiply(slope, meanX))
        return LinearCoefficients(intercept, slope)
    }

    /**
     * Repeats each value in row 0 as many times as its integer count in row 1. Example: values [5,
     * 7] with counts [2, 1] become [5, 5, 7]. parseWeights rejects fractions and totals above
     * MAX_FREQUENCY, so the result has at most 1000 columns.
     */
    fun expandByCount(table: Grid): Grid {
        val info = parseWeights(table, false, false)
        val expanded = Grid()
        val total = (info.sum as Atom).isExact()!!
        // The grid is sized once from the validated total, and position then fills it left to
        // right.
        expanded.resize(1, total.toInt())
        val count = table.columnCount(false)
        var position = 0
        for (i in 0 until count) {
            val value = table.getCellAt(0, i)
            val repeat = (table.getCellAt(1, i) as Atom).isExact()!!.toInt()
            for (j in 0 until repeat) {
                expanded.setCellAt(0, position, value.copy(false))
                position++
            }
        }
        return expanded
    }

    /**
     * Returns the square root of Σw·x² / Σw, with w = 1 when there are no frequencies. Example [3,
     * 4]: (9 + 16)/2 = 12.5, and √12.5 ≈ 3.536.
     */
    fun rootMeanSquare(data: Node): Node {
        val prepared = convert(data)
        val info = classifyValue(prepared, true, true)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        var sum: Node = CellRules.zero()
        for (i in 0 until count) {
            val value = grid.getCellAt(0, i)
            var square = ring.multiply(value, value)
            if (info != null) {
                square = ring.multiply(square, grid.getCellAt(1, i))
            }
            sum = ring.add(sum, square)
        }
        // For relative frequencies the weights add up to 1, so dividing by info.sum leaves the
        // weighted sum unchanged in value.
        val divisor: Node = if (info != null) {
            info.sum
        } else {
            CellRules.numberFrom(BigDecimal.valueOf(count.toLong()))
        }
        return ring.root(ring.divide(sum, divisor)!!, CellRules.two())
    }

    // Least squares fit: (XᵀX)⁻¹ Xᵀ y with X holding the powers of x
    fun polynomialFit(data: Node, degree: Int): Node {
        // The degree must lie between 1 and MAX_DEGREE. Checks.check enforces this before any data
        // is read.
        Checks.check(degree >= 1)
        Checks.check(degree <= MAX_DEGREE.toInt())
        val prepared = convert(data)
        requireMatrix(prepared)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        val terms = degree + 1
        // A degree-d fit has d + 1 coefficients and needs at least that many points. For example,
        // a quadratic needs three.
        if (count < terms) {
            throw CalcException(ErrorCode.TOO_FEW_POINTS)
        }
        val targets = Grid()
        // targets is a count×1 column of the y values, matching the rows of the design matrix.
        targets.resize(count, 1)
        for (i in 0 until count) {
            targets.setCellAt(i, 0, grid.getCellAt(1, i))
        }
        val design = Grid()
        design.resize(count, terms)
        // Row i of the design matrix is [1, xᵢ, xᵢ², …, xᵢ^degree]. Each power is obtained by
        // multiplying the previous one by xᵢ.
        for (i in 0 until count) {
            var power: Node = CellRules.one()
            for (j in 0 until terms) {
                design.setCellAt(i, j, power)
                power = ring.multiply(power, grid.getCellAt(0, i))
            }
        }
        val transposed = MatrixOperations(ring).transpose(design)
        val solution = ring.multiply(
                ring.multiply(ring.inverse(ring.multiply(transposed, design)), transposed), targets)
        // Anything other than a terms×1 grid, such as a scalar or a symbolic result, ends in
        // NOT_NUMERIC_RESULT.
        if (CellRules.isGrid(solution)) {
            val coefficients = solution as Grid
            if (coefficients.rowCount() == terms && coefficients.columnCount(true) == 1) {
                // Coefficient i multiplies xⁱ, so the polynomial is built from the constant term
                // upward.
                var polynomial: Node = CellRules.zero()
                var power: Node = CellRules.one()
                val rows = coefficients.rowCount()
                for (i in 0 until rows) {
                    val coefficient = coefficients.getCellAt(i, 0)
                    polynomial = ring.add(polynomial, ring.multiply(coefficient, power))
                    val variable = CellRules.createSymbol("")
                    power = ring.multiply(power, variable)
                }
                return polynomial
            }
        }
        throw CalcException(ErrorCode.NOT_NUMERIC_RESULT)
    }

    /**
     * Evaluates the model at each x in row 0 and sums (prediction − y)². If a prediction unwraps
     * to null, NOT_NUMERIC_RESULT is thrown.
     */
    fun residualSumOfSquares(data: Node, model: Node): Node {
        val prepared = convert(data)
        requireMatrix(prepared)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        var sum: Node = CellRules.zero()
        for (i in 0 until count) {
            val x = grid.getCellAt(0, i)
            val y = grid.getCellAt(1, i)
            val predicted = CellRules.unwrap(ring.evaluateAt(model, "", x))
                    ?: throw CalcException(ErrorCode.NOT_NUMERIC_RESULT)
            val square = ring.power(ring.subtract(predicted, y), CellRules.two())
            sum = ring.add(sum, square)
        }
        return sum
    }

    /**
     * Either input may be weighted by integer counts. The counts are expanded first, so the pairs
     * line up one value to one value. The divisor is n for population and n − 1 otherwise. Example
     * [1, 2, 3] with [2, 4, 6]: the means are 2 and 4 and the products add up to 4, giving 2 as a
     * sample or 4/3 as a population.
     */
    fun covariance(first: Node, second: Node, population: Boolean = false): Node {
        val firstData = convert(first)
        val firstInfo = classifyValue(firstData, true, false)
        val secondData = convert(second)
        val secondInfo = classifyValue(secondData, true, false)
        val firstCount = if (firstInfo == null) {
            (firstData as Grid).columnCount(false)
        } else {
            CellRules.getBigDecimal(firstInfo.sum).toInt()
        }
        val secondCount = if (secondInfo == null) {
            (secondData as Grid).columnCount(false)
        } else {
            CellRules.getBigDecimal(secondInfo.sum).toInt()
        }
        // Weighted inputs are compared by frequency total and plain ones by column count. A
        // weighted list can therefore pair with a plain list whose length equals its expanded
        // size.
        if (firstCount != secondCount) {
            throw CalcException(ErrorCode.SIZE_MISMATCH)
        }
        val firstGrid = if (firstInfo != null) expandByCount(firstData as Grid) else firstData as Grid
        val secondGrid = if (secondInfo != null) expandByCount(secondData as Grid) else secondData as Grid
        val count = firstGrid.columnCount(false)
        val firstMean = mean(firstGrid)
        val secondMean = mean(secondGrid)
        var sum: Node = CellRules.zero()
        for (i in 0 until count) {
            val x = firstGrid.getCellAt(0, i)
            val y = secondGrid.getCellAt(0, i)
            val product = ring.multiply(ring.subtract(x, firstMean), ring.subtract(y, secondMean))
            sum = ring.add(sum, product)
        }
        val divisor = if (population) {
            CellRules.numberFrom(BigDecimal.valueOf(count.toLong()))
        } else {
            CellRules.numberFrom(BigDecimal.valueOf((count - 1).toLong()))
        }
        return ring.divide(sum, divisor)!!
    }

    /**
     * Returns Σw·(x − mean)² divided by total − 1, or by total when population is set. Example [2,
     * 4, 6]: the mean is 4 and the squares add up to 8, giving 4 as a sample or 8/3 as a
     * population.
     */
    fun variance(data: Node, population: Boolean = false): Node {
        val prepared = convert(data)
        val info = classifyValue(prepared, true, true)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        val mean = mean(prepared)
        var sum: Node = CellRules.zero()
        for (i in 0 until count) {
            val deviation = ring.subtract(grid.getCellAt(0, i), mean)
            var square = ring.multiply(deviation, deviation)
            if (info != null) {
                square = ring.multiply(square, grid.getCellAt(1, i))
            }
            sum = ring.add(sum, square)
        }
        // With relative weights the total is 1, so the weighted sum is returned directly and the
        // population flag has no effect.
        if (info != null && info.isRelative) {
            return sum
        }
        val total: Node = if (info != null) {
            info.sum
        } else {
            CellRules.numberFrom(BigDecimal.valueOf(count.toLong()))
        }
        val divisor = if (!population) ring.subtract(total, CellRules.one()) else total
        return ring.divide(sum, divisor)!!
    }

    // Bayesian information criterion: n ln(RSS / n) + k ln n + n (1 + ln 2π)
    fun bic(function: ContainerNode, data: Node, model: Node): Node {
        val prepared = convert(data)
        requireMatrix(prepared)
        val count = (prepared as Grid).columnCount(false)
        val parameters = parameterCount(function)!!
        val k = CellRules.numberFrom(BigDecimal.valueOf(parameters.toLong()))
        val n = CellRules.numberFrom(BigDecimal.valueOf(count.toLong()))
        val rss = residualSumOfSquares(data, model)
        val meanSquare = ring.divide(rss, n)!!
        val errorTerm = ring.multiply(n, ring.ln(meanSquare))
        val penalty = ring.multiply(k, ring.ln(n))
        val constantTerm = ring.multiply(
                n, ring.add(CellRules.one(), ring.ln(CellRules.numberFrom(DecimalMath.twoPi()))))
        return ring.add(ring.add(errorTerm, penalty), constantTerm)
    }

    /**
     * Treats each entry as repeated frequency times, with the frequency truncated to an Int, and
     * returns the node at the zero-based index. Example: entries (10, 2) and (20, 3) map indexes
     * 0–1 to 10 and 2–4 to 20. An index past the end returns the last entry.
     */
    fun selectByWeight(entries: List<NodeFrequency>, index: Int): Node {
        var cumulative = 0
        for (entry in entries) {
            cumulative += entry.frequency.toInt()
            if (index < cumulative) {
                return entry.node
            }
        }
        return entries[entries.size - 1].node
    }

    /**
     * Gives the number of fitted coefficients for each regression kind. For a polynomial it is the
     * degree evaluated from child(1) plus 1, for example 3 for degree 2. Kinds not listed, or a
     * degree that is not a number, return null.
     */
    fun parameterCount(function: ContainerNode): Int? {
        return when (function.kind()) {
            FunctionKind.LINEAR_REGRESSION -> 2
            FunctionKind.QUADRATIC_REGRESSION -> 3
            FunctionKind.CUBIC_REGRESSION -> 4
            FunctionKind.POLYNOMIAL_REGRESSION -> {
                val degree = CellRules.unwrap(ring.evaluate(function.child(1), false))
                if (degree != null && CellRules.isNumber(degree)) {
                    CellRules.getBigDecimal(degree).toInt() + 1
                } else {
                    null
                }
            }
            FunctionKind.EXPONENTIAL_REGRESSION, FunctionKind.LOGARITHMIC_REGRESSION -> 2
            else -> null
        }
    }

    /**
     * Numbers are read directly. Anything else is expanded through ringAux and the first element
     * of the result must be a number, otherwise NOT_A_NUMBER is thrown. An empty expansion also
     * throws NOT_A_NUMBER.
     */
    fun toBigDecimal(node: Node): BigDecimal {
        if (CellRules.isNumber(node)) {
            return CellRules.getBigDecimal(node)
        }
        val values = ringAux.expand(node)
        if (CellRules.listSize(values) == 0 || !CellRules.isNumber(CellRules.elementAt(values, 0))) {
            throw CalcException(ErrorCode.NOT_A_NUMBER)
        }
        val first = CellRules.elementAt(values, 0)
        return CellRules.getBigDecimal(first!!)
    }

    /**
     * Pairs each value with its frequency as a Float. When there is no second row, every frequency
     * is 1.
     */
    fun toWeightedList(table: Grid): List<NodeFrequency> {
        val weighted = table.rowCount() == 2
        val count = table.columnCount(false)
        val entries = ArrayList<NodeFrequency>()
        for (i in 0 until count) {
            val node = table.getCellAt(0, i)
            val frequency = if (weighted) toBigDecimal(table.getCellAt(1, i)).toFloat() else 1.0f
            entries.add(NodeFrequency(node, frequency))
        }
        return entries
    }

    /**
     * Paired data means a grid with exactly two rows: x in row 0 and y in row 1. Anything else
     * throws PAIRED_DATA_EXPECTED.
     */
    fun requireMatrix(data: Node) {
        if (!CellRules.isGrid(data)) {
            throw CalcException(ErrorCode.PAIRED_DATA_EXPECTED)
        }
        if ((data as Grid).rowCount() != 2) {
            throw CalcException(ErrorCode.PAIRED_DATA_EXPECTED)
        }
    }

    // Fits ln y linearly and returns e^a · e^(b x)
    fun exponentialFit(data: Node): Node {
        // Example: the points (0, 1) and (1, e) turn into ln y = 0 and 1, so alpha = 0 and beta =
        // 1, and the result is e⁰·e^x.
        val prepared = convert(data)
        requireMatrix(prepared)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        // Every step of the fit uses a numeric builder with auto-simplify switched off, and that
        // builder is also handed to linearCoefficients.
        val builder = ring.derive(EvaluationMode.NUMERIC)
        builder.setAutoSimplify(false)
        val transformed = Grid()
        transformed.resize(2, count)
        for (i in 0 until count) {
            transformed.setCellAt(0, i, grid.getCellAt(0, i).copy(false))
            transformed.setCellAt(1, i, builder.ln(grid.getCellAt(1, i)))
        }
        val coefficients = linearCoefficients(transformed, builder)
        return builder.multiply(
                builder.power(builder.eulerNumber(), coefficients.alpha),
                builder.power(builder.eulerNumber(), builder.multiply(coefficients.beta, CellRules.createSymbol(""))))
    }

    // Fits y linearly against ln x and returns a + b ln x
    fun logarithmicFit(data: Node): Node {
        // Each x is replaced by ln x while y is copied unchanged, so the straight-line fit gives
        // the a and b of y = a + b·ln x.
        val prepared = convert(data)
        requireMatrix(prepared)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        val builder = ring.derive(EvaluationMode.NUMERIC)
        builder.setAutoSimplify(false)
        val transformed = Grid()
        transformed.resize(2, count)
        for (i in 0 until count) {
            transformed.setCellAt(0, i, builder.ln(grid.getCellAt(0, i)))
            transformed.setCellAt(1, i, grid.getCellAt(1, i).copy(false))
        }
        val coefficients = linearCoefficients(transformed, builder)
        return builder.add(
                coefficients.alpha,
                builder.multiply(coefficients.beta, builder.ln(CellRules.createSymbol(""))))
    }

    /**
     * Returns 1 − RSS/TSS, where TSS is Σ(y − ȳ)² and ȳ is the mean of targets. Example: y values
     * [2, 4, 6] give TSS = 8, and with RSS = 0.5 the result is 1 − 0.0625 = 0.9375.
     */
    fun rSquared(data: Node, model: Node): Node {
        val prepared = convert(data)
        requireMatrix(prepared)
        val grid = prepared as Grid
        var i = 0
        val count = grid.columnCount(false)
        val targets = grid.subGrid(1, 0, 1, count)
        val residual = residualSumOfSquares(prepared, model)
        val targetMean = mean(targets)
        var total: Node = CellRules.zero()
        while (i < count) {
            val y = grid.getCellAt(1, i)
            val square = ring.power(ring.subtract(y, targetMean), CellRules.two())
            i++
            total = ring.add(total, square)
        }
        val one = CellRules.one()
        return ring.subtract(one, ring.divide(residual, total)!!)
    }

    /**
     * This mirrors argMax with a strict less-than, so the first of several equal minima wins. An
     * empty row throws at best!!.
     */
    fun argMin(data: Node): Node {
        val prepared = convert(data)
        classifyValue(prepared, true, true)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        var best: Node? = null
        var bestValue: BigDecimal? = null
        for (i in 0 until count) {
            val cell = grid.getCellAt(0, i)
            val value = toBigDecimal(cell)
            if (bestValue == null || value.compareTo(bestValue) < 0) {
                best = cell
                bestValue = value
            }
        }
        return best!!
    }

    /**
     * For weighted data, returns the frequency node of the first value that matches value in
     * MatchMode.VALUE, or zero when nothing matches. For a plain list, returns how many values
     * match.
     */
    fun countMatching(data: Node, value: Node): Node {
        val prepared = convert(data)
        val info = classifyValue(prepared, true, false, true)
        val grid = prepared as Grid
        val values = grid.rows[0] as List<Node>
        if (info != null) {
            val frequencies = grid.rows[1] as List<Node>
            var i = 0
            for (node in values) {
                if (node.matches(value, MatchMode.VALUE)) {
                    return frequencies[i]
                }
                i++
            }
            return CellRules.zero().copy(false)
        }
        var matches = 0
        for (node in values) {
            if (node.matches(value, MatchMode.VALUE)) {
                matches++
            }
        }
        return CellRules.numberFrom(BigDecimal.valueOf(matches.toLong()))
    }

    /**
     * The square root of variance. The population flag is passed through, so it selects n or n −
     * 1.
     */
    fun standardDeviation(data: Node, population: Boolean = false): Node {
        val variance = variance(data, population)
        return ring.root(variance, CellRules.two())
    }

    /**
     * Returns 1 − (1 − R²)·(n − 1)/(n − k). Example with n = 10, k = 2, R² = 0.9: 0.1·9/8 =
     * 0.1125, so the result is 0.8875.
     */
    fun adjustedRSquared(function: ContainerNode, data: Node, model: Node): Node {
        val prepared = convert(data)
        requireMatrix(prepared)
        val count = (prepared as Grid).columnCount(false)
        val parameters = parameterCount(function)!!
        val k = CellRules.numberFrom(BigDecimal.valueOf(parameters.toLong()))
        val rSquared = rSquared(prepared, model)
        val n = CellRules.numberFrom(BigDecimal.valueOf(count.toLong()))
        val unexplained = ring.subtract(CellRules.one(), rSquared)
        val correction = ring.divide(ring.subtract(n, CellRules.one()), ring.subtract(n, k))!!
        return ring.subtract(CellRules.one(), ring.multiply(unexplained, correction))
    }

    /**
     * Returns Σw / Σ(w/x), with w = 1 when there are no frequencies. Example [1, 2, 4]: Σ1/x =
     * 1.75, so the result is 3/1.75 = 12/7 ≈ 1.714.
     */
    fun harmonicMean(data: Node): Node {
        val prepared = convert(data)
        val info = classifyValue(prepared, true, true)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        var sum: Node = CellRules.zero()
        for (i in 0 until count) {
            val value = grid.getCellAt(0, i)
            val weight: Node = if (info != null) grid.getCellAt(1, i) else CellRules.one()
            val term = ring.divide(weight, value)
            sum = ring.add(sum, term!!)
        }
        val total: Node = if (info != null) {
            info.sum
        } else {
            CellRules.numberFrom(BigDecimal.valueOf(count.toLong()))
        }
        return ring.divide(total, sum)!!
    }

    /**
     * Returns Σx, or Σw·x with integer counts. Relative frequencies are rejected.
     */
    fun sum(data: Node): Node {
        val prepared = convert(data)
        val info = classifyValue(prepared, true, false)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        var sum: Node = CellRules.zero()
        for (i in 0 until count) {
            var value = grid.getCellAt(0, i)
            if (info != null) {
                value = ring.multiply(value, grid.getCellAt(1, i))
            }
            sum = ring.add(sum, value)
        }
        return sum
    }

    /**
     * Returns √n·Σd³ / (Σd²)^(3/2), after expanding counts. Example [1, 2, 6]: the mean is 3, Σd³
     * = 18 and Σd² = 14, so the result is 18·1.732 / 52.383 ≈ 0.595.
     */
    fun skewness(data: Node): Node {
        val prepared = convert(data)
        val grid = if (classifyValue(prepared, true, false) != null) {
            expandByCount(prepared as Grid)
        } else {
            prepared as Grid
        }
        val count = grid.columnCount(false)
        val mean = mean(prepared)
        var cubes: Node = CellRules.zero()
        for (i in 0 until count) {
            val deviation = ring.subtract(grid.getCellAt(0, i), mean)
            val cube = ring.multiply(ring.times(deviation, deviation), deviation)
            cubes = ring.add(cubes, cube)
        }
        val scaled = ring.multiply(
                cubes, ring.root(CellRules.numberFrom(BigDecimal.valueOf(count.toLong())), CellRules.two()))
        var squares: Node = CellRules.zero()
        for (i in 0 until count) {
            val deviation = ring.subtract(grid.getCellAt(0, i), mean)
            squares = ring.add(squares, ring.multiply(deviation, deviation))
        }
        val denominator = ring.root(ring.power(squares, CellRules.three()), CellRules.two())
        return ring.divide(scaled, denominator)!!
    }

    /**
     * Weighted data is averaged in logarithms: exp(Σw·ln x / Σw), computed in BigDecimal with the
     * ring's DecimalMath. Example: values [2, 8] with weights [1, 1] give exp((ln 2 + ln 8)/2) =
     * 4. Unweighted data takes the count-th root of the product.
     */
    fun geometricMean(data: Node): Node {
        val prepared = convert(data)
        val info = classifyValue(prepared, true, true)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        if (info != null) {
            val math = ring.decimalMath()
            var logSum: BigDecimal = BigDecimal.ZERO
            for (i in 0 until count) {
                val value = toBigDecimal(grid.getCellAt(0, i))
                val term = math.multiply(toBigDecimal(grid.getCellAt(1, i)), math.ln(value))
                logSum = math.add(logSum, term)
            }
            val meanLog = math.divide(logSum, toBigDecimal(info.sum))
            return CellRules.numberFrom(math.exp(meanLog))
        }
        // Small samples are multiplied symbolically, larger ones numerically
        if (count <= 20) {
            var product: Node = CellRules.one()
            for (i in 0 until count) {
                product = ring.multiply(product, grid.getCellAt(0, i))
            }
            return ring.root(product, CellRules.numberFrom(BigDecimal.valueOf(count.toLong())))
        }
        // Above 20 values the product and the root are computed directly in BigDecimal, and the
        // result is wrapped as a constant node.
        val math = ring.decimalMath()
        var product: BigDecimal = BigDecimal.ONE
        for (i in 0 until count) {
            val value = toBigDecimal(grid.getCellAt(0, i))
            product = math.multiply(product, value)
        }
        val n = BigDecimal.valueOf(count.toLong())
        val root = math.nthRoot(product, n)
        return ring.constant(root, false, false)
    }

    /**
     * The residual sum of squares divided by the number of points.
     */
    fun meanSquaredError(data: Node, model: Node): Node {
        val prepared = convert(data)
        requireMatrix(prepared)
        val count = (prepared as Grid).columnCount(false)
        val residual = residualSumOfSquares(prepared, model)
        return ring.divide(residual, CellRules.numberFrom(BigDecimal.valueOf(count.toLong())))!!
    }

    /**
     * Returns Σx², or Σw·x² with integer counts. Example [1, 2, 3] gives 14.
     */
    fun sumOfSquares(data: Node): Node {
        val prepared = convert(data)
        val info = classifyValue(prepared, true, false)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        var sum: Node = CellRules.zero()
        for (i in 0 until count) {
            val value = grid.getCellAt(0, i)
            var square = ring.times(value, value)
            if (info != null) {
                square = ring.multiply(square, grid.getCellAt(1, i))
            }
            sum = ring.add(sum, square)
        }
        return sum
    }

    /**
     * Applies the same count check and expansion as covariance, then divides the population
     * covariance by the product of the population standard deviations. Example [1, 2, 3] with [2,
     * 4, 6]: 4/3 ÷ (√(2/3)·√(8/3)) = 1.
     */
    fun populationCorrelation(first: Node, second: Node): Node {
        val firstData = convert(first)
        val firstInfo = classifyValue(firstData, true, false)
        val secondData = convert(second)
        val secondInfo = classifyValue(secondData, true, false)
        val firstCount = if (firstInfo == null) {
            (firstData as Grid).columnCount(false)
        } else {
            CellRules.getBigDecimal(firstInfo.sum).toInt()
        }
        val secondCount = if (secondInfo == null) {
            (secondData as Grid).columnCount(false)
        } else {
            CellRules.getBigDecimal(secondInfo.sum).toInt()
        }
        if (firstCount != secondCount) {
            throw CalcException(ErrorCode.SIZE_MISMATCH)
        }
        val firstGrid = if (firstInfo != null) expandByCount(firstData as Grid) else firstData as Grid
        val secondGrid = if (secondInfo != null) expandByCount(secondData as Grid) else secondData as Grid
        val covariance = covariance(firstGrid, secondGrid, true)
        val firstDeviation = standardDeviation(firstGrid, true)
        val secondDeviation = standardDeviation(secondGrid, true)
        return ring.divide(covariance, ring.multiply(firstDeviation, secondDeviation))!!
    }

    fun convert(data: Node): Node {
        return prepare(data, ring)
    }

    /**
     * Unweighted data gives Σx/n, and counts give Σw·x/Σw. Relative weights add up to 1, so their
     * weighted sum is returned as the mean. Example: values [1, 3] with counts [3, 1] give 6/4 =
     * 1.5.
     */
    fun mean(data: Node): Node {
        val prepared = convert(data)
        val info = classifyValue(prepared, true, true)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        var sum: Node = CellRules.zero()
        for (i in 0 until count) {
            var value = grid.getCellAt(0, i)
            if (info != null) {
                value = ring.multiply(value, grid.getCellAt(1, i))
            }
            sum = ring.add(sum, value)
        }
        if (info == null) {
            return ring.quotient(sum, CellRules.numberFrom(BigDecimal.valueOf(count.toLong())))
        }
        if (!info.isRelative) {
            return ring.quotient(sum, info.sum)
        }
        return sum
    }

    /**
     * The 50th percentile is found through percentile's interpolation. For example, [10, 20, 30,
     * 40] at fraction 0.5 gives index 1.5 and 25.
     */
    fun median(data: Node): Node {
        return percentile(data, CellRules.numberFrom(DecimalMath.half()))
    }

    /**
     * The two rows of a paired grid become two separate lists, and their population correlation is
     * returned.
     */
    fun pairCorrelation(data: Node): Node {
        val prepared = convert(data)
        requireMatrix(prepared)
        val grid = prepared as Grid
        val count = grid.columnCount(false)
        return populationCorrelation(grid.subGrid(0, 0, 1, count), grid.subGrid(1, 0, 1, count))
    }

    /**
     * A plain list is grouped into value and count rows by groupSorted first. Every value tied at
     * the highest frequency is kept. Example [1, 2, 2, 3, 3]: the counts are [1, 2, 2], so the
     * modes are 2 and 3. A single mode is returned as a bare node, and several are returned as a
     * one-row grid.
     */
    fun mode(data: Node): Node {
        var prepared = convert(data)
        val info = classifyValue(prepared, true, true)
        val modes = Grid()
        if (info == null && CellRules.isGrid(prepared)) {
            val values = prepared as Grid
            if (values.rowCount() == 1) {
                prepared = groupSorted(values)
            }
        }
        val table = prepared as Grid
        val values = table.rows[0] as List<Node>
        val frequencies = table.rows[1] as List<Node>
        // highest starts at 0, so the first entry with a positive frequency always starts the
        // list.
        var highest = 0.0f
        var i = 0
        for (node in values) {
            val frequency = toBigDecimal(frequencies[i]).toFloat()
            if (frequency == highest) {
                val size = modes.columnCount()
                modes.resize(1, size + 1)
                modes.setCellAt(0, size, node.copy())
            } else if (frequency > highest) {
                modes.resize(1, 1)
                modes.resize(1, 1)
                modes.setCellAt(0, 0, node.copy())
                highest = frequency
            }
            i++
        }
        if (modes.columnCount() == 1) {
            val single = modes.getCellAt(0, 0)
            // The only mode is taken out of the grid and returned on its own.
            modes.resize(0, 0)
            return single
        }
        return modes
    }
}
