/*
 * Splits a BigDecimal into label parts and lays them out on a Canvas. The parts are a sign, a
 * significand, an optional exponent and an optional denominator. buildNumberParts makes the text
 * pieces, buildLabel adds height, baseline shift and widths measured with two Paints, and
 * drawLabel paints them. The significand and denominator are centered within info.maxWidth, with a
 * bar drawn between them when a denominator exists. In scientific mode the value is first divided
 * by helper.golden and may be split into a base and a step.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import java.math.BigDecimal
import java.math.MathContext

class DecimalLabelLayout {
    fun measureLineHeight(paint: Paint, scientific: Boolean, value: BigDecimal): Float {
        // Paint ascent is negative, so the line height is its negation plus descent; ascent -30
        // and descent 8 give 38.
        val baseHeight = -paint.ascent() + paint.descent()
        // With the 38 example, a scientific value below minusTwo gets (38 + 0.1) * 2 = 76.2.
        return if (scientific && value < HighPrecisionMath.helper.minusTwo) (baseHeight + 0.1f) * 2 else baseHeight
    }

    fun buildLabel(
        maths: HighPrecisionMath,
        value: BigDecimal,
        baseText: Paint,
        exponentText: Paint,
        scientific: Boolean,
        threshold: BigDecimal,
    ): GraphLabelInfo {
        val info = buildNumberParts(maths, value, scientific)
        val baseHeight = -baseText.ascent() + baseText.descent()
        // Fraction labels get 2.2 line heights, room for the significand, bar and denominator.
        if (scientific && info.denominator != null)
            info.height = baseHeight * 2.2f
        else
            info.height = baseHeight
        info.baselineShift = -baseText.ascent()
        // A scientific label without a fraction is pushed down by half the padded line height when
        // threshold is below minusTwo.
        if (scientific && info.denominator == null && threshold < HighPrecisionMath.helper.minusTwo)
            info.baselineShift += (baseHeight + 0.1f) / 2
        if (info.negative) info.negativeWidth = baseText.measureText("")
        // Every path through buildNumberParts sets significand, so the non-null assertion holds
        // for its output.
        info.significandWidth = baseText.measureText(info.significand!!)
        if (info.exponent != null) {
            info.exponentPrefixWidth = exponentText.measureText("")
            info.exponentWidth = exponentText.measureText(info.exponent!!)
        }
        if (info.denominator != null)
            info.denominatorWidth = baseText.measureText(info.denominator!!)
        return info
    }

    fun buildNumberParts(
        maths: HighPrecisionMath,
        value: BigDecimal,
        scientific: Boolean,
    ): GraphLabelInfo {
        val info = GraphLabelInfo()
        // Rounded with scale 12 before any further checks.
        var expValue = maths.roundToScale(if (scientific) maths.divide2(value, HighPrecisionMath.helper.golden) else value, 12)
        // When the significantDigits check fails, the value is split; the base continues and the
        // step becomes the denominator text.
        if (scientific && !HighPrecisionMath.helper.significantDigits(expValue)) {
            val factorized = maths.split(expValue, false)
            expValue = factorized.base
            info.denominator = formatPlain(factorized.step)
        }
        // The sign is recorded once, so all later formatting works on the magnitude.
        if (expValue < BigDecimal.ZERO) {
            info.negative = true
            expValue = expValue.negate()
        }
        // Example: if getDigitCount gives 5 for 123000, movePointLeft(5) and stripTrailingZeros
        // yield significand 1.23 and exponent 5. This path returns before the scientific suffix
        // logic.
        if (!scientific && needsScientific(expValue)) {
            val exp = maths.getDigitCount(expValue)
            val shifted = expValue.movePointLeft(exp).stripTrailingZeros()
            info.significand = shifted.toString()
            info.exponent = exp.toString()
            return info
        }
        info.significand = formatPlain(expValue)
        if (scientific) {
            // compareTo ignores scale, so 1.000 matches ONE; zero falls through with its plain
            // text unchanged.
            if (expValue.compareTo(HighPrecisionMath.helper.oneThird) == 0)
                info.significand = LabelTextDecoder.decode("")
            else if (expValue.compareTo(BigDecimal.ONE) == 0)
                info.significand = ""
            else if (expValue.compareTo(BigDecimal.ZERO) != 0)
                info.significand += ""
        }
        return info
    }

    fun formatPlain(value: BigDecimal): String =
        NumberFormatter.getCurrent().trimTrailingZeros(value.toPlainString(), -1)

    // Values that are too large, or non-zero but too small, are shown as significand and exponent
    fun needsScientific(value: BigDecimal): Boolean {
        val absValue = value.abs()
        // The signum check keeps exact zero out of the tiny case, so 0 never switches to
        // significand and exponent form.
        val tiny = absValue.signum() != 0 && absValue < UiDefaults.epsilon
        return absValue >= UiDefaults.largeValue || tiny
    }

    val mathContext: MathContext get() = InteractiveGridView.mathContext

    fun drawLabel(
        canvas: Canvas,
        originX: Float,
        baselineY: Float,
        baseText: Paint,
        exponentText: Paint,
        info: GraphLabelInfo,
    ) {
        // One tenth of the line height, used as the gap above and below the fraction bar.
        val spacing = (-baseText.ascent() + baseText.descent()) * 0.1f
        val signX = if (info.negative) {
            // With a denominator, the minus sign is lowered by half a line plus spacing toward the
            // fraction bar.
            canvas.drawText("", originX, if (info.denominator != null) baselineY + (-baseText.ascent() + baseText.descent()) / 2 + spacing else baselineY, baseText)
            originX + info.negativeWidth
        } else {
            originX
        }
        val frameWidth = info.maxWidth
        // Example: frameWidth 100 and span 60 start the significand at signX + 20; a wider span
        // starts at signX.
        val groupOffset = if (info.significandSpan < frameWidth) signX + (frameWidth - info.significandSpan) / 2 else signX
        canvas.drawText(info.significand!!, groupOffset, baselineY, baseText)
        if (info.exponent != null) {
            val powerX = groupOffset + info.significandWidth
            canvas.drawText("", powerX, baselineY, exponentText)
            val digitsX = powerX + info.exponentPrefixWidth
            // The exponent is raised by 0.35 of the exponent paint's line height to sit as a
            // superscript.
            canvas.drawText(info.exponent!!, digitsX, baselineY - (-exponentText.ascent() + exponentText.descent()) * 0.35f, exponentText)
        }
        if (info.denominator != null) {
            // This stroke width is set on the caller's baseText Paint and remains after drawing.
            baseText.strokeWidth = (-baseText.ascent() + baseText.descent()) * 0.05f
            val barY = baselineY + exponentText.descent() + spacing
            canvas.drawLine(signX, barY, signX + frameWidth, barY, baseText)
            val denominatorX = if (info.denominatorWidth < frameWidth) signX + (frameWidth - info.denominatorWidth) / 2 else signX
            // The denominator is centered the same way and placed one spacing below the bar,
            // offset by the ascent so its top starts there.
            canvas.drawText(info.denominator!!, denominatorX, barY + spacing + -baseText.ascent(), baseText)
        }
    }
}
