/*
 * Lays out and draws a formatted decimal number as one or more digit lines, then an optional
 * prefix block that shows the fraction part in smaller paints, then an optional label. setText
 * stores the number and formats a second instance for layout. onLayout fills `lines` from that
 * formatted text, and appendLine then adds the prefix and label records. Drawing, cursor
 * placement, selection and hit testing all read those records and their endIndex values. Cursor
 * offsets of 1000 and up address the fraction part. Paints come from initPaint, which must run
 * before any measuring: onLayout calls it first, and other entry points call it when paint is
 * null.
 */
package android.core

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.max

class TextBlock(formatSettings: FormatSettings) : LayoutElement(formatSettings) {

    /**
     * Holds the number as given to setText; drawLineSegment reads its decimalPos, and
     * hasText/hasPrefixMarker read its fraction when there is no container.
     */
    private var sourceText: DecimalNumber? = null
    /**
     * The formatted instance whose digits, including separator and group characters, are what gets
     * measured, drawn and indexed by the raw offsets used throughout.
     */
    private var layoutText: DecimalNumber? = null
    /**
     * Ordered line records. For a digit line, endIndex is the exclusive end in layoutText digits,
     * and the next line starts there. Records added by appendLine carry endIndex -1.
     */
    private val lines: MutableList<LineInfo> = mutableListOf()
    /**
     * Like prefixLine, either placed in `lines` as its own new line or merged into the last line's
     * width by appendLine.
     */
    protected var labelLine: LineInfo? = null
    private var prefixLine: LineInfo? = null
    private var label: String? = null
    private var labelVisible = false
    private var inlineMode = false
    /**
     * Set in onLayout; appendLine adds it to size.y before each new line, and drawLineSegment uses
     * it as the vertical offset of the decimal stroke.
     */
    private var leading = 0f

    private var markPaint: Paint? = null
    private var subPaint: Paint? = null
    /**
     * Width of a space in the main paint, set in initPaint. The indent is three of these and the
     * label gap is one.
     */
    private var spaceWidth = 0f

    /**
     * Only layoutText is run through formatBuffer, with the context's format flags; sourceText is
     * left as given.
     */
    fun setText(number: DecimalNumber) {
        sourceText = DecimalNumber(number)
        val formatter = NumberFormatter.getCurrent()
        layoutText = DecimalNumber(sourceText!!)
        formatter.formatBuffer(layoutText!!, context.formatKind, context.isRadians,
            context.isAutoRound, context.isShowHistory, context.isPrecise, true)
    }

    fun setInlineMode(enabled: Boolean) {
        inlineMode = enabled
    }

    fun setLabel(value: String?) {
        label = value
    }

    /**
     * True in inline mode or when the container is a DecimalEntry in SIMPLE mode; a null container
     * gives false. In this layout getSlotOffset and hitTest treat the block as just a start and an
     * end position.
     */
    fun isSimpleLayout(): Boolean {
        if (inlineMode) return true
        val entry = container as DecimalEntry?
        return entry?.getMode() == FormatMode.SIMPLE
    }

    /**
     * Order matters: paints first because every measurement uses them, then the digit lines, then
     * the prefix and label, so that both follow the last digit line.
     */
    override fun onLayout() {
        initPaint()
        val ascent = -paint!!.ascent()
        val descent = paint!!.descent()
        leading = ascent * 0.0f
        val lineHeight = leading + ascent + descent
        baseline = leading + ascent
        val textWidth = measureFullText()
        val prefixWidth = measurePrefixBlockWidth()
        val labelSpacing = getLabelSpacing()
        val labelWidth = measureLabel()
        // Top gap in pixels above the first line; every baseline and the total height include it.
        val bottomInset = UiHelper.dpToPx(0.9f)

        size.x = 0f
        size.y = 0f

        // Wraps only when there is text, wrapping is allowed, and the whole row exceeds
        // context.width. For example, with width 300, text 250, prefix 40, gap 10 and label 20,
        // the row is 320 > 300, so it wraps.
        if (layoutText != null && canWrap() && textWidth + prefixWidth + labelSpacing + labelWidth > context.width) {
            lines.clear()
            val settings = AppSettings.calcSettings
            val separator = settings.separator
            val groupChar = settings.groupChar
            val decimalChar = settings.decimalChar
            val text = layoutText!!.digits.toString()
            val length = text.length
            val decimalIndex = text.indexOf(decimalChar)
            // The first line gets the full width; continuation lines start at the indent, so they
            // get width minus indent.
            var availableWidth = context.width.toFloat()
            val contentWidth = availableWidth - getIndentWidth()
            val breakWidth = paint!!.measureText("")
            var position = 0
            var lineX = 0
            var lineStartOffset = 0
            var segmentsWidth = 0

            // Break the digits into lines at separators, group characters or spaces.
            while (position < length) {
                // findBreakPoint returns the exclusive end of the next segment. Segments are added
                // to segmentsWidth until one no longer fits. Widths are truncated to Int as they
                // are added.
                val breakPoint = findBreakPoint(text, separator, groupChar, position, decimalIndex)
                val segmentWidth = paint!!.measureText(text, position, breakPoint)
                val right = lineX + segmentsWidth + segmentWidth
                // A line is closed when this segment would overflow a line that already holds a
                // segment, or when the segment reaches the end of the text and either fits or is
                // alone on its line. An overlong first segment therefore stays on its line instead
                // of looping forever.
                if (right + breakWidth > availableWidth && position > lineStartOffset || breakPoint == length && (right <= availableWidth || position == lineStartOffset)) {
                    val totalWidth: Int
                    // Example: width 100, segments ending at 4, 8 and 10 with widths 40, 40 and
                    // 30. The third gives right = 110, so the first line ends at 8 with width 80.
                    // On the next line, lineX is the indent, say 15, and 45 ≤ 85, so the final
                    // segment closes the line at 10.
                    if (breakPoint < length || right > availableWidth && position > lineStartOffset) {
                        totalWidth = segmentsWidth + breakWidth.toInt()
                        lineStartOffset = position
                    } else {
                        totalWidth = segmentsWidth + segmentWidth.toInt()
                        lineStartOffset = breakPoint
                    }
                    val line = LineInfo()
                    line.x = lineX.toFloat()
                    line.width = totalWidth.toFloat()
                    line.ascent = ascent
                    line.descent = descent
                    // Baselines step by lineHeight per line index, below bottomInset.
                    line.baseline = bottomInset + lines.size * lineHeight + ascent
                    line.endIndex = lineStartOffset
                    lines.add(line)
                    // size.x ends up as the rightmost edge of any digit line.
                    size.x = max(size.x, (lineX + totalWidth).toFloat())
                    lineX = getIndentWidth().toInt()
                    position = lineStartOffset
                    availableWidth = contentWidth
                    segmentsWidth = 0
                } else {
                    segmentsWidth += segmentWidth.toInt()
                    position = breakPoint
                }
            }
            // Height covers the digit lines only; appendLine grows it further if the prefix or
            // label starts a new line.
            size.y = bottomInset + lineHeight * lines.size
        } else {
            lines.clear()
            val line = LineInfo()
            line.x = 0f
            line.width = textWidth
            line.ascent = leading + ascent
            line.descent = descent
            line.baseline = bottomInset + leading + ascent
            // A single line spans all digits; with no text, its endIndex is 0.
            line.endIndex = if (layoutText != null) layoutText!!.digits.length else 0
            lines.add(line)
            size.x = textWidth
            size.y = bottomInset + lineHeight
        }

        // The prefix is laid out either while entering or while label visibility reserves room for
        // it. The label then follows it, separated by labelSpacing.
        if (hasText() || labelVisible) {
            prefixLine = LineInfo()
            appendLine(prefixLine!!, 0f, prefixWidth)
        } else {
            prefixLine = null
        }

        if (label != null) {
            labelLine = LineInfo()
            appendLine(labelLine!!, labelSpacing, labelWidth)
        } else {
            labelLine = null
        }
    }

    /**
     * A missing start marker defaults to offset 0 and a missing end marker to the container's end.
     * Both ends are mapped to raw indices to find their lines, and one rectangle is drawn per
     * line: the first starts at the start slot, the last ends at the end slot, and lines between
     * span the full block width.
     */
    override fun drawSelection(canvas: Canvas) {
        if (container != null) {
            val startMark = container!!.findMarker(SelectionMark.START)
            val endMark = container!!.findMarker(SelectionMark.END)
            if (startMark != null || endMark != null) {
                val start = if (startMark != null) startMark.getOffset() else 0
                val end = if (endMark != null) endMark.getOffset() else container!!.endOffset
                val rawStart = toRawIndex(start)
                val rawEnd = toRawIndex(end)
                val firstLine = locateLineAndOffset(rawStart).first
                val lastLine = locateLineAndOffset(rawEnd).first
                val startPoint = getSlotOffset(start)!!
                val endPoint = getSlotOffset(end)!!
                for (lineIndex in firstLine..lastLine) {
                    val line = lines[lineIndex]
                    val left = if (lineIndex == firstLine) startPoint.x else 0f
                    val right = if (lineIndex == lastLine) endPoint.x else size.x
                    drawHighlight(canvas, RectF(left, line.top, right, line.bottom))
                }
            }
        }
    }

    /**
     * Continuation lines, and appended lines that wrap, start at this x.
     */
    fun getIndentWidth(): Float = spaceWidth * 3f

    fun getLabelSpacing(): Float {
        if (label != null) return spaceWidth * 1.0f
        return 0f
    }

    /**
     * Returns one past the nearest break character at or after start. With no separator set, text
     * before the decimal character breaks after every character; the same applies after it when no
     * group character is set. Example with ',' as separator, '.' as decimal character and no
     * space: for "12,345.67", start 0 gives 3 ("12,"), start 3 finds no separator before the
     * decimal point and gives 7 ("345."), and start 7 finds nothing and gives the length 9.
     */
    fun findBreakPoint(text: String, separator: Char, groupChar: Char, start: Int, decimalIndex: Int): Int {
        if (separator == '\u0000' && (start < decimalIndex || decimalIndex == -1)) return start + 1
        if (groupChar == '\u0000' && start >= decimalIndex) return start + 1

        val separatorIndex = text.indexOf(separator, start)
        val groupIndex = text.indexOf(groupChar, start)
        val spaceIndex = text.indexOf(' ', start)

        var breakPoint = -1
        if (separatorIndex == -1 && start < decimalIndex && decimalIndex != -1) {
            breakPoint = decimalIndex + 1
        }
        if (separatorIndex != -1) {
            breakPoint = separatorIndex + 1
        }
        if (groupIndex != -1 && (groupIndex < breakPoint || breakPoint == -1)) {
            breakPoint = groupIndex + 1
        }
        if (spaceIndex != -1 && (spaceIndex < breakPoint || breakPoint == -1)) {
            breakPoint = spaceIndex + 1
        }
        if (breakPoint == -1) {
            breakPoint = text.length
        }
        return breakPoint
    }

    /**
     * Starts a new indented line below when there are no lines yet, or when wrapping is allowed
     * and the element would overflow the last line. Otherwise it extends the last line by
     * extraWidth + width and shares that line's baseline. endIndex -1 keeps drawContent from
     * drawing the record as digits.
     */
    fun appendLine(line: LineInfo, extraWidth: Float, width: Float) {
        line.endIndex = -1
        line.width = width
        line.ascent = -paint!!.ascent()
        line.descent = paint!!.descent()

        val previousLine = if (lines.isNotEmpty()) lines.last() else null
        val previousRight = if (previousLine != null) previousLine.x + previousLine.width else 0f
        val wrapNeeded = canWrap() && previousLine != null &&
                previousRight + extraWidth + width > context.width

        if (lines.isEmpty() || wrapNeeded) {
            line.x = getIndentWidth()
            // The new line sits below the current bottom: leading, then ascent to the baseline,
            // then descent becomes the new height.
            size.y += leading
            line.baseline = size.y + line.ascent
            size.y = line.baseline + line.descent
            lines.add(line)
        } else {
            val lastLine = lines.last()
            line.x = lastLine.x + lastLine.width + extraWidth
            lastLine.width += extraWidth + width
            line.baseline = lastLine.baseline
        }

        size.x = max(size.x, line.x + line.width)
    }

    /**
     * Never wraps when the width is NaN. Otherwise it wraps only at top level, directly under a
     * LabeledTextNode, or under a WrapperElement whose parent is a LabeledTextNode.
     */
    fun canWrap(): Boolean {
        if (context.width.isNaN()) return false
        val parentElement = parent ?: return true
        if (parentElement is LabeledTextNode) return true
        if (parentElement is WrapperElement) {
            return parentElement.parent is LabeledTextNode
        }
        return false
    }

    /**
     * Width of all formatted digits in the main paint, or 0 without text.
     */
    fun measureFullText(): Float {
        val text = layoutText ?: return 0f
        val full = text.digits.toString()
        val display = if (isMinusSign(full)) "$full" else full
        return paint!!.measureText(display)
    }

    /**
     * Takes a raw index, as locateLineAndOffset does, and returns the height of the line that
     * contains it.
     */
    override fun getHeightAt(offset: Int): Float {
        val (lineIndex, _) = locateLineAndOffset(offset)
        val line = lines[lineIndex]
        return line.bottom - line.top
    }

    override fun getLineCount(): Int = lines.size

    /**
     * Falls back to a box covering the whole block, using its baseline, when there are no lines.
     */
    override fun buildDefaultLabel(): LineInfo {
        if (lines.isNotEmpty()) return lines.last()
        return LineInfo().apply {
            width = size.x
            ascent = this@TextBlock.baseline
            baseline = this@TextBlock.baseline
            descent = size.y - this@TextBlock.baseline
        }
    }

    /**
     * Returns the top-left point of a cursor slot. In simple layout, offset 0 maps to the origin
     * and any other offset maps to the right edge at the top of the last line. Fraction offsets
     * measure after the prefix separator with subPaint. Digit offsets measure from their line's
     * start in the main paint.
     */
    override fun getSlotOffset(cursor: Int): PointF? {
        if (lines.size == 0) return null
        if (paint == null) initPaint()

        if (isSimpleLayout()) {
            val x = if (cursor == 0) 0f else size.x
            val y = if (cursor == 0) 0f else buildDefaultLabel().top
            return PointF(x, y)
        }

        if (cursor >= 1000) {
            if (prefixLine == null) return null
            val text = layoutText!!.fraction.toString()
            // For example, cursor 1002 maps to fraction position 2, so the first two fraction
            // characters are measured. If toRawIndex returns -1, the result is negative and gives
            // null.
            val endIndex = toRawIndex(cursor) - 1000
            if (endIndex < 0) return null
            val segment = text.substring(0, endIndex)
            val x = prefixLine!!.x + measurePrefixWidth() + subPaint!!.measureText(segment)
            val y = buildDefaultLabel().top
            return PointF(x, y)
        }

        val rawIndex = toRawIndex(cursor)
        if (rawIndex == -1) return null
        val (lineIndex, _) = locateLineAndOffset(rawIndex)
        val lineStart = getLineStartOffset(lineIndex)
        val line = lines[lineIndex]
        val text = layoutText!!.digits.substring(lineStart, rawIndex)
        val x = line.x + paint!!.measureText(text)
        return PointF(x, line.top)
    }

    /**
     * While the cursor is in the fraction part, the box uses subPaint's ascent and descent around
     * the prefix baseline and starts at the slot x. Android ascent is negative, so the top lies
     * above the baseline.
     */
    override fun getBounds(): RectF? {
        val entry = container as DecimalEntry
        val offset = getSlotOffset(entry.getCursorOffset()) ?: return null
        if (entry.isInSecondary()) {
            if (prefixLine == null) return null
            val cursorWidth = measureTextWidth(subPaint!!)
            val baselineY = getPrefixBaseline()
            val top = baselineY - -subPaint!!.ascent()
            val right = offset.x + cursorWidth
            val bottom = baselineY + subPaint!!.descent()
            return RectF(offset.x, top, right, bottom)
        }
        return super.getBounds()
    }

    /**
     * Each digit line is drawn over the range from the previous record's endIndex to its own.
     * textEnd counts the digit lines by subtracting the prefix and label records that were placed
     * at the indent as new lines. Example: with 3 records and the prefix wrapped alone onto the
     * third, textEnd is 2, so only line index 1 is drawn with allowMinus.
     */
    override fun drawContent(canvas: Canvas, color: String?) {
        if (paint == null) initPaint()
        val tint = chooseLabel(color, isActiveType(true), false, isSelected())
        val tintedPaint = tintPaint(paint!!, tint)

        if (layoutText != null) {
            val lineCount = lines.size
            val textLineCount = if (prefixLine != null && lineCount > 1) {
                if (prefixLine!!.x <= getIndentWidth()) lineCount - 1 else lineCount
            } else lineCount

            val textEnd = if (labelLine != null && textLineCount > 1) {
                if (labelLine!!.x <= getIndentWidth()) textLineCount - 1 else textLineCount
            } else textLineCount

            var start = 0
            for (i in 0 until lineCount) {
                val line = lines[i]
                val end = line.endIndex
                if (line.endIndex != -1) {
                    drawLineSegment(canvas, line, start, end, i == textEnd - 1, tintedPaint)
                }
                // Skipped records still reset start; they come after the digit lines in onLayout.
                start = end
            }

            if (hasText()) drawPrefix(canvas, tint)
        }

        if (label != null) drawLabel(canvas, tint)
    }

    /**
     * Draws the digits in [start, end) on the line's baseline. If the source decimal position,
     * mapped to a raw index, lies before end, a stroke is drawn from there to the segment's end.
     * Otherwise, on the last digit line, a segment that is only a minus sign gets an extra draw
     * with a copied paint.
     */
    fun drawLineSegment(canvas: Canvas, line: LineInfo, start: Int, end: Int, allowMinus: Boolean, paint: Paint) {
        val full = layoutText!!.digits
        var segment = full.substring(start, end)
        if (!allowMinus) segment += ""

        val x = line.x
        canvas.drawText(segment, x, line.baseline, paint)

        var decimal = sourceText!!.decimalPos
        if (decimal != -1) decimal = toRawIndex(decimal)

        if (decimal != -1 && decimal < end) {
            paint.strokeWidth = getFontSize() * 0.9f
            // Lines that begin after the decimal position clamp to 0. Example: decimal at raw 5
            // and a line starting at 8 give a stroke across the whole segment.
            val decimalOffset = max(decimal - start, 0)
            val leftText = segment.substring(0, decimalOffset)
            val x1 = x + paint.measureText(leftText)
            val x2 = x + paint.measureText(segment)
            canvas.drawLine(x1, line.top + leading, x2, line.top + leading, paint)
        } else if (allowMinus && isMinusSign(segment)) {
            val minusPaint = Paint(paint)
            val theme = UiHelper.getThemeByName(context.themeName)!!
            theme.getIntegerValue("")?.let { minusPaint.color = it }
            val minusPos = x + paint.measureText(segment)
            canvas.drawText("", minusPos, line.baseline, minusPaint)
        }
    }

    /**
     * The separator is drawn in markPaint on the prefix line's baseline, and the fraction in
     * subPaint after measurePrefixWidth on getPrefixBaseline. The 0.2-space shift matches half of
     * the padding that measurePrefixWidth adds.
     */
    fun drawPrefix(canvas: Canvas, tint: String) {
        if (sourceText == null || prefixLine == null) return
        val samplePaint = tintPaint(markPaint!!, tint)
        val mainPaint = tintPaint(subPaint!!, tint)
        val mainText = layoutText!!.fraction.toString()
        val mainLength = mainText.length

        var sampleX = prefixLine!!.x
        if (!hasPrefixMarker() && AppSettings.calcSettings.isShowAxes) {
            sampleX += 0.2f * markPaint!!.measureText(" ")
        }

        val sample = prefixSeparator()
        canvas.drawText(sample, sampleX, prefixLine!!.baseline, samplePaint)
        if (mainLength > 0) {
            canvas.drawText(mainText, sampleX + measurePrefixWidth(), getPrefixBaseline(), mainPaint)
        }
    }

    /**
     * Uses the same FormatSpec arguments as measureLabel apart from the tint, so the drawn width
     * matches the measured one. The spec's baseline offset is aligned to labelLine's baseline.
     */
    fun drawLabel(canvas: Canvas, tint: String) {
        if (label == null || labelLine == null) return
        val fontSpec = getFontSpec()
        val textSize = paint!!.textSize.toInt()
        val labelFormat = FormatSpec(context.renderContext, label, fontSpec!!.text, fontSpec.text,
            fontSpec.text, textSize, tint, null, 0)
        labelFormat.layout()
        labelFormat.draw(canvas, labelLine!!.x, labelLine!!.baseline - labelFormat.baselineOffset!!)
    }

    fun setLabelVisible(value: Boolean) {
        labelVisible = value
    }

    fun isLabelVisible(): Boolean = labelVisible

    fun measureLabel(): Float {
        if (label == null) return 0f
        val fontSpec = getFontSpec()
        val textSize = paint!!.textSize.toInt()
        val labelFormat = FormatSpec(context.renderContext, label, fontSpec!!.text, fontSpec.text,
            fontSpec.text, textSize, null, null, 0)
        labelFormat.layout()
        return labelFormat.getWidth()
    }

    /**
     * Both auxiliary paints derive from the main paint. markPaint is scaled by 0.7777778 unless
     * there is a prefix marker; subPaint is scaled only when there is neither a marker nor axes
     * shown.
     */
    override fun initPaint() {
        super.initPaint()
        markPaint = Paint(paint)
        if (!hasPrefixMarker()) markPaint!!.textSize *= 0.7777778f
        subPaint = Paint(paint)
        if (!hasPrefixMarker() && !AppSettings.calcSettings.isShowAxes) {
            subPaint!!.textSize *= 0.7777778f
        }
        spaceWidth = paint!!.measureText(" ")
    }

    /**
     * Measures a run of '0' as long as the decimal digit limit, grouped by the current formatter,
     * plus the prefix separator. It does not depend on the actual fraction text.
     */
    fun measureSampleWidth(): Float {
        if (subPaint == null) initPaint()
        val base = FormulaBase.isAllowed()
        val digits = Messages.repeatChar('0', AppSettings.calcSettings.getDigitLimit(NumberBase.DECIMAL, base))
        val buffer = StringBuilder(digits)
        NumberFormatter.getCurrent().groupDigits(buffer, null)
        val sample = "" + buffer
        return measurePrefixWidth() + subPaint!!.measureText(sample)
    }

    /**
     * A visible label takes precedence: room is reserved for the sample width rather than the
     * current fraction.
     */
    private fun measurePrefixBlockWidth(): Float {
        if (labelVisible) return measureSampleWidth()
        if (hasText()) {
            val text = layoutText!!.fraction.toString()
            return measurePrefixWidth() + subPaint!!.measureText(text)
        }
        return 0f
    }

    /**
     * Zero when not entering. Otherwise it is the separator width, plus 0.4 of a space when there
     * is no marker and axes are shown.
     */
    fun measurePrefixWidth(): Float {
        if (!hasText()) return 0f
        var width = markPaint!!.measureText(prefixSeparator())
        if (!hasPrefixMarker() && AppSettings.calcSettings.isShowAxes) {
            width += 2f * 0.2f * markPaint!!.measureText(" ")
        }
        return width
    }

    private fun prefixSeparator(): String {
        if (hasPrefixMarker()) return " "
        return if (AppSettings.calcSettings.isShowAxes) "" else ""
    }

    /**
     * With a marker or axes, the fraction shares the prefix baseline. Otherwise it is raised by
     * 0.35 of subPaint's text height; for example, ascent -14 and descent 4 give 18, so it is
     * raised 6.3 px.
     */
    fun getPrefixBaseline(): Float {
        if (hasPrefixMarker() || AppSettings.calcSettings.isShowAxes) {
            return prefixLine!!.baseline
        }
        val textHeight = -subPaint!!.ascent() + subPaint!!.descent()
        return prefixLine!!.baseline - 0.35f * textHeight
    }

    /**
     * A line starts at the previous record's endIndex, and the first line starts at 0. An index
     * past the last line fails the assertion and returns -1.
     */
    fun getLineStartOffset(lineIndex: Int): Int {
        var index = 0
        var start = 0
        for (line in lines) {
            if (index == lineIndex) return start
            index++
            start = line.endIndex
        }
        Assert.fail("$index$lineIndex")
        return -1
    }

    /**
     * Finds the first line whose endIndex is at least the offset, so an offset equal to a line's
     * end stays on that line. With ends [8, 10], offset 8 gives (0, 8) and offset 9 gives (1, 1).
     * Fraction offsets go to the last line unchanged.
     */
    fun locateLineAndOffset(offset: Int): Pair<Int, Int> {
        if (offset >= 1000) return Pair(lines.size - 1, offset)
        var lineIndex = 0
        var start = 0
        for (line in lines) {
            if (offset <= line.endIndex) {
                return Pair(lineIndex, offset - start)
            }
            lineIndex++
            start = line.endIndex
        }
        Assert.fail("$offset${sourceText!!.digits.length}")
        return Pair(-1, -1)
    }

    /**
     * Converts a visible index, which skips special characters, to a buffer index. Each special
     * character passed on the way extends the target by one. Example: "1,234" with ',' special and
     * index 3 passes the ',' and returns 4, just before '4'. Indices past the end give -1.
     */
    fun toRawIndex(index: Int): Int {
        var offset = index
        // Offsets from 1000 upward address the fraction part.
        val isFraction = offset >= 1000
        val text = if (isFraction) layoutText!!.fraction.toString() else layoutText!!.digits.toString()
        if (isFraction) offset -= 1000

        val specialChars = getSpecialChars()
        var charIndex = 0
        while (charIndex < offset) {
            if (charIndex >= text.length) return -1
            val ch = text[charIndex]
            if (specialChars != null && specialChars.contains(ch)) offset++
            charIndex++
        }

        if (offset > text.length) return -1
        return if (isFraction) offset + 1000 else offset
    }

    fun isMinusSign(value: String): Boolean {
        return value.length == 1 && value[0] == '\u2212'
    }

    /**
     * Inverse of toRawIndex: the index minus the special characters before it. "1,234" at 4 gives
     * 3.
     */
    fun visibleLength(text: String, index: Int): Int {
        val specialChars = getSpecialChars()
        var removed = 0
        for (i in 0 until index) {
            val ch = text[i]
            if (specialChars != null && specialChars.contains(ch)) {
                removed += 1
            }
        }
        return index - removed
    }

    /**
     * SPACED notation treats only spaces as special. Otherwise the separator and group character
     * count when set, with a duplicate listed once. With no text, the result is null, and
     * conversions leave indices unchanged.
     */
    fun getSpecialChars(): Array<Char>? {
        val text = layoutText ?: return null
        if (text.notation == NumberBase.SPACED) return arrayOf(' ')

        val result = mutableListOf<Char>()
        val settings = AppSettings.calcSettings
        if (settings.separator != '\u0000') result.add(settings.separator)
        if (settings.groupChar != '\u0000' && settings.groupChar != settings.separator) {
            result.add(settings.groupChar)
        }
        return result.toTypedArray()
    }

    /**
     * With a container, its entering state decides; otherwise there is text when the source
     * number's fraction is non-empty.
     */
    private fun hasText(): Boolean {
        if (container != null) return (container as DecimalEntry).isEntering()
        val text = sourceText
        if (text != null && text.fraction!!.length > 0) return true
        return false
    }

    /**
     * With a container, its special-value state decides; otherwise the source fraction must pass
     * Messages.isValidName.
     */
    private fun hasPrefixMarker(): Boolean {
        if (container != null) return (container as DecimalEntry).isSpecialValue()
        val text = sourceText
        if (text != null && Messages.isValidName(text.fraction.toString())) return true
        return false
    }

    /**
     * Returns a cursor for a point. It rejects x outside the block plus a corner-radius margin
     * unless skipX is set. In simple layout it splits at half width. Otherwise it finds the line
     * under y, scans digit boundaries, then scans fraction positions on the last line, falling
     * back to the last position.
     */
    override fun hitTest(point: PointF, skipX: Boolean, skipY: Boolean): CursorPointer? {
        val margin = UiHelper.dpToPx(UiDefaults.getCornerRadius())
        if (!skipX) {
            val x = point.x
            if (x < -margin || x > size.x + margin) return null
        }

        if (isSimpleLayout()) {
            return if (point.x < size.x / 2) {
                container!!.findFirstPosition()
            } else {
                container!!.findLastPosition()
            }
        }

        val entry = container as DecimalEntry
        var firstSeparator = entry.firstSeparatorIndex()
        var secondSeparator = entry.secondSeparatorIndex()
        val thirdSeparator = entry.thirdSeparatorIndex()
        val buffer = layoutText!!.digits

        var lineEnd = -1
        var lineStart = -1
        var measureStart = 0
        var isLastLine = false

        if (canWrap()) {
            val lineCount = lines.size
            for (i in 0 until lineCount) {
                val line = lines[i]
                // The first line accepts any y above its bottom and the last any y below its top,
                // so points outside the block still land on a line.
                if (i != 0 && !(point.y >= line.top) || i != lines.size - 1 && !(point.y < line.bottom)) {
                    measureStart = line.endIndex
                    continue
                }
                // An appended record, with endIndex -1, is scanned to the end of the buffer.
                lineEnd = if (line.endIndex != -1) line.endIndex else buffer.length
                lineStart = measureStart
                isLastLine = i == lines.size - 1
                break
            }
        } else {
            lineEnd = buffer.length
            isLastLine = true
            lineStart = 0
            measureStart = 0
        }

        var previousRight = 0f
        var threshold = Float.NEGATIVE_INFINITY
        val prefixStart: Float
        if (lineStart <= lineEnd) {
            var index = lineStart
            var lowerBound = Float.NEGATIVE_INFINITY
            var fractionStart = 0f
            while (true) {
                if (index == buffer.length) {
                    if (hasText()) {
                        // At the buffer end, the boundary with the fraction is the midpoint
                        // between the last digit's right edge and where the fraction starts.
                        fractionStart = measureText(buffer.substring(lineStart, lineEnd)) + measurePrefixWidth()
                        threshold = (previousRight + fractionStart) / 2
                        previousRight = fractionStart
                    } else {
                        previousRight = size.x
                        threshold = previousRight
                    }
                } else {
                    // Each threshold is the midpoint of two successive right edges. With edges 10
                    // and 20 from a start of 0, x below 5 hits index 0 and x in [5, 15) hits index
                    // 1.
                    val right = measureText(buffer.substring(measureStart, index + 1))
                    threshold = (previousRight + right) / 2
                    previousRight = right
                }

                if (point.x >= lowerBound && point.x < threshold) {
                    val text = buffer.toString()
                    val baseVisible = visibleLength(text, index)
                    if (firstSeparator == -1 || baseVisible <= firstSeparator || baseVisible >= firstSeparator + 1) {
                        firstSeparator = baseVisible
                    }
                    if (secondSeparator == -1 || firstSeparator <= secondSeparator || firstSeparator >= secondSeparator + 1) {
                        secondSeparator = firstSeparator
                    }
                    val position = if (thirdSeparator == -1 || secondSeparator <= thirdSeparator || secondSeparator >= thirdSeparator + 1) {
                        secondSeparator
                    } else {
                        thirdSeparator
                    }
                    return CursorPointer(container!!, position)
                }
                if (index == lineEnd) break
                index++
                lowerBound = threshold
            }
            prefixStart = fractionStart
        } else {
            prefixStart = 0f
        }

        // Fraction hits are encoded as visible index + 1000. With a prefix marker, index 0 snaps
        // to the end of the digits and any other index to the end of the fraction.
        if (hasText() && isLastLine) {
            val fraction = layoutText!!.fraction!!
            val length = fraction.length
            if (length >= 0) {
                var index = 0
                while (true) {
                    val upperBound: Float
                    if (index == fraction.length) {
                        upperBound = size.x
                        previousRight = upperBound
                    } else {
                        val right = measureText(fraction.substring(0, index + 1)) + prefixStart
                        upperBound = (previousRight + right) / 2
                        previousRight = right
                    }

                    if (point.x >= threshold && point.x < upperBound) {
                        val text = fraction.toString()
                        val baseVisible = visibleLength(text, index)
                        if (hasPrefixMarker()) {
                            if (baseVisible == 0) {
                                return CursorPointer(container!!, entry.number!!.digits.length)
                            }
                            return CursorPointer(container!!, entry.number!!.fraction!!.length + 1000)
                        }
                        return CursorPointer(container!!, baseVisible + 1000)
                    }
                    if (index == length) break
                    index++
                    threshold = upperBound
                }
            }
        }

        // Points right of the block plus margin miss; anything else that matched nothing goes to
        // the last position.
        if (!skipX && !(point.x <= size.x + margin)) return null
        return container!!.findLastPosition()
    }

    companion object
}
