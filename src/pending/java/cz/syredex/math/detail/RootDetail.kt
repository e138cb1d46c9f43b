package cz.syredex.math.detail

import android_os.Calculator
import android_os.Context
import android_os.EvaluationException
import android_os.Expr
import android_os.Expression
import android_os.Radicand
import android_os.Root
import android_os.RootKind

import java.math.BigDecimal

class RootDetail {
    companion object {
        fun evaluateRoot(expr: Expression): Root? {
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
