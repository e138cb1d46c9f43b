/*
 * Converts between DecimalNumber buffers and values: parsing turns digit text into BigDecimal
 * numbers or expression trees, and formatting writes a BigDecimal back as digits plus an exponent
 * or extra parts held in the buffer's fraction builder. parseByMode and formatByMode pick the
 * boolean or number path; formatDecimal then chooses a plain, small-number, exponent, multi-part
 * or other-base layout, and formatBuffer later adds display separators. Settings come from the
 * mutable settings property and from AppSettings.instance. A buffer's decimalPos marks where a
 * repeating block begins (-1 for none) and is shifted whenever characters are inserted or removed
 * before it. Parsing reads '.' and '-', the forms stripSeparators produces.
 */
package android.core

import java.math.BigDecimal
import java.math.BigInteger

/**
 * Converts number buffers to values and formats values into buffers
 * according to the display settings.
 */
class NumberFormatter(var settings: FormatSettings2) {

    /**
     * Parses a boolean buffer into a false or true entry.
     */
    fun parseEmpty(buffer: DecimalNumber): TreeNode {
        // The result depends only on the text of the digit buffer; the fraction buffer plays no
        // part, and text that matches neither case is rejected with NOT_BOOLEAN.
        val str = buffer.digits.toString()
        if (str == "") {
            return DecimalEntry(false)
        } else if (str == "") {
            return DecimalEntry(true)
        } else throw CalcException(ErrorCode.NOT_BOOLEAN)
    }

    /**
     * Strips separators from the buffer and adjusts the repeat position
     * to account for any changes in size.
     */
    fun normalizeBuffer(number: DecimalNumber) {
        // Callers must pass a buffer whose notation is set; formatBuffer, by contrast, treats a
        // null notation as nothing to do and returns.
        Assert.check(number.notation != null)
        // Only the digit buffer carries the repeat position, so its shifted value is stored back;
        // the fraction buffer is stripped with -1 so no position is tracked for it.
        number.decimalPos = stripSeparators(number.digits, number.decimalPos)
        number.fraction?.let { o -> stripSeparators(o, -1) }
    }

    /**
     * Pads the fraction with zeros to the given number of places,
     * adding a decimal point if there is none.
     */
    fun padFraction(builder: StringBuilder, padLength: Int) {
        val str = builder.toString()
        var posDecPoint = str.indexOf("")
        // A point is appended only when none was found and places are requested, so a padLength of
        // zero or less never adds a point to an integer.
        if (posDecPoint == -1 && padLength > 0) {
            builder.append('.')
            posDecPoint = builder.length - 1
        }
        // postDec counts the characters after the point; only a shortfall against padLength is
        // filled with zeros, so a longer fraction is never cut here.
        val postDec = builder.length - posDecPoint - 1
        if (padLength > postDec) {
            builder.append(Messages.repeatChar('0', padLength - postDec))
        }
    }

    /**
     * Inserts leading zeros up to the fixed size of the base.
     */
    fun padIntegerDigits(builder: StringBuilder, nBase: NumberBase) {
        // The target length is the fixed digit count for the base; for example a size of 8 and the
        // digits "101" give five pad zeros and "00000101".
        val fullSize: Int = settings.getSizeFor(nBase)
        val numPad = fullSize - builder.length
        builder.insert(0, Messages.repeatChar('0', numPad))
    }


    /**
     * Prepares a plain decimal digit string for display: a leading point, or a minus followed by a
     * point, gets a prefix, the point becomes the configured separator, and groupDigits then
     * inserts group characters. When a prefix is added, a tracked repeat position in number moves
     * one place so it still points at the same digit. Pass null for number when no position is
     * tracked, as normalizeGroups does.
     */
    fun normalizeDigits(builder: StringBuilder, number: DecimalNumber?, exponent: Boolean) {
        var str = builder.toString()
        if (!containsDecimalPoint(str) && exponent) {
            str += ""
        }
        // A leading decimal point gets a prefix, which moves the repeat position.
        if (str.length >= 1 && str[0] == '.') {
            str = "" + str
            // -1 means no repeat, so only a real position is shifted.
            if (number != null && number.decimalPos != -1) {
                number.decimalPos = number.decimalPos + 1
            }
        }
        // Same for a minus sign followed by a decimal point.
        if (str.length >= 2 && str[0] == '-' && str[1] == '.') {
            val substring = str.substring(1)
            str = "" + substring
            if (number != null && number.decimalPos != -1) {
                number.decimalPos = number.decimalPos + 1
            }
        }
        // The prefix checks above look for '.', so the point is swapped for the display separator
        // only after them.
        val newStr = replaceDecimalSeparator(str)
        builder.setLength(0)
        builder.append(newStr)
        // Grouping runs last because it searches for settings.decimalSeparator, the character just
        // put in place, and it also shifts number.decimalPos for each separator inserted before
        // it.
        groupDigits(builder, number)
    }

    /**
     * Returns true if any number in the tree has too many digits for the base.
     */
    fun fitsInBase(node: TreeNode?, nBase: NumberBase): Boolean {
        // A number node is judged by the digit count of its buffer against the full size for the
        // base plus one, via fitsPrecisionFor; true means the count reaches that limit.
        if (Calculator.isNumber(node)) {
            // The entry must carry a buffer; the !! throws if it does not.
            val number = (node as DecimalEntry).buffer!!
            val str = number.digits.toString()
            return fitsPrecisionFor(str, nBase, true)
        } else {
            // Other nodes are searched depth-first and the first child reporting true ends the
            // search; a node with no children yields false, and a null node throws at the !!.
            val sizeInner = node!!.childCount
            for (ii in 0 until sizeInner) {
                if (fitsInBase(node.getChildAt(ii), nBase)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * True when the digit count of str reaches the spacing set for the base, plus one if isMant;
     * for example a spacing of 3 with isMant makes a 4-digit string true and a 3-digit one false.
     * The exponent builders use it to reject an exponent that has grown too long after rounding.
     */
    fun fitsPrecision(str: String, base: NumberBase, isMant: Boolean): Boolean {
        return countDigits(str) >= settings.getSpacingFor(base) + (if (isMant) 1 else 0)
    }

    /**
     * Replaces a mantissa that matches the rounding overflow form and
     * returns the resulting exponent adjustment.
     */
    fun roundBuffer(flags: EvalFlags, builder: StringBuilder, roundedTo: Int): Int {
        // delta stays 0 when the mantissa does not match the overflow form, leaving the caller's
        // exponent unchanged.
        var delta = 0
        // Engineering flags keep exponents in steps of three, so a replaced mantissa moves the
        // exponent by 3; every other flag moves it by 1.
        if (flags == EvalFlags.ENGINEERING || flags == EvalFlags.ENGINEERING_SI) {
            val str = builder.toString()
            if (startsWithPrefix(str, "")) {
                builder.setLength(0)
                builder.append("")
                delta = 3
            }
        } else {
            val str = builder.toString()
            if (startsWithPrefix(str, "")) {
                builder.setLength(0)
                builder.append("")
                delta = 1
            }
        }
        return delta
    }

    /**
     * Finds the location of repeating decimals, comparing short
     * repeat sequences first.
     *
     * @return The size of the repeat (0 means none).
     */
    fun findRepeat(number: DecimalNumber, paddingNeeded: Int): Int {
        // The search works on the raw digit text, so it expects '.' as the point and no group
        // separators.
        val digits = number.digits.toString()
        if (!containsDecimalPoint(digits)) {
            number.resetDecimalPos()
            return 0
        }
        // Strings with fewer digits than maxDigits minus paddingNeeded are not searched, and any
        // old repeat position is cleared.
        if (countDigits(digits) < settings.getPaintStyle().maxDigits - paddingNeeded) {
            number.resetDecimalPos()
            return 0
        }
        val posDecimal = digits.indexOf('.')
        // Candidates end at start, three characters before the end, so the final three characters
        // never take part in a match.
        val end = digits.length - 4
        val start = digits.length - 3
        // lastStart keeps a candidate no longer than about half the span between the point and
        // start, so at least two copies can fit behind it.
        val lastStart = (posDecimal + start) / 2 + 1
        // sz moves left, so the candidate grows from one digit upward and the shortest repeating
        // block is found first. For example "0.33333333333" (13 characters) gives start 10 and
        // lastStart 6; the first candidate "3" at index 9 matches back to index 2, so the repeat
        // position becomes 2 and the size 1, provided the length check above passes.
        for (sz in end downTo lastStart) {
            val match1 = digits.substring(sz, start)
            val size = start - sz
            // pos steps back one block at a time while each earlier block equals the candidate,
            // stopping at the first mismatch or at the point.
            var pos = sz - size
            // look backwards for further copies of the candidate
            while (pos > posDecimal) {
                val match2 = digits.substring(pos, pos + size)
                if (match1 != match2) break
                pos -= size
            }
            // posEnd is the start of the earliest copy
            var posEnd = pos + size
            // A repeat is reported only if at least one earlier copy was found and the matched run
            // from posEnd to start is longer than 6 characters.
            if ((posEnd != sz) && start - posEnd > 6) {
                val check = digits.substring(posEnd, posEnd + size)
                // A run of zeros is not reported as a repeat.
                if (check != Messages.repeatChar('0', size)) {
                    // move the start back while the preceding digits still follow the pattern
                    var mix = size - 1
                    // The start may move back up to size - 1 places while the preceding digits
                    // match the end of the candidate, so the block can begin earlier in its
                    // rotation.
                    while (mix > 0 && digits[posEnd - 1] == match1[mix]) {
                        posEnd--
                        mix--
                    }
                    // decimalPos now indexes the first digit of the repeating block and the return
                    // value is its length.
                    number.decimalPos = posEnd
                    return size
                }
            }
            if (sz == lastStart) break
        }
        number.resetDecimalPos()
        return 0
    }

    /**
     * Counts the digits of a number string, ignoring separators,
     * the sign and markers.
     */
    fun countDigits(str: String): Int {
        // Separator characters come from AppSettings.instance, the same source stripSeparators
        // uses, so counting and stripping remove the same characters.
        val appSettings = AppSettings.instance
        var strTemp = Messages.removeChar(str, appSettings.getDecimalChar())
        strTemp = Messages.removeChar(strTemp, appSettings.getSeparator())
        strTemp = Messages.removeChar(strTemp, appSettings.getFractionSeparator())
        var size = strTemp.length
        // Only the first character counts as a sign, and both the typographic minus and the ASCII
        // '-' are checked.
        if (strTemp.isNotEmpty() && strTemp[0] == '\u2212') size--
        if (strTemp.isNotEmpty() && strTemp[0] == '-') size--
        if (strTemp.contains("")) size--
        if (strTemp.contains("")) size--
        if (strTemp.contains("")) size--
        return size
    }

    /**
     * Removes separators and normalizes the decimal point and minus sign.
     *
     * @param posDecimal The position of the repeat, or -1
     * @return The new position after stripping separators
     */
    fun stripSeparators(buffer: StringBuilder?, posDecimal: Int): Int {
        val appSettings = AppSettings.instance

        // Group and fraction separators are both removed; the decimal character is kept and
        // normalized afterwards.
        val groupChar = appSettings.getSeparator()
        val fractionChar = appSettings.getFractionSeparator()
        var decPos = posDecimal
        var ii = 0
        var size = buffer!!.length
        // ii advances only when nothing was deleted, since a deletion moves the next character
        // into position ii.
        while (ii < size) {
            val ch = buffer[ii]
            if (ch == groupChar || ch == fractionChar) {
                buffer.deleteCharAt(ii)
                if (decPos != -1) {
                    // A deletion at or before the tracked position moves it back one; for example
                    // "1,234.5" with ',' as group character and decPos 6 becomes "1234.5" with
                    // decPos 5, still on the '5'.
                    if (decPos >= ii) decPos--
                }
                size--
            } else ii++
        }
        // The point and minus are normalized only after the separators are gone.
        Messages.replaceChars(buffer, appSettings.getDecimalChar(), '.')
        Messages.replaceChars(buffer, '\u2212', '-')
        return decPos
    }

    /**
     * Accept a number buffer and return an expression.
     */
    fun parseBuffer(number: DecimalNumber): TreeNode {
        val base = number.notation
        val digits = number.digits.toString()
        // Any base other than decimal is read as a whole number by parseInBase; notation must then
        // be non-null or the !! throws.
        if (base != NumberBase.DECIMAL) {
            return Calculator.makeNumber(parseInBase(digits, base!!))
        }
        // Values with markers are parsed part by part.
        val pos = digits.indexOf("")
        if (pos != -1) {
            return parseScientific(digits)
        }

        // The fraction buffer holds the exponent text, which is appended to the digits further
        // down.
        val posFrac = number.fraction.toString()
        val posNeg = digits

        val value: BigDecimal
        // A buffer that isZeroLiteral accepts skips all digit checks.
        if (isZeroLiteral(posNeg)) {
            if (number.isNegative) {
                value = HighPrecisionMath.helper.bigGamma()
            } else {
                value = BigDecimal.ZERO
            }
        } else {
            // There should be only one decimal point.
            var numDecimals = 0
            for (ii in 0 until posNeg.length) {
                if (posNeg[ii] == '.') numDecimals++
            }
            // More than one '.' is rejected before BigDecimal sees the text.
            if (numDecimals > 1) {
                throw CalcException(ErrorCode.MULTIPLE_DECIMALS)
            }
            var fullStr = posNeg
            // A tracked repeat is written out by expandRepeat, so the value carries the repeat
            // length of digits rounded at the cut instead of a single copy of the block.
            if (number.decimalPos != -1) {
                fullStr = expandRepeat(number)
            }
            if (posFrac.isNotEmpty()) {
                // A name in the exponent buffer is turned into its code first; a code of 0 adds
                // nothing.
                if (Messages.isValidName(posFrac)) {
                    val intCode = Messages.codeForName(posFrac)
                    if (intCode == null || intCode != 0) {
                        fullStr += "" + intCode
                    }
                } else if (posFrac.length > 1 || posFrac[0] != '-') {
                    fullStr += "" + posFrac
                }
            }
            // a lone minus sign is zero
            value = if ((fullStr.length == 1) && (fullStr[0] == '-')) {
                BigDecimal.ZERO
            } else {
                fullStr = fullStr.replace('-', '-')
                // BigDecimal rejects malformed text with NumberFormatException, which is reported
                // as INVALID_NUMBER.
                try {
                    BigDecimal(fullStr)
                } catch (ex: NumberFormatException) {
                    throw CalcException(ErrorCode.INVALID_NUMBER)
                }
            }
        }
        return Calculator.makeNumber(value)
    }

    /**
     * Parses the buffer according to the format mode.
     */
    fun parseByMode(mode: FormatMode, number: DecimalNumber): TreeNode {
        // Only BOOLEAN and NUMBER are parsed; any other mode throws INVALID_NUMBER.
        return when (mode) {
            FormatMode.BOOLEAN -> parseEmpty(number)
            FormatMode.NUMBER -> parseBuffer(number)
            else -> throw CalcException(ErrorCode.INVALID_NUMBER)
        }
    }

    /**
     * Parses a value written in up to three marked parts into an expression
     * that adds the parts, each divided by its scale.
     */
    fun parseScientific(str: String): TreeNode {
        val paint = settings.paint
        // A leading minus of either form is skipped when reading the first part and applied to the
        // whole sum at the end, so all parts share the sign.
        val adjust = if ((str[0] == '-') || (str[0] == '\u2212')) 1 else 0
        val index = str.indexOf("")
        val prefix1 = str.substring(adjust, index)
        // parseBigDecimal treats an empty part or a lone '.' as zero and throws MULTIPLE_DECIMALS
        // on a second point.
        val bigPrefix = parseBigDecimal(prefix1)
        var head: TreeNode = Calculator.makeNumber(bigPrefix)
        // Further parts are read only when characters follow the first marker.
        if (index < str.length - 1) {
            // postfix index is +1 past the marker
            var ndx2 = str.indexOf("")
            // Without a second marker the second part runs to the end of the string.
            if (ndx2 == -1) {
                ndx2 = str.length
            }
            val postfix = str.substring(index + 1, ndx2)
            val bigPostfix: BigDecimal = parseBigDecimal(postfix)
            val peOfPostfix = Calculator.makeNumber(bigPostfix)
            // The second part is divided by helper.bigZero() and the third by helper.maxValue(),
            // giving each part its own scale before it is added; paint must be set or the !!
            // throws.
            val expr2 = paint!!.divide(peOfPostfix, Calculator.makeNumber(HighPrecisionMath.helper.bigZero()))
            head = paint.add(head, expr2)
            if (ndx2 < str.length - 1) {
                val namePostfix = str.indexOf("")
                // The third part ends at the next marker if there is one, else at the end of the
                // string.
                val strPostfix = str.substring(ndx2 + 1, if (namePostfix == -1) str.length else namePostfix)
                val expPostfix: BigDecimal = parseBigDecimal(strPostfix)
                val expr3 = paint.divide(Calculator.makeNumber(expPostfix),
                    Calculator.makeNumber(HighPrecisionMath.helper.maxValue()))
                head = paint.add(head, expr3)
            }
        }
        if (adjust != 0) {
            // Negating the whole sum keeps the sign in one place in the tree.
            head = paint!!.negate(head)
        }
        return head
    }

    /**
     * Formats an exponent, using a prefix name where the flags ask for one.
     */
    fun formatInt(intValue: Int, flags: EvalFlags): String {
        // Only ENGINEERING_SI looks up a name for the exponent; when the lookup gives null, or for
        // any other flag, the decimal text is used, so 6 with FIXED gives "6".
        val str = if (flags == EvalFlags.ENGINEERING_SI) {
            if (intValue == 0) ""
            else Messages.nameForCode(intValue)
        } else {
            null
        }
        return str ?: intValue.toString()
    }

    /**
     * Writes out the repeating part until the configured length is reached, then rounds.
     */
    fun expandRepeat(number: DecimalNumber): String {
        val decPos = number.decimalPos
        // The caller must only pass a buffer with a tracked repeat; parseBuffer checks decimalPos
        // before calling.
        Assert.check(decPos != -1)
        val builder = StringBuilder()
        builder.append(number.digits)
        // A repeat position at the very end leaves no block to copy, so the digits are returned
        // unchanged.
        if (builder.length == number.decimalPos) return builder.toString()
        // srcSub is the repeating block from the repeat position to the end; for example digits
        // "0.142857" with position 2 give "142857".
        val srcSub = builder.substring(number.decimalPos)
        val repeats = settings.getPaintStyle().getRepeatLength()
        // Only whole copies are appended: a repeat length of 20 with a 6-digit block gives 20 / 6
        // = 3 copies.
        val repWhole = repeats / srcSub.length
        for (ii in 0 until repWhole) {
            builder.append(srcSub)
        }
        val strTemp = builder.toString()
        val curPos = repeats + (if (strTemp.indexOf("") != -1) 1 else 0)
        val strTemp1 = builder.toString()
        val curPosAdjusted = curPos + (if (strTemp1.indexOf("") != -1 || builder.indexOf("") != -1) 1 else 0)
        // The character at the cut is kept so incrementDigit can round the kept digits on it.
        val decRemainder = builder[curPosAdjusted]
        builder.setLength(curPosAdjusted)
        // The offset is the block length, so incrementDigit clears the caller's repeat position
        // only when a carry reaches into the digits before the end of the first copy.
        incrementDigit(builder, decRemainder, number, number.digits.length - number.decimalPos)
        return builder.toString()
    }

    /**
     * Replace the decimal point with the configured separator.
     */
    fun replaceDecimalSeparator(str: String): String {
        // Only '.' is replaced; text without one comes back unchanged.
        if (str.indexOf('.') == -1) return str
        return str.replace('.', settings.decimalSeparator)
    }

    /**
     * Removes trailing '0' characters scanning from the right, then a '.' left at the end, never
     * going below index 1 nor to index minSize or below; -1 means no limit. For example "2.500"
     * with -1 gives "2.5", "3.000" gives "3", and "2.000" with minSize 3 stops at index 3 and
     * gives "2.00".
     */
    fun trimTrailingZeros(str0: String, minSize: Int): String {
        var str = str0
        if (!str.contains("")) return str
        var remove = 0
        var ii = str.length - 1
        while (ii > 0 && str[ii] == '0' && (minSize == -1 || ii > minSize)) {
            remove++
            ii--
        }
        if (ii > 0 && str[ii] == '.') remove++
        return str.substring(0, str.length - remove)
    }

    /**
     * Counts '.' characters so a second point fails with MULTIPLE_DECIMALS; an empty part or a
     * lone '.' gives zero, so an empty part between markers still parses. Other malformed text
     * reaches the BigDecimal constructor, whose NumberFormatException is not caught here.
     */
    fun parseBigDecimal(str: String): BigDecimal {
        var ii = 0
        var decSeen = 0
        while (ii < str.length) {
            if (str[ii] == '.') decSeen++
            ii++
        }
        if (decSeen > 1) throw CalcException(ErrorCode.MULTIPLE_DECIMALS)
        return if ((str.isEmpty()) || ((str.length == 1) && (str[0] == '.'))) BigDecimal.ZERO
        else (BigDecimal(str))
    }

    /**
     * Accept a string representation of an integer in the given base.
     */
    fun parseInBase(str: String, nBase: NumberBase): BigDecimal {
        val base = nBase.radix
        val baseValue = BigDecimal.valueOf(base.toLong())
        val fixedSize = settings.getSizeFor(nBase)
        val wrapAround = settings.wrapping
        var total = BigDecimal.ZERO
        var negate = false
        for (ii in 0 until str.length) {
            // Characters from 'A' upward map to 10 and above, so 'A' is 10 and 'F' is 15; anything
            // below 'A' is read as a decimal digit.
            var chInt = str[ii].code
            if (chInt != '-'.code && chInt != '\u2212'.code) {
                if (chInt >= 'A'.code) {
                    chInt = chInt - 'A'.code + 10
                } else {
                    chInt = chInt - '0'.code
                }
                // Each digit is folded in left to right, so "1F" in hex gives 1 * 16 + 15 = 31.
                total = total.multiply(baseValue).add(BigDecimal.valueOf(chInt.toLong()))
            } else {
                // A minus anywhere in the string sets negate, which is applied only after the
                // range checks, so the limits apply to the magnitude.
                negate = true
            }
        }
        val paintStyle = settings.getPaintStyle()
        // A magnitude at or above this limit is out of range even when wrapping is on.
        if (total.compareTo(paintStyle.basePower(nBase, fixedSize, false)) >= 0) {
            throw CalcException(ErrorCode.OUT_OF_RANGE)
        }
        // With wrapping enabled, a magnitude at or above the second limit is passed through
        // wrapAround before any sign is applied.
        if (wrapAround && total.compareTo(paintStyle.basePower(nBase, fixedSize, true)) >= 0) {
            total = settings.getPaintStyle().wrapAround(total, nBase, fixedSize)
        }
        if (negate) {
            total = total.negate()
        }
        return total
    }

    /**
     * Negates the number in the buffer, keeping its base.
     */
    fun negateBuffer(nBase: NumberBase, builder: StringBuilder) {
        // Decimal buffers toggle a leading '-', so "-12" becomes "12" and "12" becomes "-12".
        if (nBase === NumberBase.DECIMAL) {
            if ((builder.isNotEmpty()) && (builder[0] == '-')) {
                builder.delete(0, 1)
            } else {
                builder.insert(0, '-')
            }
        } else {
            val str = builder.toString()
            // Other bases are parsed, negated and written again; parseInBase can throw
            // OUT_OF_RANGE and appendInBase throws on a negative value unless wrapping is on.
            val value = parseInBase(str, nBase)
            val opposite = value.negate()
            // The builder is cleared first because appendInBase inserts at the front rather than
            // replacing.
            builder.setLength(0)
            appendInBase(opposite, builder, nBase)
        }
    }

    /**
     * Normalizes each marked part of the buffer separately.
     */
    fun normalizeGroups(number: DecimalNumber) {
        // backup is the live digit buffer, not a copy, and it is rebuilt in place at the end.
        val backup = number.digits
        val str = backup.toString()
        var prev = 0
        var next = str.indexOf("")
        var good = ""
        if (next != -1) {
            val builder = StringBuilder(backup.substring(prev, next))
            // Parts are normalized with a null number, so no repeat position is shifted while
            // these parts change length.
            normalizeDigits(builder, null, false)
            good += builder.toString() + ""
            prev = next + 1
        }
        next = backup.toString().indexOf("")
        if (next != -1) {
            val builder = StringBuilder(backup.substring(prev, next))
            normalizeDigits(builder, null, false)
            good += builder.toString() + ""
            prev = next + 1
        }
        next = backup.toString().indexOf("")
        if (next != -1) {
            val builder = StringBuilder(backup.substring(prev, next))
            normalizeDigits(builder, null, false)
            good += builder.toString() + ""
            prev = next + 1
        }
        // Whatever follows the last marker found is normalized as the final part.
        if (prev < backup.length) {
            val builder = StringBuilder(backup.substring(prev))
            normalizeDigits(builder, null, false)
            good += builder
        }
        backup.setLength(0)
        backup.append(good)
    }

    /**
     * Appends the integer part and the rounded fraction.
     */
    fun appendFractionPart(number: DecimalNumber, offset: Int, neg: Boolean, integer: String, fraction: String?, flags: EvalFlags) {
        // Writes into the digit buffer as it stands, so the caller must reset it first, as
        // formatDecimal does.
        val builder = number.digits

        val totalDigits = settings.getSizeFor(NumberBase.DECIMAL)
        // An integer part longer than the decimal size cannot be shown in this layout and is
        // rejected.
        if (totalDigits < integer.length) {
            throw CalcException(ErrorCode.INVALID_NUMBER)
        }
        builder.append(if (neg) "" else "")

        val suffix = integer.substring(0, Math.min(settings.getSizeFor(NumberBase.DECIMAL), integer.length))
        builder.append(suffix)
        if (fraction != null) {
            // Fraction places are limited by what the integer leaves of the decimal size and, when
            // a margin is set for the flags, by that margin: size 12, integer "123", a 12-digit
            // fraction and margin 4 give min(9, 12) = 9, then min(9, 4) = 4.
            val fracSize = Math.min(settings.getSizeFor(NumberBase.DECIMAL) - integer.length, fraction.length)
            val computedSize = if (settings.getMarginFor(flags) == -1) {
                fracSize
            } else {
                Math.min(fracSize, settings.getMarginFor(flags))
            }
            // posDecimal is the index of the point about to be appended.
            val posDecimal = builder.length
            builder.append('.')
            val newFraction: String = fraction.substring(0, computedSize)
            builder.append(newFraction)
            // The repeat position arrives counted from the first fraction digit, because
            // formatDecimal subtracted posDecimal + 1, so adding this point's index + 1 turns it
            // into an index into the builder.
            if (number.decimalPos != -1) {
                number.decimalPos = number.decimalPos + posDecimal + 1
                // A repeat whose block of offset digits would run past what was written is
                // dropped.
                if (number.decimalPos + offset > builder.length) {
                    number.resetDecimalPos()
                }
            }
            if (fraction.length > computedSize) {
                // Rounding uses the first fraction digit that was cut off.
                incrementDigit(builder, fraction[computedSize], number, offset)
            }
            // With a repeat kept, the digits end after exactly one copy of the block.
            if (number.decimalPos != -1) number.digits.setLength(number.decimalPos + offset)
        }
    }

    /**
     * Formats a parsed buffer for display.
     *
     * @param number Buffer that was already parsed
     * @param isMant True if the exponent buffer is formatted even when empty
     * @param fullSize If true, the exponent is padded to full size
     * @param toMantissa Passed on when normalizing the digits
     * @param integerPad If true, digits in other bases are padded to the full size with zeros
     * @param swapDigits If true, minus signs are replaced by the typographic minus
     */
    fun formatBuffer(number: DecimalNumber, flags: EvalFlags, isMant: Boolean, fullSize: Boolean,
                     toMantissa: Boolean, integerPad: Boolean, swapDigits: Boolean) {
        // A buffer without a notation is left as it is.
        if (number.notation == null) return
        val merge = number.digits.toString()
        if (merge.indexOf("") != -1) {
            normalizeGroups(number)
        } else if (number.notation !== NumberBase.DECIMAL) {
            // Other bases are padded and grouped rather than given decimal grouping.
            padToBase(number, integerPad)
        } else {
            // toMantissa is passed as normalizeDigits' exponent argument.
            normalizeDigits(number.digits, number, toMantissa)
            // When isMant is false the exponent buffer is formatted only if it holds something;
            // the !! throws if the fraction builder is null.
            if (!isMant) {
                if (!number.fraction!!.isEmpty()) finishFormat(number.fraction, flags, isMant, fullSize)
            } else {
                finishFormat(number.fraction, flags, isMant, fullSize)
            }
        }
        // Swapping runs last because the steps above test for the ASCII '-'.
        if (swapDigits) {
            Messages.replaceChars(number.digits, '-', '\u2212')
            Messages.replaceChars(number.fraction!!, '-', '\u2212')
        }
    }

    /**
     * Pads digits of a non-decimal base and groups them.
     */
    fun padToBase(number: DecimalNumber, integerPad: Boolean) {
        val builder = number.digits
        // An empty buffer shows as "0".
        if (builder.isEmpty()) builder.append('0')
        // Padding happens before separators are inserted, so the group boundaries count the pad
        // zeros.
        if (integerPad) padIntegerDigits(builder, number.notation!!)
        insertSeparators(builder, number.notation!!)
    }


    /**
     * Appends a mantissa and an exponent.
     *
     * @param exponent Decimal point adjustment from the original digits
     * @param offset   Shift of the mantissa, negative values pad at the front
     */
    fun appendExponent(number: DecimalNumber, isLiteral: Boolean, integerPart: String,
                       fractionalPart: String?, exponent: Int, flags: EvalFlags, offset: Int) {
        // Writes the mantissa into the digit buffer and the exponent text into the fraction
        // buffer; the caller must reset the buffer first.
        val builder = number.digits
        val builderFraction = number.fraction
        // All significant digits, integer and fraction, are joined so the point can be placed
        // anywhere in them.
        var integerPartRound = if (fractionalPart != null) integerPart + fractionalPart else integerPart
        // fullPos is the power of ten of the first digit: integer "12345" with exponent 0 gives 4.
        val fullPos = integerPart.length - 1 + exponent
        var extra = 0
        if (flags == EvalFlags.ENGINEERING || flags == EvalFlags.ENGINEERING_SI) {
            // exponent must be a multiple of 3
            extra = fullPos % 3
        }
        // In engineering modes the first extra + 1 digits go before the point; for "12345" and "6"
        // that is extra 1, giving "12.3456" with exponent 3, while scientific gives "1.23456" with
        // exponent 4.
        val curFPos = fullPos - extra
        if (offset > 0) {
            // A positive offset moves more digits before the point; a negative one pads the front
            // and places no extra digits.
            extra += offset
        } else if (offset < 0) {
            integerPartRound = "".repeat(-offset - extra) + integerPartRound
            extra = 0
        }
        // newFEPos is the exponent written out, lowered by the offset since each extra digit
        // before the point takes one power of ten.
        var newFEPos = curFPos - offset
        val padToDecimal = 1
        // Too few digits to fill the places before the point are padded at the end, and a repeat
        // is no longer tracked.
        if (integerPartRound.length < extra + padToDecimal) {
            integerPartRound = integerPartRound + "".repeat(extra + padToDecimal - integerPartRound.length)
            number.resetDecimalPos()
        }
        val beforeDot = extra + padToDecimal
        // full is the cut point in the joined digits: at most the decimal size, and, when a margin
        // is set, at most margin digits after the point.
        var full = Math.min(settings.getSizeFor(NumberBase.DECIMAL), integerPartRound.length)
        if (settings.getMarginFor(flags) != -1) {
            full = Math.min(full, settings.getMarginFor(flags) + extra + padToDecimal)
        }
        // If the digits before the point alone exceed the cut, the value cannot be shown.
        if (beforeDot > full) {
            throw CalcException(ErrorCode.INVALID_NUMBER)
        }
        var end = 0
        builder.append(if (isLiteral) "" else "")
        val substring = integerPartRound.substring(0, beforeDot)
        builder.append(substring)
        builder.append('.')
        val after = integerPartRound.substring(beforeDot, full)
        builder.append(after)
        if (settings.autoSize) {
            val buffer2 = DecimalNumber()
            // The repeat search runs on a copy laid out with the point after beforeDot digits and
            // covering all the digits rather than only the kept ones, and its position is copied
            // back.
            val source = (if (isLiteral) "" else "") + integerPartRound.substring(0, beforeDot) + "" + integerPartRound.substring(beforeDot)
            buffer2.digits.append(source)
            end = findRepeat(buffer2, 0)
            number.decimalPos = buffer2.decimalPos
            // A repeat whose block would run past what was written is dropped.
            if (number.decimalPos != -1 && (number.decimalPos + end > builder.length)) {
                number.resetDecimalPos()
            }
        }
        if (integerPartRound.length > full) {
            // Rounding on the first digit left out may carry into a new leading digit; roundBuffer
            // may then rewrite the mantissa and shift the exponent.
            incrementDigit(builder, integerPartRound[full], number, end)
            newFEPos += roundBuffer(flags, builder, newFEPos)
            // fail if the exponent has too many digits
            if (fitsPrecision(newFEPos.toString(), NumberBase.DECIMAL, true)) {
                throw CalcException(ErrorCode.INVALID_NUMBER)
            }
        }
        // With a repeat kept, the digits end after one copy of the block.
        if (number.decimalPos != -1) number.digits.setLength(number.decimalPos + end)
        // The exponent goes into the fraction buffer as text, named by formatInt for
        // ENGINEERING_SI.
        builderFraction!!.append(formatInt(newFEPos, flags))
    }

    /**
     * Appends a mantissa built from digits with leading zeros, and its exponent.
     */
    fun appendIntegerPart(number: DecimalNumber, offset: Int, neg: Boolean, integerDigits: String?, zerosAfterPoint: Int, flags: EvalFlags, fix: Int) {
        // integerDigits here are the digits after the point of a small value, and zerosAfterPoint
        // is the exponent from any earlier scaling.
        val builder = number.digits
        val builderFraction = number.fraction
        var padded: String = integerDigits!!
        var skipZeros = 0
        var indexDigit = 0
        // Leading zeros are skipped so the mantissa starts at the first non-zero digit.
        while (indexDigit < integerDigits.length && integerDigits[indexDigit] == '0') {
            indexDigit++
            skipZeros++
        }
        // fullPos is the power of ten of that first digit: "00123" with 0 gives -3, so the value
        // reads as 1.23 times ten to the -3.
        var fullPos = -skipZeros - 1 + zerosAfterPoint

        var groupExtra = 0
        if (flags == EvalFlags.ENGINEERING || flags == EvalFlags.ENGINEERING_SI) {
            // exponent must be a multiple of 3
            groupExtra = (3 - -fullPos % 3) % 3
            fullPos -= groupExtra
        }
        var extra = 0
        if (fix > 0) {
            extra = groupExtra + fix
        } else if (fix < 0) {
            // A negative fix pads the front and places no extra digits before the point.
            padded = "".repeat(-fix - groupExtra) + integerDigits
        } else {
            extra = groupExtra
        }
        // newFEPos is the exponent written out, lowered by fix since each extra digit before the
        // point takes one power of ten.
        var newFEPos = fullPos - fix
        val padToDecimal = 1
        val before = skipZeros + extra + padToDecimal
        // Too few digits to fill the places before the point are padded at the end, and a repeat
        // is no longer tracked.
        if (padded.length < before) {
            padded = padded + "".repeat(before - padded.length)
            number.resetDecimalPos()
        }
        // The kept digits are bounded by the decimal size counted from the first non-zero digit
        // and, when a margin is set, by the margin after the point.
        var full = Math.min(skipZeros + padToDecimal + settings.getSizeFor(NumberBase.DECIMAL) - 1, padded.length)
        if (settings.getMarginFor(flags) != -1) {
            full = Math.min(full, settings.getMarginFor(flags) + skipZeros + extra + padToDecimal)
        }
        // If the digits before the point alone exceed the cut, the value cannot be shown.
        if (before > full) {
            throw CalcException(ErrorCode.INVALID_NUMBER)
        }
        builder.append(if (neg) "" else "")
        // Digits are taken from the first non-zero one, so the skipped zeros never appear in the
        // mantissa.
        val substring = padded.substring(skipZeros, before)
        builder.append(substring)
        builder.append('.')
        val after = padded.substring(before, full)
        builder.append(after)
        if (number.decimalPos != -1) {
            // skipped zeros shift the repeat position
            number.decimalPos = -skipZeros + 2 + number.decimalPos
            // If the shifted position lands on or before the point, it is moved to the first digit
            // after the point.
            var posDec = builder.toString().indexOf('.')
            if (number.decimalPos <= posDec) {
                posDec++
                number.decimalPos = posDec
            }
            // A repeat block that would run past what was written is dropped.
            if (number.decimalPos + offset > builder.length) {
                number.resetDecimalPos()
            }
        }
        if (padded.length > full) {
            incrementDigit(builder, padded[full], number, offset)
            // Trailing zeros left by the carry are trimmed before roundBuffer checks the mantissa
            // form, keeping a repeat block whole.
            trimBuffer(number.digits, if ((number.decimalPos != -1)) (number.decimalPos + offset) else -1)
            newFEPos += roundBuffer(flags, builder, newFEPos)
            // fail if the exponent has too many digits
            if (fitsPrecision(newFEPos.toString(), NumberBase.DECIMAL, true)) {
                throw CalcException(ErrorCode.INVALID_NUMBER)
            }
        }
        // With a repeat kept, the digits end after one copy of the block.
        if (number.decimalPos != -1) number.digits.setLength(number.decimalPos + offset)
        builderFraction!!.append(formatInt(newFEPos, flags))
    }

    /**
     * Formats a value into the buffer according to the format mode.
     *
     * @param mode      Boolean or number
     * @param decimal   Convert this number
     * @param number    Receives the formatted digits
     * @param base      Number base
     * @param alignment How the value is split into parts
     * @param flags     Format flags
     * @throws ArithmeticException Number too large or small (no rounding available).
     */
    fun formatByMode(mode: FormatMode, decimal: BigDecimal, number: DecimalNumber,
                     base: NumberBase, alignment: Alignment, flags: EvalFlags, doInsertQ: Boolean, numDigits: Int = 0) {
        // Modes other than BOOLEAN and NUMBER leave the buffer untouched; doInsertQ becomes
        // formatDecimal's padIfNegative and numDigits its leadingZeros.
        when (mode) {
            FormatMode.BOOLEAN -> formatZeroOne(decimal, number)
            FormatMode.NUMBER -> formatDecimal(decimal, number, base, alignment, flags, doInsertQ, numDigits)
            else -> {}
        }
    }

    /**
     * Normalizes the buffers of all numeric entries in the tree.
     */
    fun normalizeTree(node: TreeNode?) {
        if (Calculator.isNumber(node)) {
            val entry = node as DecimalEntry
            // An entry in another mode returns at once, so its children are not visited.
            if (entry.formatMode != FormatMode.NUMBER) {
                return
            }
            if (entry.buffer != null) {
                normalizeBuffer(entry.buffer!!)
            }
        }
        // Every other node, including a NUMBER entry, goes on to its children; a null node throws
        // at the !!.
        val sizeInner = node!!.childCount
        for (ii in 0 until sizeInner) {
            normalizeTree(node.getChildAt(ii))
        }
    }

    /**
     * Rounds the digits up if the truncated digit is 5 or more,
     * carrying into a new leading 1 when needed.
     */
    fun incrementDigit(builder: StringBuilder, truncated: Char, number: DecimalNumber?, offset: Int) {
        // Rounds half up on the cut digit: walking right to left it skips '.', turns '9' into '0'
        // and carries, and stops at the first other digit after adding one. For example "9.99"
        // with '7' gives "0.00" and then, since the last digit changed was a '9', a '1' is
        // inserted after any sign, giving "10.00"; "1.5" with '5' gives "1.6".
        if (truncated >= '5') {
            var ch = '\u0000'
            // A leading '-' is kept out of the walk, and the new leading '1' goes after it.
            val start = if (builder.isNotEmpty() && builder[0] == '-') 1 else 0
            for (ii in builder.length - 1 downTo start) {
                ch = builder[ii]
                if (ch != '.') {
                    if (ch == '-') break
                    builder.setCharAt(ii, if (ch == '9') '0' else ch + 1)
                    // Changing a digit before the end of the first repeat block (decimalPos +
                    // offset) breaks the repeat, so it is cleared.
                    if (number != null && ii < number.decimalPos + offset) {
                        number.resetDecimalPos()
                    }
                    if (ch != '9') break
                }
            }
            if (ch == '9') {
                builder.insert(start, '1')
            }
        }
    }

    /**
     * Applies trimTrailingZeros in place; fix is passed as minSize, so callers give the end of the
     * repeat block to keep it whole, or -1 for no limit.
     */
    fun trimBuffer(builder: StringBuilder, fix: Int) {
        val str = builder.toString()
        val newStr = trimTrailingZeros(str, fix)
        builder.setLength(0)
        builder.append(newStr)
    }

    /**
     * Inserts a space between digit groups, with the group size set per base.
     */
    fun insertSeparators(builder: StringBuilder, nBase: NumberBase) {
        // The group size for each base comes from settings; decimal is not grouped here and fails
        // the assertion.
        val skipSize = when (nBase) {
            NumberBase.BINARY -> settings.lineHeight
            NumberBase.OCTAL -> settings.rightMargin
            NumberBase.HEX -> settings.leftMargin
            else -> {
                Assert.fail("" + nBase)
                8
            }
        }
        // Groups are counted from the right, so the first one takes the remainder: "101101" with
        // size 4 puts a space at 2, giving "10 1101", and "10110110" puts one at 4, giving "1011
        // 0110".
        var ii = builder.length.rem(skipSize)
        if (ii == 0) ii = skipSize
        while (ii < builder.length) {
            builder.insert(ii, ' ')
            // The step adds one for the space just inserted.
            ii += skipSize + 1
        }
    }

    /**
     * Formats the exponent buffer: a prefix name where possible,
     * otherwise optional zero padding and grouping.
     */
    fun finishFormat(builder: StringBuilder?, flags: EvalFlags, hasFrac: Boolean, fullSize: Boolean) {
        val str = builder.toString()
        // An exponent already written as a name is left as it is.
        if (Messages.isValidName(str)) {
            return
        }
        // With ENGINEERING_SI and hasFrac false, the exponent is parsed as an integer, which must
        // be a multiple of three, and replaced by its name when one exists; non-integer text makes
        // toInt throw.
        if (flags == EvalFlags.ENGINEERING_SI && !hasFrac) {
            val intValue = builder.toString().toInt()
            Assert.check(intValue % 3 == 0, "")
            val coded = Messages.nameForCode(intValue)
            if (coded != null) {
                builder!!.setLength(0)
                builder.append(coded)
                return
            }
        }
        if (fullSize) {
            // pad with leading zeros, keeping a minus sign in front
            val zeros = Messages.repeatChar('0', settings.getSpacingFor(NumberBase.DECIMAL))
            if ((builder!!.isNotEmpty()) && (builder[0] == '-')) {
                // For a negative exponent the '-' is dropped and the digits follow a pad taken
                // from the start of a prefix and the zeros.
                val manStr: String = ("" + zeros).substring(0, settings.getSpacingFor(NumberBase.DECIMAL) + 2 - builder.length)
                val padded = manStr + builder.substring(1)
                builder.setLength(0)
                builder.append(padded)
            } else {
                val manStr: String = if ((builder.length < zeros.length)) zeros.substring(builder.length) else ""
                val padded = manStr + builder
                builder.setLength(0)
                builder.append(padded)
            }
        } else {
            if (builder!!.isEmpty()) {
                builder.append("")
            }
        }
        // The exponent is grouped like other digits, but with no repeat position to track.
        groupDigits(builder, null)
    }

    /**
     * Inserts group separators into the integer part and, if set,
     * into the fraction, keeping the repeat position in step.
     */
    fun groupDigits(builder: StringBuilder?, number: DecimalNumber?) {
        var groupChar = settings.groupSeparator
        val fracChar = settings.padChar
        // A zero character means no separator; with both unset the buffer is left as it is.
        if ((groupChar != 0.toChar()) || (fracChar != 0.toChar())) {
            var pos = if (number != null) number.decimalPos else -1
            var size: Int
            var end: Int
            // isNeg keeps a separator from landing right after a leading '-'.
            val isNeg = builder!!.isNotEmpty() && (builder[0] == '-')
            val decimalPos = builder.toString().indexOf(settings.decimalSeparator.toString())
            if (settings.enabled) {
                // first group of 3, then groups of 2
                if (groupChar == 0.toChar()) return
                end = decimalPos
                if (end == -1) end = builder.length
                end -= 3
                // There is nothing to group when at most three digits, or four characters with a
                // sign, precede the point.
                if (!isNeg && end <= 0 || isNeg && end <= 1) return
                // For "1234567", end is 4 and the first separator goes at 2, then at 5, giving
                // "12,34,567" with ',' as group character.
                size = end % 2
                if (size == 0 || (size == 1 && isNeg)) size += 2
                var gExtra = -1
                while (size <= end) {
                    builder.insert(size, groupChar)
                    // A separator inserted at or before the repeat position moves it one place
                    // right.
                    if (pos != -1 && size <= pos) {
                        pos++
                    } else if (pos != -1 && size > pos && size < pos + gExtra) {
                        gExtra++
                    }
                    size++
                    size += 2
                    // end moves with each insertion so it keeps marking where the last group of
                    // three begins.
                    end++
                }
            } else {
                end = decimalPos
                if (end == -1) end = builder.length
                // For "1234567.891" the separators go at 1 and 5, giving "1,234,567.891"; for
                // "-1234" the first goes at 2, giving "-1,234".
                size = end % 3
                if (size == 0 || (size == 1 && isNeg)) size += 3
                var gExtra = -1
                while (size < builder.length) {
                    // On reaching the point, later separators use the fraction character, which
                    // may be zero, meaning none.
                    if (builder[size] == settings.decimalSeparator) {
                        // past the decimal point, use the fraction separator
                        groupChar = fracChar
                        val lastEnd = builder.lastIndexOf(settings.decimalSeparator.toString()) + 1
                        // Jumping to just past the last point makes fraction groups of three count
                        // from the first fraction digit, so "1234.56789" gets a fraction separator
                        // before the '8'.
                        if (lastEnd > size) size = lastEnd
                    } else if (groupChar != 0.toChar()) {
                        builder.insert(size, groupChar)
                        if (pos != -1 && size <= pos) {
                            pos++
                        } else if (pos != -1 && size > pos && size < pos + gExtra) {
                            gExtra++
                        }
                        size++
                    }
                    size++
                    size += 2
                }
            }
            if (number != null) {
                // The shifted repeat position is written back only when a number was given.
                number.decimalPos = pos
            }
        }
    }

    /**
     * Normalizes the digits and replaces minus signs by the typographic minus.
     */
    fun normalizeSigned(builder: StringBuilder, number: DecimalNumber?, isMant: Boolean) {
        // The typographic minus is put in after normalizeDigits, whose checks look for the ASCII
        // '-'.
        normalizeDigits(builder, number, isMant)
        Messages.replaceChars(builder, '-', '\u2212')
    }

    /**
     * Formats zero or one as a boolean value.
     */
    fun formatZeroOne(decimal: BigDecimal, number: DecimalNumber) {
        // The buffer is reset with a null notation first; only a value equal to zero or one is
        // accepted, compared by value so that 1.00 counts as one.
        number.reset(null)
        if (decimal.signum() == 0) {
            number.digits.append("")
        } else if (decimal.compareTo(BigDecimal.ONE) == 0) {
            number.digits.append("")
        } else throw CalcException(ErrorCode.NOT_BOOLEAN)
    }

    /**
     * Formats a value in the given base.
     *
     * @throws ArithmeticException Number too large or small (no rounding available).
     */
    fun formatDecimal(rSrc: BigDecimal, number: DecimalNumber, nBase: NumberBase,
                      alignment: Alignment, flags: EvalFlags, padIfNegative: Boolean, leadingZeros: Int) {
        var r = rSrc
        try {
            // The buffer is reset before anything is written, since the append methods add to it.
            number.reset(nBase)
            if (nBase !== NumberBase.DECIMAL) {
                // Other bases drop the fraction in appendInBase and return early, so the repeat
                // search and padding below are skipped.
                appendInBase(rSrc, number.digits, nBase)
                number.notation = nBase
                return
            }
            // Multi-part layouts are used only when padIfNegative is true; otherwise the value
            // falls through to the decimal layouts.
            if ((alignment == Alignment.THREE_PARTS) || (alignment == Alignment.TWO_PARTS)) {
                if (padIfNegative) {
                    formatRounded(rSrc, number, alignment == Alignment.THREE_PARTS)
                    number.notation = nBase
                    return
                }
            }
            // A zero with a scale, such as 0.000, prints as "0" rather than "0.000".
            if (rSrc.compareTo(BigDecimal.ZERO) == 0) {
                r = BigDecimal.ZERO
            }
            var exponent = 0
            if (padIfNegative) {
                // scale values outside the displayable magnitude
                val precision = r.precision()
                // magSrc is the number of integer digits: 123.45 has precision 5 and scale 2, so
                // 3.
                val magSrc = precision - r.scale()
                val maxDigits = settings.getPaintStyle().maxDigits
                if (magSrc > maxDigits) {
                    exponent = magSrc - maxDigits
                    r = r.divide(BigDecimal("" + exponent))
                } else if (magSrc < -maxDigits) {
                    exponent = magSrc + maxDigits
                    r = r.multiply(BigDecimal("" + -exponent))
                }
            }
            val fStr = r.toPlainString()
            var fractionalPosition = 0
            // The repeat search runs on a copy of the plain digits; fractionalPosition holds the
            // block length it returns and is passed on as the offset.
            if (settings.autoSize && !needsExtraPrecision(flags)) {
                val tempBuffer = DecimalNumber(number)
                tempBuffer.digits.append(fStr)
                fractionalPosition = findRepeat(tempBuffer, 0)
                number.decimalPos = tempBuffer.decimalPos
            }
            val negative = fStr[0] == '-'
            val start = if (negative) 1 else 0

            // integer digits without the sign
            val posDecimal = fStr.indexOf('.')
            val intEnd = if (posDecimal == -1) fStr.length else posDecimal
            // Both branches give substring(start, intEnd): "-12.5" has start 1 and intEnd 3, so (3
            // - 1) + 1 = 3 and the integer digits are "12".
            val integerDigits = fStr.substring(start, (if (negative) intEnd - 1 else intEnd) + start)
            var apdDecimal: String? = null
            if (posDecimal != -1) {
                // apdDecimal stays null for a value with no point.
                apdDecimal = fStr.substring(posDecimal + 1)
            }
            // The repeat position is rebased to count from the first fraction digit: in "0.3333" a
            // repeat found at 2 becomes 0.
            if (number.decimalPos != -1) number.decimalPos = number.decimalPos - (posDecimal + 1)
            var zeroTwoFlag = false
            var zeroOneFlag = false
            if (padIfNegative) {
                when (flags) {
                    // An integer too long for the decimal size needs the exponent form; a fraction
                    // that needsSuffix accepts takes the small form, except under FIXED.
                    EvalFlags.AUTO, EvalFlags.FIXED -> {
                        if (integerDigits.length > settings.getSizeFor(NumberBase.DECIMAL)) {
                            zeroTwoFlag = true
                        } else if (needsSuffix(integerDigits, apdDecimal, flags) && flags != EvalFlags.FIXED) {
                            zeroOneFlag = true
                        }
                    }
                    // These flags always use one of the two exponent forms: a missing or all-zero
                    // fraction, among the tests here, chooses appendExponent, anything else the
                    // small form.
                    EvalFlags.SCIENTIFIC, EvalFlags.ENGINEERING, EvalFlags.ENGINEERING_SI -> {
                        if ((integerDigits != "") || (apdDecimal == null)
                            || apdDecimal == Messages.repeatChar('0', apdDecimal.length)) {
                            zeroTwoFlag = true
                        } else {
                            zeroOneFlag = true
                        }
                    }
                    else -> {}
                }
            }
            var smallForm = zeroOneFlag
            // Scaling left a non-zero exponent: a positive one forces the exponent form and a
            // negative one the small form, except under FIXED.
            if (exponent != 0 && !zeroTwoFlag && !zeroOneFlag) {
                if (exponent > 0) {
                    zeroTwoFlag = true
                } else {
                    smallForm = flags != EvalFlags.FIXED
                }
            }
            if (zeroTwoFlag) {
                appendExponent(number, negative, integerDigits, apdDecimal, exponent, flags, leadingZeros)
            } else if (smallForm) {
                // The small form receives the fraction digits and the scaling exponent, since the
                // value's first significant digit lies after the point.
                appendIntegerPart(number, fractionalPosition, negative, apdDecimal, exponent, flags, leadingZeros)
            } else {
                appendFractionPart(number, fractionalPosition, negative, integerDigits, apdDecimal, flags)
            }

            // Trailing zeros are trimmed but never into the repeat block, whose end is decimalPos
            // + fractionalPosition.
            trimBuffer(number.digits, if ((number.decimalPos != -1)) (number.decimalPos + fractionalPosition) else -1)
            if (padIfNegative) {
                if (number.decimalPos == -1) { // do not pad if a repeat was found
                    val posPad = settings.getMarginFor(flags)
                    if (posPad != -1) {
                        // Padding uses the margin for the flags and is skipped when the margin is
                        // -1.
                        padFraction(number.digits, posPad)
                    }
                }
            }
            number.notation = nBase
        } catch (ex: StringIndexOutOfBoundsException) {
            throw Error("" + r + "" + nBase.name + "" + alignment.name + "" + flags.name, ex)
        } catch (ex: ArithmeticException) {
            throw Error("" + r + "" + nBase.name + "" + alignment.name + "" + flags.name, ex)
        }
    }

    /**
     * Formats a value as a whole part followed by one or two scaled parts.
     *
     * @param bind If true, three parts are written, else two.
     */
    fun formatRounded(value: BigDecimal, number: DecimalNumber, bind: Boolean) {
        val dsp = settings.getPaintStyle()
        // placesExt2 is ten to the base digits: with 3 base digits it is 1000, so larger
        // magnitudes are rejected and anything below 0.001 in magnitude is shown as zero.
        val placesExt2 = BigDecimal.TEN.pow(dsp.getBaseDigits())
        if (value.abs().compareTo(placesExt2) > 0) {
            throw CalcException(ErrorCode.INVALID_NUMBER)
        }
        val one = BigDecimal.ONE
        val smallest = one.divide(placesExt2, HighPrecisionMath.helper.mathContext())
        var hi = if (value.abs().compareTo(smallest) < 0) BigDecimal.ZERO else value
        var neg = false
        // The sign is taken off here and put back on the joined text at the end, so each part is
        // formatted as a magnitude.
        if (hi.compareTo(BigDecimal.ZERO) < 0) {
            hi = hi.negate()
            neg = true
        }
        val intPart = BigDecimal(hi.toBigInteger())
        // The fraction is scaled by helper.bigZero() to form the middle part; with bind its
        // fraction is scaled the same way again to form the third part.
        var midPart = hi.subtract(intPart).multiply(HighPrecisionMath.helper.bigZero())
        var lowPart: BigDecimal? = null
        if (bind) {
            val wholeMid = BigDecimal(midPart.toBigInteger())
            lowPart = midPart.subtract(wholeMid).multiply(HighPrecisionMath.helper.bigZero())
            midPart = wholeMid
        }

        // parts too small to show are treated as zero
        if (bind) {
            // Only the last part is tested against EPSILON, 1E-6, so tiny remainders from the
            // scaling are dropped.
            if (lowPart!!.abs().compareTo(EPSILON) < 0) {
                lowPart = BigDecimal.ZERO
            }
        } else {
            if (midPart.abs().compareTo(EPSILON) < 0) {
                midPart = BigDecimal.ZERO
            }
        }
        var intStr = intPart.toPlainString()
        val result = StringBuilder(midPart.toPlainString())
        trimBuffer(result, -1)
        var result2: StringBuilder? = null
        if (bind) {
            result2 = StringBuilder(lowPart!!.toPlainString())
            trimBuffer(result2, -1)
            val decOffset = result2.toString().indexOf('.')
            val intEnd = if (decOffset == -1) result2.length else decOffset
            // truncate to the digits left over by the other parts
            val full = Math.min(settings.getSizeFor(NumberBase.DECIMAL) - intStr.length - result.length + intEnd + 2, result2.length)
            if (result2.length > full) {
                val truncatedFrom = result2[full]
                result2.setLength(full)
                incrementDigit(result2, truncatedFrom, null, 0)
                trimBuffer(result2, -1)
            }
            if (result2.substring(0, Math.min(result2.length, 2)) == "") {
                result2.clear()
                result2.append("")
                result.clear()
                result.append(midPart.add(one))
            }
        } else {
            val decOffset = result.toString().indexOf('.')
            val intEnd = if (decOffset == -1) result.length else decOffset
            // With two parts the middle one is cut to what the whole part leaves of the decimal
            // size and rounded the same way.
            val full = Math.min(settings.getSizeFor(NumberBase.DECIMAL) - intStr.length + intEnd + 2, result.length)
            if (result.length > full) {
                val placesv2 = result[full]
                result.setLength(full)
                incrementDigit(result, placesv2, null, 0)
                trimBuffer(result, -1)
            }
        }
        if (result.substring(0, Math.min(result.length, 2)) == "") {
            result.clear()
            result.append("")
            intStr = intPart.add(one).toPlainString()
        }
        var finished = intStr + ""
        finished = finished + result + ""
        if (bind) {
            finished = finished + result2 + ""
        }
        number.digits.append(finished)
        if (neg) {
            // Negating the joined text puts a single '-' at the very front.
            negateBuffer(NumberBase.DECIMAL, number.digits)
        }
    }

    /**
     * Prepends the digits of a value in the given base, wrapping negative values if allowed.
     */
    fun appendInBase(deci: BigDecimal?, builder: StringBuilder, nBase: NumberBase) {
        val wrapAround = settings.wrapping
        val paint = settings.paint
        // The fraction is dropped toward zero, so 7.9 gives 7 and -7.9 gives -7.
        var rounded = deci!!.setScale(0, java.math.RoundingMode.DOWN)
        if (rounded.compareTo(BigDecimal.ZERO) == 0) {
            builder.insert(0, "")
        }
        if (rounded.compareTo(BigDecimal.ZERO) < 0) {
            // Negative values are written only when wrapping is on; they are first passed through
            // normalizeNegative for the fixed size of the base.
            if (!wrapAround) throw CalcException(ErrorCode.OUT_OF_RANGE)
            val fixedSize = settings.getSizeFor(nBase)
            rounded = settings.getPaintStyle().normalizeNegative(rounded, nBase, fixedSize)
        }
        var agg = rounded.toBigInteger()
        val baseValue = BigInteger.valueOf(nBase.radix.toLong())
        // Digits come out least significant first and each is inserted at the front, so 31 in hex
        // gives 'F' then '1', reading "1F".
        while (agg.compareTo(BigInteger.ZERO) > 0) {
            val value = agg.mod(baseValue)
            agg = agg.divide(baseValue)
            var valInt = value.toInt()
            // The offsets are character codes: 10 + 55 is 65, 'A', and 0 + 48 is 48, '0'.
            if (valInt >= 10) {
                valInt += 55
            } else {
                valInt += 48
            }
            builder.insert(0, valInt.toChar())
        }
    }

    /**
     * True if the settings fix the number of places for these flags.
     */
    fun needsExtraPrecision(flags: EvalFlags): Boolean {
        // True when the AppSettings value tied to the flags is set, that is not -1; AUTO is always
        // false. formatDecimal skips the repeat search when this is true.
        val appSettings = AppSettings.instance
        return when (flags) {
            EvalFlags.AUTO -> false
            EvalFlags.FIXED -> appSettings.angleStep() != -1
            EvalFlags.SCIENTIFIC -> appSettings.getDecimalStart() != -1
            EvalFlags.ENGINEERING, EvalFlags.ENGINEERING_SI -> appSettings.getDecimalEnd() != -1
        }
    }

    /**
     * Returns true if any number in the tree has an exponent too long for the base.
     */
    fun fractionExceedsSize(node: TreeNode?, nBase: NumberBase): Boolean {
        if (Calculator.isNumber(node)) {
            val number = (node as DecimalEntry).buffer!!
            // A number node is judged by its exponent text against the decimal spacing plus one,
            // through fitsPrecision; other nodes are searched depth-first as in fitsInBase.
            return fitsPrecision(number.fraction.toString(), nBase, true)
        }
        val sizeInner = node!!.childCount
        for (ii in 0 until sizeInner) {
            if (fractionExceedsSize(node.getChildAt(ii), nBase)) {
                return true
            }
        }
        return false
    }

    fun containsDecimalPoint(str: String): Boolean {
        return str.indexOf('.') != -1
    }

    /**
     * Like fitsPrecision, but against the full size for the base rather than its spacing: with a
     * size of 12 and isMant, 13 digits give true and 12 give false.
     */
    fun fitsPrecisionFor(str: String, base: NumberBase, isMant: Boolean): Boolean {
        val countMant = if ((isMant)) 1 else 0
        return countDigits(str) >= settings.getSizeFor(base) + countMant
    }

    /**
     * True if the string is the prefix, optionally followed by a decimal point and zeros.
     */
    fun startsWithPrefix(longString: String, prefix: String): Boolean {
        // For example "9.000" and "9" match the prefix "9", while "9.01" and "95" do not.
        if (!longString.startsWith(prefix)) {
            return false
        }
        val length = longString.length
        val start1 = prefix.length
        val start2 = start1 + 1
        // The character right after the prefix, when there is one, must be a point.
        if ((length >= start2) && (longString[start1] != '.')) {
            return false
        }
        if (length > start2) {
            for (ii in start2 until length) {
                if (longString[ii] != '0') {
                    return false
                }
            }
        }
        return true
    }


    /**
     * Tests whether a fraction has too many leading zeros or too many
     * digits to be shown plainly.
     */
    fun needsSuffix(integerDigits: String, fractionalDigits: String?, flags: EvalFlags): Boolean {
        if ((integerDigits == "") && (fractionalDigits != null)) {
            val appSettings = AppSettings.instance
            // Under FIXED, a fraction no longer than angleStep always fits.
            if ((flags == EvalFlags.FIXED) && (fractionalDigits.length <= appSettings.angleStep())) {
                return false
            }
            // The length test comes first, so indexes 0 to 3 exist: "0000123456" has ten digits
            // and four leading zeros and gives true.
            if ((fractionalDigits.length >= 10) && (fractionalDigits[0] == '0') && (fractionalDigits[1] == '0') && (fractionalDigits[2] == '0')
                && (fractionalDigits[3] == '0')) {
                return true
            }
            // Under FIXED, a fraction longer than the label width for the flags needs the other
            // form.
            if ((flags == EvalFlags.FIXED) && fractionalDigits.length > appSettings.getLabelWidth(flags)) {
                return true
            }
        }
        return false
    }

    /**
     * True if the buffer holds no digits that make up a value.
     */
    fun isZeroLiteral(strTemp: String): Boolean {
        // Matching is on the exact text; the isEmpty check also counts an empty buffer as zero.
        return when (strTemp) {
            "", "", "", "", "", "" -> true
            else -> if (strTemp.isEmpty()) true
            else false
        }
    }

    /**
     * EPSILON below equals 0.1 to the sixth power, 1E-6, the cut-off formatRounded applies to its
     * last part.
     */
    companion object {
        /**
         * A shared, mutable slot for an instance; it starts as null.
         */
        var current: NumberFormatter? = null

        /**
         * Parts smaller than this are treated as zero.
         */
        private val EPSILON: BigDecimal = BigDecimal.valueOf(0.1).pow(6)
    }
}
