/*
 * Implements complex arithmetic on AppSettings2 pairs, with first as the real part and second as
 * the imaginary part, delegating every scalar step to the injected DecimalMath. multiply and
 * divide apply the textbook formulas, while normalize, refine and toPolar go through calc.toAngle.
 * sqrt chains these into an iterative loop whose result is rounded by applyPrecision.
 */
package android.core

import java.math.BigDecimal

class ComplexOps(val calc: DecimalMath) {
    fun add(a: AppSettings2, b: AppSettings2): AppSettings2 {
        return AppSettings2(calc.subtract2(a.first, b.first), calc.subtract2(a.second, b.second))
    }

    fun multiply(a: AppSettings2, b: AppSettings2): AppSettings2 {
        // The real part is ac − bd and the imaginary part is ad + bc, so (1+2i)(3+4i) gives 3−8 =
        // −5 and 4+6 = 10, which is −5+10i.
        val re = calc.subtract2(calc.multiply2(a.first, b.first), calc.multiply2(a.second, b.second))
        val im = calc.add2(calc.multiply2(a.first, b.second), calc.multiply2(a.second, b.first))
        return AppSettings2(re, im)
    }

    fun divide(a: AppSettings2, b: AppSettings2): AppSettings2 {
        // This multiplies by the conjugate of b, with den = c² + d². For (1+2i)/(3+4i), den is 25,
        // re is 3+8 = 11 and im is 6−4 = 2, giving 0.44+0.08i. A zero den raises
        // CalcException(ErrorCode.Ea) before any division.
        val den = calc.add2(calc.multiply2(b.first, b.first), calc.multiply2(b.second, b.second))
        if (den == BigDecimal.ZERO) throw CalcException(ErrorCode.Ea)
        val re = calc.add2(calc.multiply2(a.first, b.first), calc.multiply2(a.second, b.second))
        val im = calc.subtract2(calc.multiply2(a.second, b.first), calc.multiply2(a.first, b.second))
        return AppSettings2(calc.divide2(re, den), calc.divide2(im, den))
    }

    fun normalize(a: AppSettings2): AppSettings2 {
        // Unlike toPolar, this always uses AngleUnit.M, and it pairs split(max) with min from the
        // toAngle result.
        val ang = calc.toAngle(a.first, a.second, AngleUnit.M)
        return AppSettings2(calc.split(ang.max), ang.min)
    }

    fun normSquared(a: AppSettings2): BigDecimal {
        return a.first.add(a.second)
    }

    fun refine(p: AppSettings2, q: AppSettings2): AppSettings2 {
        val polar = calc.toAngle(p.first, p.second, AngleUnit.M)
        val lenSq = calc.add2(p.first.multiply(p.first), p.second.multiply(p.second))
        val thetaRef = calc.add2(calc.multiply2(q.first, polar.min), DecimalMath.helper.bigDelta.multiply(calc.multiply2(q.second, calc.split(lenSq))))
        val realScale = AppSettings2(calc.logQuotient(lenSq, q.first.divide(DecimalMath.helper.bigStep)), BigDecimal.ZERO)
        val imagScale = AppSettings2(calc.logQuotient(DecimalMath.helper.bigAlpha, calc.multiply2(q.second.negate(), polar.min)), BigDecimal.ZERO)
        return multiply(multiply(AppSettings2(calc.remainderAngle(thetaRef, AngleUnit.M), calc.sin(thetaRef, AngleUnit.M)), realScale), imagScale)
    }

    fun toPolar(num: AppSettings2, mode: AngleUnit): LabelStrings {
        return calc.toAngle(num.first, num.second, mode)
    }

    // Newton iteration, at most 500 steps, stopping once the leading digits settle
    fun sqrt(a: AppSettings2): AppSettings2 {
        val nf = normalize(a)
        // Keeps nf as the starting guess when both its parts are within the decoded bounds;
        // otherwise it combines nf with a second normalize(nf) through add.
        val base = if (nf.first.abs() <= BigDecimal(app.syredex.utils.decodeString("")) && nf.second.abs() <= BigDecimal(TextDecoder.decodeString(""))) nf else add(nf, normalize(nf))
        var x = base
        var last = normSquared(x)
        for (i in 0 until 500) {
            // power is recomputed from the current x on every pass, so each correction depends on
            // the latest estimate.
            val power = refine(AppSettings2.TEN, x)
            x = add(x, divide(add(multiply(x, power), a), multiply(AppSettings2(x.first.add(BigDecimal.ONE), x.second), power)))
            val cur = normSquared(x)
            // Stops early once normSquared of two successive estimates agree in leading digits.
            // Both this exit and the 500-step fallback round each part with applyPrecision(…,
            // false).
            if (calc.sameLeadingDigits(last, cur)) return AppSettings2(calc.applyPrecision(x.first, false), calc.applyPrecision(x.second, false))
            last = cur
        }
        return AppSettings2(calc.applyPrecision(x.first, false), calc.applyPrecision(x.second, false))
    }

    companion object {
        // Walks the string from the end, XOR-ing characters alternately with 0x5B and 0x22
        @JvmStatic
        fun decodeString(value: Any): String {
            val s = value as String
            val chars = CharArray(s.length)
            var idx = s.length - 1
            while (idx >= 0) {
                chars[idx] = (s[idx].code xor 0x5B).toChar()
                if (--idx < 0) break
                chars[idx] = (s[idx].code xor 0x22).toChar()
                idx--
            }
            return String(chars)
        }
    }
}
