/*
 * Classifies and evaluates root expressions. evaluateRoot simplifies an expression and keeps only
 * roots, returning square, cube and nth roots unchanged and rebuilding general roots from their
 * operand and inverted radicand. rootDegreeOf uses evaluateRoot to report a whole degree, with -1
 * for anything it cannot classify. evaluateRadicand turns a decimal or rational radicand into a
 * Radicand, using the current context's calculator for decimals.
 */
package app.hiperengine.math.detail

import android.core.Calculator
import android.core.Context
import android.core.EvaluationException
import android.core.Expr
import android.core.Expression
import android.core.Node
import android.core.Radicand
import android.core.Root
import android.core.RootKind
import android.core.radicand
import android.core.unwrap

import java.math.BigDecimal

class RootDetail {
    companion object {
        /** A root found in an expression: the expression to evaluate and whether it is evaluated exactly. */
        class RootDetailInfo(private val expression: Node, private val exact: Boolean) {
            fun getExpression(): Node {
                return expression
            }

            fun isExact(): Boolean {
                return exact
            }

            /** The root (or the power written as one) the info is about (see [getExpression]). */
            val node: Node get() = expression

            /** Whether the root stands nested in a power (see [isExact]). */
            val isNested: Boolean get() = exact
        }

        fun evaluateRoot(expr: Expression): Root? {
            // The assertion throws if simplification yields null, so that case raises an exception
            // rather than returning null.
            val simplified = Expr.simplify(expr)!!
            if (simplified !is Root) {
                return null
            }
            when (simplified.kind()) {
                RootKind.SQUARE, RootKind.CUBE, RootKind.NTH -> return simplified
                RootKind.GENERAL -> {}
                else -> return null
            }
            // a general root is rebuilt from its operand and the inverted radicand
            val operand = Expr.operand(simplified)
            // A radicand that cannot be evaluated makes the whole result null.
            val radicandValue = evaluateRadicand(simplified) ?: return null
            return Expr.makeRoot(
                operand.copy(true),
                Expr.toExpression(radicandValue.inverse())
            )
        }

        fun rootDegreeOf(expr: Expression): Int {
            val root = evaluateRoot(expr) ?: return -1
            val kind = root.kind()
            return if (kind == RootKind.SQUARE) {
                2
            } else if (kind == RootKind.CUBE) {
                3
            } else if (kind == RootKind.NTH) {
                // For example, an nth root whose radicand has degree 5 yields 5, and a missing or
                // non-integer degree yields -1.
                val radicandVal = evaluateRadicand(root) ?: return -1
                toRootDegree(radicandVal.degree)
            } else {
                -1
            }
        }

        private fun toRootDegree(degree: BigDecimal?): Int {
            // -1 for non-integer degrees and degrees outside 2..20
            if (!Calculator.isInteger(degree)) {
                return -1
            }
            // The assertion cannot fail because isInteger is false for null. For example, 3.00
            // returns 3, while 1 or 21 return -1.
            if (degree!! <= BigDecimal.ONE || degree > BigDecimal.valueOf(20L)) {
                return -1
            }
            return degree.toInt()
        }

        private fun evaluateRadicand(root: Root): Radicand? {
            val radicand = Expr.radicand(root)
            val inner0 = radicand.unwrap()
            val inner = inner0 ?: radicand
            if (Expr.isDecimal(inner) || Expr.isRational(inner)) {
                return if (Expr.isDecimal(inner)) {
                    val d = Expr.valueOf(inner)
                    // Both assertions throw when there is no current context or calculator. Only
                    // an EvaluationException becomes null.
                    val calc = Context.current()!!.calculator()
                    try {
                        calc!!.radicand(d, false)
                    } catch (ex: EvaluationException) {
                        null
                    }
                } else {
                    Expr.toRadicand(inner)
                }
            }
            return null
        }
    }
}

/** Whether [value] is a whole number. */
private fun Calculator.isInteger(value: BigDecimal?): Boolean {
    // Zero of any scale counts as whole. Otherwise 2.50 strips to 2.5 with scale 1 and fails,
    // while 300 strips to 3E+2 with scale -2 and passes.
    return value != null && (value.signum() == 0 || value.stripTrailingZeros().scale() <= 0)
}
