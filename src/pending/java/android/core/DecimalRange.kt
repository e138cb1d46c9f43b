package android.core

import java.math.BigDecimal

class DecimalRange(private val context: Evaluator2?, var start: BigDecimal, var end: BigDecimal)
