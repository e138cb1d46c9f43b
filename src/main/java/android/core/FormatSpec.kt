/*
 * Lays out a marked-up string into lines and paints it onto an Android Canvas: plain text runs,
 * style tags, inline formulas, key boxes, images and vector-drawn symbols. A caller builds an
 * instance, may set widthLimit, scaleFactor and separator, then calls layout(), which splits the
 * text into LineBox entries holding width, baseline, ascent, descent and end offset, and totals
 * maxLineWidth and totalHeight; draw() then replays the same token stream one stored line at a
 * time. Both passes share mutable cursor state (lineY, ascent, descent, lineWidth, cursorX, the
 * paint and the font fields), so measureToken and renderToken must advance by the same widths for
 * each tag. Nested content such as key labels and sub-blocks re-enters the layout or render loop
 * after saving that state and restores it afterwards. Parsed formulas are cached in a companion
 * map shared by all instances and rebuilt when the theme name changes.
 */
package android.core

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable

/**
 * Lays out and draws marked-up text: plain runs, style tags, inline
 * formulas, key boxes, images and a set of hand-drawn symbols.
 */
class FormatSpec {
    /**
     * Used for every theme colour lookup and handed to each FormulaFactory.
     */
    private var context: RenderContext? = null
    var text: String? = null
    /**
     * Unscaled size that style tags multiply by their sizeScale; drawKeyBox swaps it for a smaller
     * value while a label is drawn and puts it back afterwards.
     */
    var baseTextSize = 0f
    private var baseFontStyle = 0
    private var colorKey: String? = null
    lateinit var paint: Paint
        private set
    private var canvas: Canvas? = null
    private var typeface: Typeface? = null
    private var sansFamily: String? = null
    private var condensedFamily: String? = null
    private var serifFamily: String? = null
    private var fontName: String? = null
    private var fontStyle = 0
    /**
     * Text size currently applied to paint; resetFonts sets it back to baseTextSize at the start
     * of each pass.
     */
    private var textSizeValue = 0f
    /**
     * Width of one space in the active font, recomputed on every font change; most symbol widths,
     * paddings and stroke widths are multiples of it, so they follow the active style.
     */
    private var spaceWidth = 0f
    /**
     * Baseline of the current line: layout accumulates it line by line, while draw sets it from
     * each stored LineBox baseline plus the top paddings.
     */
    private var lineY = 0f
    /**
     * Kept as a positive distance above the baseline (the negated Paint ascent), together with
     * descent below it; both grow as taller items join the line.
     */
    private var ascent = 0f
    private var descent = 0f
    /**
     * Filled in only for the first plain text token measured while a background paint exists;
     * layout clears them and drawKeyBox restores them after its nested render.
     */
    var ascentValue: Float? = null
        private set
    var descentValue: Float? = null
        private set
    var baselineOffset: Float? = null
        private set
    /**
     * Width used so far on the current line; during draw it holds the stored line width, which
     * centring and the root symbol read.
     */
    private var lineWidth = 0f
    /**
     * Horizontal pen position, only meaningful during draw; each render helper advances it by the
     * width its measure counterpart added to lineWidth.
     */
    private var cursorX = 0f
    /**
     * Baseline the text is actually drawn on; equal to lineY unless a style with a baseline shift
     * moved it.
     */
    private var baselineY = 0f
    private var originX = 0f
    private var baseColor = 0
    private var highlightColor: Int? = null
    var totalHeight = 0f
        private set
    /**
     * A value of -1 means no limit: fits() accepts everything and measureToken never wraps text.
     */
    var widthLimit = 0
    var maxLineWidth = 0f
        private set
    /**
     * Set by the center tag while drawing and left on for the following lines of that draw, each
     * of which is then offset by half of the leftover width.
     */
    private var centerLine = false
    /**
     * False during layout and true during draw; applyTag records box bounds and adds padding only
     * while it is false, so repeated draws don't accumulate padding.
     */
    private var drawing = false
    /**
     * When it stays the NUL character, formulas are parsed with the parser's default constructor;
     * any other value is passed to FormulaParser.
     */
    var separator: Char = '\u0000'
    /**
     * Set by the box start and end style tags during layout: left and top are taken at the start
     * tag, right and bottom at the end tag.
     */
    var boxRect: RectF? = null
        private set
    /**
     * Raised when a line closes while a box is open, so the end tag widens the box instead of
     * using the current line width.
     */
    private var wrapPending = false
    private var paddingTop: Float? = null
    private var paddingBottom: Float? = null
    private var padding: RectF? = null
    var bgPaint: Paint? = null
        private set
    /**
     * Marker drawn before the first line; markerWidth indents every line by its measured width
     * times 1.7 and is subtracted from the space available for wrapping.
     */
    private var markerChar: Char? = null
    private var markerWidth = 0f
    /**
     * One LineBox per laid-out line, in text order; draw slices the text between consecutive end
     * offsets.
     */
    private lateinit var lines: MutableList<LineBox>
    /**
     * Screen density read once from AppHost on the first image measurement; -1 marks that it has
     * not been read yet.
     */
    private var cachedDensity = 0f
    /**
     * Must be set before any paren tag is measured or drawn, since both steps divide baseTextSize
     * by it with a non-null assertion.
     */
    var scaleFactor: Float? = null
    /**
     * Cursor position recorded by the over tag; the next token rendered draws a rule from here to
     * the cursor and clears it.
     */
    private var underlineStart: Float? = null
    /**
     * Tint applied to icon drawables, rebuilt whenever the text colour changes.
     */
    private var iconFilter: ColorFilter? = null
    private var uppercase = false
    /**
     * When on, plain text is placed by its ink bounds instead of its baseline; the RESET style
     * switches it off.
     */
    private var centerBox = false
    /**
     * Passed to renderUtils.drawBox for every key box.
     */
    var outlined = false

    constructor(
        context: RenderContext,
        text: String,
        baseTextSize: Float,
        colorKey: String?,
        backgroundKey: String?,
        baseFontStyle: Int = 0
    ) {
        // Passes null font families so configure falls back to its default families.
        configure(context, text, null, null, null, baseTextSize, colorKey, backgroundKey, baseFontStyle)
    }

    constructor(
        context: RenderContext?,
        text: String?,
        sansFamily: String?,
        condensedFamily: String?,
        serifFamily: String?,
        baseTextSize: Float,
        colorKey: String?,
        backgroundKey: String?,
        baseFontStyle: Int
    ) {
        configure(
            context,
            text,
            sansFamily,
            condensedFamily,
            serifFamily,
            baseTextSize,
            colorKey,
            backgroundKey,
            baseFontStyle
        )
    }

    constructor(
        context: RenderContext?,
        text: String?,
        sansFamily: String?,
        condensedFamily: String?,
        serifFamily: String?,
        baseTextSize: Int,
        colorKey: String?,
        backgroundKey: String?,
        baseFontStyle: Int
    ) : this(context, text, sansFamily, condensedFamily, serifFamily, baseTextSize.toFloat(), colorKey, backgroundKey, baseFontStyle)

    private fun configure(
        context: RenderContext?,
        text: String?,
        sansFamily: String?,
        condensedFamily: String?,
        serifFamily: String?,
        baseTextSize: Float,
        colorKey: String?,
        backgroundKey: String?,
        baseFontStyle: Int
    ) {
        // Shared setup for all constructors; it also runs from scratch, so any earlier layout is
        // discarded.
        this.context = context
        this.text = text
        this.sansFamily = sansFamily ?: "sans-serif"
        this.condensedFamily = condensedFamily ?: "sans-serif-condensed"
        this.serifFamily = serifFamily ?: "Times New Roman"
        this.baseTextSize = baseTextSize
        this.baseFontStyle = baseFontStyle
        this.colorKey = colorKey
        // The paint must exist before setColorByName, because applyColor writes its colour and
        // builds the icon filter.
        paint = newPaint()
        setColorByName(colorKey)
        setBackgroundByName(backgroundKey)
        lines = ArrayList()
        maxLineWidth = 0f
        totalHeight = 0f
        resetWidthLimit()
        markerWidth = 0f
        centerLine = false
        separator = '\u0000'
        // Forces the density to be read again on the next image measurement.
        cachedDensity = -1f
        underlineStart = null
    }

    fun resetWidthLimit() {
        // Back to -1, meaning unlimited width.
        widthLimit = -1
    }

    /** Centres each glyph's ink, not its line box, vertically in the line (for short labels). */
    fun setClipped(value: Boolean) {
        centerBox = value
    }

    fun firstLineAscent(): Float {
        // Only valid after layout(), which always leaves at least one line in the list.
        return lines[0].ascent
    }

    fun firstLineDescent(): Float {
        return lines[0].descent
    }

    fun applyColor(color: Int) {
        // Remembered as the colour draw resets to and that the default-colour style returns to.
        baseColor = color
        setPaintColor(color)
    }

    /** Colours the text with the theme colour named [name] (black when null). */
    fun setColorKey(name: String?) {
        colorKey = name
        setColorByName(name)
    }

    private fun newPaint(): Paint {
        val p = Paint()
        p.isFilterBitmap = true
        // Sets the paint flags to a fixed value after enabling bitmap filtering; the flags
        // assignment replaces the whole flags word.
        p.flags = 1
        return p
    }

    private fun sharedPaintColored(): Paint? {
        // One Paint in the companion object serves every instance; it is recoloured from the theme
        // on each call, so a caller holding it sees the latest colour.
        if (sharedColorPaint == null) {
            sharedColorPaint = newPaint()
        }
        val theme = AppHost.theme(context)
        // Both the theme and the value under this fixed key are asserted non-null, so a missing
        // theme or key throws.
        sharedColorPaint!!.color = theme!!.getIntegerValue("83")!!
        return sharedColorPaint
    }

    private fun setColorByName(name: String?) {
        // Resolves a theme colour by name; null selects opaque black.
        if (name != null) {
            val theme = AppHost.theme(context)!!
            applyColor(theme.getIntegerValue(name)!!)
            return
        }
        applyColor(0xff000000.toInt())
    }

    private fun setBackgroundByName(name: String?) {
        // A null name or a theme without that value leaves bgPaint null, which turns off the
        // per-run background behind plain text.
        if (name != null) {
            val theme = AppHost.theme(context)!!
            setBackground(theme.getIntegerValue(name))
            return
        }
        setBackground(null)
    }

    private fun setBackground(color: Int?) {
        if (color == null) {
            bgPaint = null
            return
        }
        // The existing background paint is reused and only its colour changes.
        if (bgPaint == null) {
            bgPaint = newPaint()
        }
        bgPaint!!.color = color
    }

    private fun setPaintColor(color: Int) {
        paint.color = color
        // LightingColorFilter(0, color) multiplies each channel by zero and adds the colour, so an
        // icon is painted as a flat silhouette in the text colour.
        iconFilter = LightingColorFilter(0, color)
    }

    fun draw(canvas: Canvas, x: Float, y: Float) {
        // Requires a prior layout(): it walks the stored lines and re-runs the style tags of each
        // slice so fonts and colours evolve as they did while measuring.
        drawing = true
        this.canvas = canvas
        resetFonts()
        originX = x
        // Styles applied during the previous draw may have left another colour and font on the
        // paint, so both are reset before the first line.
        setPaintColor(baseColor)
        centerLine = false
        val highlight = highlightColor
        if (highlight != null) {
            val highlightPaint = newPaint()
            highlightPaint.color = highlight
            // The highlight spans the width limit when one is set, otherwise the widest line; it
            // runs from the top padding down to totalHeight minus the bottom padding.
            val width = if (widthLimit != -1) widthLimit.toFloat() else maxLineWidth
            val top = paddingTop ?: 0f
            val bottom = paddingBottom ?: 0f
            canvas.drawRect(originX, top + y, originX + width, totalHeight + y - bottom, highlightPaint)
        }
        var lineIndex = 0
        var start = 0
        while (lineIndex < lines.size) {
            val line = lines[lineIndex]
            lineWidth = line.width
            ascent = line.ascent
            descent = line.descent
            // Example: a stored baseline of 20, top padding of 4 and paddingTop of 6 drawn at y =
            // 100 put the baseline at 130.
            lineY = (padding?.top ?: 0f) + y + (paddingTop ?: 0f) + line.baseline
            // Every line starts after the left padding and the marker indent, which keeps text
            // clear of the marker on the first line and aligned under it on the rest.
            cursorX = (padding?.left ?: 0f) + originX + markerWidth
            if (centerLine) {
                // Example: with widthLimit 200 and a 120-wide line the cursor moves right by 40.
                cursorX += (widthLimit - lineWidth) / 2
            }
            baselineY = lineY
            // The marker belongs to the first line only; later lines just keep its indent.
            if (lineIndex == 0 && markerChar != null) {
                drawMarker()
            }
            // Each line draws the text between the previous line's end offset and its own, so the
            // slices follow the breaks chosen by layout.
            val segment = text!!.substring(start, line.end)
            renderLine(segment, lineIndex, cursorX)
            lineIndex++
            start = line.end
        }
        // Cleared so that canvas-dependent helpers can't run outside draw.
        this.canvas = null
    }

    private fun drawMarker() {
        canvas!!.drawText(markerChar.toString(), originX + (padding?.left ?: 0f), baselineY, paint)
    }

    private fun resetFonts() {
        // Every pass starts from the sans family, base style and base size; tags met in the text
        // change them from there.
        fontName = sansFamily
        fontStyle = baseFontStyle
        textSizeValue = baseTextSize
        refreshTypeface()
    }

    private fun refreshTypeface() {
        // The name "Math" selects the application's math typeface; any other name goes through the
        // Typeface branches below.
        if (fontName == "Math") {
            typeface = AppHost.getMathTypeface()
        } else {
            val name = fontName!!
            typeface = if (name.endsWith("")) {
                val appContext = AppHost.currentActivity!!
                Typeface.createFromAsset(appContext.assets, name)
            } else {
                Typeface.create(name, fontStyle)
            }
        }
        paint.typeface = typeface
        paint.textSize = textSizeValue
        // Recomputed after every font change so that all space-based sizes match the new font.
        spaceWidth = paint.measureText(" ")
    }

    /**
     * Runs the measuring pass: it rebuilds the lines list and the totals, and clears the box
     * bounds, paddings and first-token metrics that applyTag and measureToken fill again.
     */
    fun layout() {
        drawing = false
        resetFonts()
        lines.clear()
        maxLineWidth = 0f
        totalHeight = 0f
        // The first baseline sits one ascent below the top. Example: ascent 20 gives lineY 20.
        ascent = -paint.ascent()
        descent = paint.descent()
        lineY = ascent
        lineWidth = 0f
        baselineOffset = null
        ascentValue = null
        descentValue = null
        boxRect = null
        wrapPending = false
        paddingBottom = null
        paddingTop = null
        padding = null
        layoutText(text)
        // Closes the last open line; it is also added when nothing closed a line before, so draw
        // and firstLineAscent always find at least one entry.
        if (lineWidth > 0f || lines.size == 0) {
            val line = LineBox()
            line.ascent = ascent
            line.descent = descent
            line.baseline = lineY
            line.width = lineWidth
            // The last line ends at the text end, so draw's final slice covers the remainder.
            line.end = text!!.length
            lines.add(line)
            maxLineWidth = Math.max(maxLineWidth, lineWidth)
            totalHeight = lineY + descent
        }
        val pad = padding
        if (pad != null) {
            // Paddings collected by style tags enlarge the reported size only after all lines are
            // measured.
            maxLineWidth += pad.left + pad.right
            totalHeight += pad.top + pad.bottom
        }
        paddingTop?.let { totalHeight += it }
        paddingBottom?.let { totalHeight += it }
    }

    private fun layoutText(source: String?) {
        // Splits the source into tokens (a tag or a run of text up to the next '<'), lets applyTag
        // consume style tags, and measures the rest, closing a line whenever a token doesn't fit.
        var pos = 0
        while (pos < source!!.length) {
            val end = findEnd(source, pos, -1)
            if (end == -1) {
                // A '<' without its matching '>' stops layout through Checks.fail with the
                // unparsed remainder in the message.
                Checks.fail("Chyb\u00ed konec bloku v textu " + source.substring(pos))
            }
            var token = source.substring(pos, end)
            // Tokens that applyTag accepts only change fonts, colours, spacing or paddings;
            // everything else is measured.
            if (!isOpenTag(token, 0) || !applyTag(token)) {
                // Leading spaces of a run that starts a new line (other than the first) are
                // dropped; renderToken trims the same spaces so drawn widths match.
                if (lineWidth == 0f && lines.size > 0 && startsWithSpace(token)) {
                    token = trimLeadingSpaces(token)
                }
                val consumed = measureToken(token)
                // A consumed count of zero means the item moves whole to the next line, and the
                // same position is retried on the fresh line.
                if (consumed < token.length || "" == extractTag(token)) {
                    // The token did not fit or forces a break: close the current line.
                    pos += consumed
                    // Records the finished line with its metrics and the text offset where the
                    // next one starts.
                    val line = LineBox()
                    line.ascent = ascent
                    line.descent = descent
                    line.baseline = lineY
                    line.width = lineWidth
                    line.end = pos
                    lines.add(line)
                    val bottom = lineY + descent
                    maxLineWidth = Math.max(maxLineWidth, lineWidth)
                    totalHeight = lineY + descent
                    lineWidth = 0f
                    ascent = -paint.ascent()
                    descent = paint.descent()
                    // Example: ascent 20 and descent 5 with baseline 20 give a bottom of 25 and a
                    // next baseline of 45 once ascent resets to the font's 20.
                    lineY = bottom + ascent
                    // A line broken inside an open box means the box can't be bounded by one
                    // line's width.
                    if (boxRect != null) {
                        wrapPending = true
                    }
                    continue
                }
            }
            pos = end
        }
    }

    private fun skipWord(token: String, pos: Int): Int {
        // Returns the position after the next break unit: leading whitespace, then one word when
        // StringFormatter reports the language unsupported, else one character, then trailing
        // whitespace. Example: "ab cd" from 0 gives 3 in word mode and 1 in character mode.
        var p = pos
        val len = token.length
        while (p < len && token[p].isWhitespace()) {
            p++
        }
        if (StringFormatter.isLanguageUnsupported()) {
            while (p < len && !token[p].isWhitespace()) {
                p++
            }
        } else if (p < len) {
            p++
        }
        while (p < len && token[p].isWhitespace()) {
            p++
        }
        return p
    }

    /**
     * Measures one token for the current line and returns how many of its
     * characters fit; a tag returns 0 when it must move to the next line.
     */
    private fun measureToken(token: String): Int {
        val length = token.length
        // Symbols add a fixed width derived from spaceWidth or the font height; some of them are
        // checked with fits() first, others never push a wrap; text runs are measured and, if a
        // limit is set, may be split at break units.
        val tag = extractTag(token)
        var shown = token
        val allowWrap: Boolean
        when (tag) {
            "camera" -> {
                // Symbol widths are truncated to whole pixels before they are added.
                val size = cameraSize().x.toInt().toFloat()
                if (!fits(size)) return 0
                lineWidth += size
                return length
            }

            "center" -> return length
            "matrix" -> {
                // Added without a fits() check, so this symbol can overflow the limit but never
                // forces a break.
                val size = matrixSize().x.toInt().toFloat()
                lineWidth += size
                return length
            }

            "rectFull", "rectLower", "rectUpper" -> {
                val size = rectSize().x.toInt().toFloat()
                lineWidth += size
                return length
            }

            "al", "ar" -> {
                val size = arrowSize().x.toInt().toFloat()
                if (!fits(size)) return 0
                lineWidth += size
                return length
            }

            "br" -> return length
            "bs" -> {
                val size = backspaceSize().x.toInt().toFloat()
                if (!fits(size)) return 0
                lineWidth += size
                return length
            }

            "fs" -> {
                val size = slashSize().x.toInt().toFloat()
                if (!fits(size)) return 0
                lineWidth += size
                return length
            }

            "gt" -> {
                shown = ">"
                allowWrap = false
            }

            "lt" -> {
                shown = "<"
                allowWrap = false
            }

            "nl" -> {
                val size = newlineSize().x.toInt().toFloat()
                lineWidth += size
                return length
            }

            "sa", "sd" -> {
                val size = sortSize().x.toInt().toFloat()
                if (!fits(size)) return 0
                lineWidth += size
                return length
            }

            "td", "tu" -> {
                val size = triangleSize().x.toInt().toFloat()
                if (!fits(size)) return 0
                lineWidth += size
                return length
            }

            "tl", "tr" -> {
                val size = sideTriangleSize().x.toInt().toFloat()
                if (!fits(size)) return 0
                lineWidth += size
                return length
            }

            "alr" -> {
                val size = doubleArrowSize().x.toInt().toFloat()
                if (!fits(size)) return 0
                lineWidth += size
                return length
            }

            "bal", "bar" -> {
                val size = blockArrowSize().x.toInt().toFloat()
                if (!fits(size)) return 0
                lineWidth += size
                return length
            }

            "ind" -> {
                // The argument is measured as a nested block under the sub1 style with no width
                // limit.
                val size = measureBlockSize(wrapSub(extractAfterColon(token)))
                if (!fits(size.x)) return 0
                lineWidth += size.x
                return token.length
            }

            "key", "keyw" -> {
                // Width comes from the flag the argument names, in spaceWidth units.
                val size = measureVariant(extractAfterColon(token), tag == "")
                if (!fits(size.x)) return 0
                lineWidth += size.x
                return length
            }

            "lab", "rab" -> {
                val size = angleBracketSize().x.toInt().toFloat()
                lineWidth += size
                return length
            }

            "lrb", "rrb" -> {
                val size = parenSize().x.toInt().toFloat()
                lineWidth += size
                return length
            }

            "lsb", "rsb" -> {
                val size = squareBracketSize().x.toInt().toFloat()
                lineWidth += size
                return length
            }

            "tab" -> {
                // Sets rather than adds: the line width becomes the given count of spaces from the
                // line start. Example: an argument of 4 with spaceWidth 5 makes lineWidth 20.
                lineWidth = extractAfterColon(token).toInt() * spaceWidth
                return length
            }

            "disp", "dispv" -> {
                // Builds or fetches the formula and lays it out so its size and baseline are
                // known.
                val node = formulaFor(extractAfterColon(token), tag == "disp")
                node.onLayout()
                val vPad = 1.0f * spaceWidth
                val bottomPad = spaceWidth * 0.3f
                // The formula gets two spaces of padding on each side. Example: a 60-wide formula
                // with spaceWidth 5 takes 80.
                val size = node.size.x + 2 * (2.0f * spaceWidth)
                if (!fits(size)) return 0
                lineWidth += size
                // The box reaches one space above the formula's top and 0.3 of a space below its
                // bottom; growLine raises the line to fit.
                growLine(node.baseline + vPad, node.size.y - node.baseline + bottomPad)
                return length
            }

            "excl" -> {
                val size = warningSize().x.toInt().toFloat()
                lineWidth += size
                return length
            }

            "expr" -> {
                // Inline formulas take their own width with no padding and stretch the line to
                // their ascent and descent.
                val node = formulaFromSpec(extractAfterColon(token))
                node.onLayout()
                if (!fits(node.size.x)) return 0
                lineWidth += node.size.x
                growLine(node.baseline, node.size.y - node.baseline)
                return length
            }

            "icon" -> {
                // Icons are as wide as 1.4 times the current line height.
                lineWidth += (ascent + descent) * 1.4f
                return length
            }

            "info" -> {
                val size = infoSize().x.toInt().toFloat()
                lineWidth += size
                return length
            }

            "over" -> return length
            "root" -> {
                // Takes two spaces of width.
                val size = rootSize()
                if (!fits(size.x)) return 0
                lineWidth += size.x
                growLine(size.y, 0f)
                return length
            }

            "tabt" -> {
                // Like tab, sets the line width absolutely, here to the measured width of the
                // argument text.
                lineWidth = paint.measureText(extractAfterColon(token))
                return length
            }

            "enter" -> {
                val size = enterSize().x.toInt().toFloat()
                lineWidth += size
                return length
            }

            "image" -> {
                // Images use their density-scaled size, shrunk to widthLimit when wider.
                val size = measureBitmapSize(loadDrawable(extractAfterColon(token)))
                lineWidth += size.x
                // The image replaces the line's ascent with its own height and drops the descent,
                // shifting the baseline by the difference.
                lineY += size.y - ascent
                ascent = size.y
                descent = 0f
                return length
            }

            "polar" -> {
                val size = polarSize().x.toInt().toFloat()
                if (!fits(size)) return 0
                lineWidth += size
                return length
            }

            "rectFraction" -> {
                val size = rectFractionSize().x.toInt().toFloat()
                lineWidth += size
                return length
            }

            else -> allowWrap = true
        }
        // Uppercasing happens before measuring so the measured width matches the drawn glyphs.
        if (uppercase) {
            shown = shown.uppercase()
        }
        // Plain text raises the line to the current font's metrics, which may be larger after a
        // size style.
        growLine(-paint.ascent(), paint.descent())
        // Records where the first background-coloured run sits relative to the line baseline, with
        // its font metrics.
        if (ascentValue == null && bgPaint != null) {
            baselineOffset = baselineY - lineY
            ascentValue = -paint.ascent()
            descentValue = paint.descent()
        }
        val textWidth = paint.measureText(shown)
        // Only plain text may be split; the gt and lt replacements and every symbol stay whole.
        if (allowWrap && widthLimit != -1 && lineWidth + textWidth > availableWidth()) {
            // Take whole words until the line is full.
            var chunkWidth = 0f
            var prevEnd = 0
            var pos = 0
            // Adds chunks while they fit; the loop ends holding the first chunk that overflows,
            // and prevEnd is its start.
            while (lineWidth + chunkWidth <= availableWidth()) {
                lineWidth += chunkWidth
                val next = skipWord(shown, pos)
                chunkWidth = paint.measureText(shown.substring(pos, next))
                prevEnd = pos
                pos = next
            }
            // When not even the first chunk fits an empty line, one break unit is taken anyway so
            // layout keeps moving forward.
            if (prevEnd == 0 && lineWidth == 0f) {
                return skipWord(shown, 0)
            }
            return prevEnd
        }
        lineWidth += textWidth
        return length
    }

    /**
     * Returns a key box size: the flag's width in spaces by one em of height.
     */
    private fun measureVariant(spec: String, wide: Boolean): PointF {
        val size = PointF()
        var name = spec
        if (name.startsWith("")) {
            name = ""
        }
        if (name.startsWith("")) {
            name = ""
        }
        // A name that is not a PrefKey is read as a Flag name directly.
        val flag = try {
            PrefKey.valueOf(name).flag()
        } catch (e: IllegalArgumentException) {
            Flag.valueOf(name)
        }
        // Example: a width of 7 with spaceWidth 5 gives 35 pixels.
        size.x = flagSize(flag, wide) * spaceWidth
        size.y = (-paint.ascent() + paint.descent()) * 1.0f
        return size
    }

    private fun flagSize(flag: Flag?, wide: Boolean): Float {
        // Starts from 7 spaces; flags outside the NARROW category and not in the listed exceptions
        // get 12 for PARITY, 6 for VALIDATION, 10 otherwise.
        val category = flag!!.category
        var width = 7.0f
        if (category != ContentType2.NARROW && flag != Flag.LANGUAGE_INDEX && flag != Flag.IMEI_INDEX &&
            flag != Flag.AUTHOR_INDEX && flag != Flag.MODE && flag != Flag.MUTE_INDEX && flag != Flag.BLOCK_LIST &&
            flag != Flag.LOGS && flag != Flag.WIFI && flag != Flag.AUTHOR && flag != Flag.AUTHORIZATION &&
            flag != Flag.CR && flag != Flag.BODY && flag != Flag.IP_ADDRESS
        ) {
            width = if (flag == Flag.PARITY) {
                12.0f
            } else if (flag == Flag.VALIDATION) {
                6.0f
            } else {
                10.0f
            }
        }
        if (wide) {
            // Wide boxes are at least 10 spaces. Example: a 7-space flag becomes 10 when wide.
            return Math.max(width, 10.0f)
        }
        return width
    }

    private fun renderLine(source: String, lineIndex: Int, lineStartX: Float) {
        // Drawing counterpart of layoutText for one line's slice: tags go to applyTag first, then
        // renderToken draws what remains; it is re-entered for key labels and sub-blocks.
        val length = source.length
        var start = 0
        while (start < length) {
            var end = findEnd(source, start, length)
            if (end < 0 || start < 0 || end < start) {
                end = findEnd(source, start, length)
            }
            val token = source.substring(start, end)
            if (!isOpenTag(token, 0) || !applyTag(token)) {
                renderToken(token, lineIndex, lineStartX)
            }
            start = end
        }
    }

    private fun renderToken(token: String, lineIndex: Int, lineStartX: Float) {
        // Symbol tags draw their shape and advance cursorX; a null tag (plain text, or gt and lt
        // after replacement) falls through to text drawing below.
        var tag = extractTag(token)
        var shown = token
        when (tag) {
            "camera" -> drawCamera()
            "center" -> {
                // Shifts the rest of this line by half the unused width and keeps centring on for
                // following lines of this draw.
                cursorX += (widthLimit - lineWidth) / 2
                centerLine = true
            }

            "matrix" -> drawMatrix()
            "rectFull" -> drawRectFull()
            "" -> drawArrow(false)
            "" -> drawArrow(true)
            "" -> {}
            "" -> drawBackspace()
            "" -> drawSlash()
            "" -> {
                shown = ">"
                tag = null
            }

            "" -> {
                shown = "<"
                tag = null
            }

            "" -> drawNewline()
            "" -> drawSortLines(true)
            "" -> drawSortLines(false)
            "" -> drawTriangle(true)
            "" -> drawSideTriangle(false)
            "" -> drawSideTriangle(true)
            "" -> drawTriangle(false)
            "" -> drawDoubleArrow()
            "" -> drawBlockArrow(false)
            "bar" -> drawBlockArrow(true)
            "" -> {
                // Draws the argument under the sub1 style with the shared theme paint as
                // background, then puts the previous background back.
                val sub = wrapSub(extractAfterColon(token))
                val savedBg = bgPaint
                bgPaint = sharedPaintColored()
                renderLine(sub, 0, 0.0f)
                bgPaint = savedBg
            }

            "key" -> drawKeyBox(extractAfterColon(token), tag == "")
            "" -> drawAngleBracket(false)
            "" -> drawParen(false)
            "" -> drawSquareBracket(false)
            "" -> drawAngleBracket(true)
            "" -> drawParen(true)
            "" -> drawSquareBracket(true)
            "tab" -> {
                val tab = extractAfterColon(token).toInt()
                // Jumps to an absolute position measured from the origin, matching the absolute
                // width set while measuring.
                cursorX = originX + tab * spaceWidth
            }

            "disp", "dispv" -> {
                // Draws the formula on a filled theme-coloured rectangle whose padding matches the
                // one measureToken reserved.
                val node = formulaFor(extractAfterColon(token), tag == "disp")
                val hPad = 2.0f * spaceWidth
                val vPad = 1.0f * spaceWidth
                // The formula's baseline is aligned with the text baseline, with one space of
                // padding above it.
                val top = baselineY - node.baseline - vPad
                val width = node.size.x + 2 * hPad
                val height = node.size.y + vPad + spaceWidth * 0.3f
                val left = cursorX
                canvas!!.drawRect(left, top, left + width, top + height, sharedPaintColored()!!)
                canvas!!.save()
                // Formula content draws relative to its own top-left corner, so the canvas is
                // moved there and restored after.
                canvas!!.translate(cursorX + hPad, top + vPad)
                node.drawContent(canvas!!, null)
                canvas!!.restore()
                cursorX += width
            }

            "excl" -> drawWarning()
            "expr" -> {
                // Aligns the formula's baseline with the text baseline and draws it in the text
                // colour key.
                val node = formulaFromSpec(extractAfterColon(token))
                canvas!!.save()
                canvas!!.translate(cursorX, baselineY - node.baseline)
                node.drawContent(canvas!!, colorKey)
                canvas!!.restore()
                cursorX += node.size.x
            }

            "icon" -> {
                val bitmap = renderUtils.loadBitmap(extractAfterColon(token))
                val drawable = BitmapDrawable(null, bitmap)
                val left = cursorX
                val two = 2f
                // Spans the line box plus an extra fraction of half the line height above and
                // below, 1.4 line heights wide to match the measured width.
                drawable.setBounds(
                    left.toInt(),
                    (baselineY - ascent - (ascent + descent) / two * 0.39999998f).toInt(),
                    (left + (ascent + descent) * 1.4f).toInt(),
                    (baselineY + descent + (ascent + descent) / two * 0.39999998f).toInt()
                )
                // Tints the bitmap with the current text colour.
                drawable.colorFilter = iconFilter
                drawable.draw(canvas!!)
                cursorX += (ascent + descent) * 1.4f
            }

            "info" -> drawInfo()
            "" -> drawKeyBox(extractAfterColon(token), tag == "")
            "over" -> markUnderline()
            "root" -> drawRoot()
            "tabt" -> {
                val width = paint.measureText(extractAfterColon(token))
                cursorX = originX + width
            }

            "enter" -> drawCheckMark()
            "image" -> {
                // Images are centred horizontally within widthLimit from the line start, and the
                // cursor jumps to their right edge.
                val drawable = loadDrawable(extractAfterColon(token))
                val size = measureBitmapSize(drawable)
                val two = 2f
                // Example: widthLimit 300, an image 200 wide and lineStartX 10 give bounds from 60
                // to 260.
                val right = (lineStartX + (widthLimit + size.x) / two).toInt()
                drawable.setBounds(
                    (lineStartX + (widthLimit - size.x) / two).toInt(),
                    (baselineY - ascent).toInt(),
                    right,
                    (baselineY - ascent + size.y).toInt()
                )
                drawable.draw(canvas!!)
                cursorX = right.toFloat()
            }

            "polar" -> drawPolar()
            "rectLower" -> drawRectLower()
            "rectUpper" -> drawRectUpper()
            "rectFraction" -> drawRectFraction()
        }
        if (tag == null) {
            // Mirrors the trimming in layoutText so a wrapped line starts flush at its left edge.
            if (cursorX == lineStartX && lineIndex > 0 && startsWithSpace(shown)) {
                shown = trimLeadingSpaces(shown)
            }
            if (uppercase) {
                shown = shown.uppercase()
            }
            val width = paint.measureText(shown)
            // With a background set, each run gets a rectangle spanning the font's ascent and
            // descent behind it.
            if (bgPaint != null) {
                val top = -paint.ascent()
                val bottom = paint.descent()
                canvas!!.drawRect(cursorX, baselineY - top, cursorX + width, baselineY + bottom, bgPaint!!)
            }
            var y = baselineY
            // Example: ascent 20, descent 5 and ink bounds with top -14 and height 14 give y =
            // baselineY - 20 + 5.5 + 14, half a pixel above the baseline.
            if (centerBox) {
                // Center the glyph bounds vertically inside the line box.
                val bounds = Rect()
                val asc = -paint.ascent()
                val desc = paint.descent()
                paint.getTextBounds(shown, 0, shown.length, bounds)
                y = baselineY - asc + (asc + desc - bounds.height()) / 2 - bounds.top
            }
            canvas!!.drawText(shown, cursorX, y, paint)
            cursorX += width
        }
        // The rule recorded by the over tag spans exactly the token drawn after it.
        if (underlineStart != null && tag != "over") {
            drawUnderline()
            underlineStart = null
        }
    }

    private fun drawKeyBox(spec: String, wide: Boolean) {
        // Draws a rounded key box the size measureVariant reports, with the resolved label centred
        // inside it in a smaller font; all layout and font state is saved first and restored
        // afterwards.
        val label = resolveRef(spec)
        val inset = spaceWidth * 0.3f
        // The box is measured before the font shrinks, so it is sized for the surrounding text.
        val box = measureVariant(spec, wide)
        val radius = spaceWidth * 0.5f
        val em = -paint.ascent() + paint.descent()
        val savedOriginX = originX
        val savedCursorX = cursorX
        val savedBaselineY = baselineY
        val savedFontName = fontName
        val savedFontStyle = fontStyle
        val savedTextSize = textSizeValue
        val savedBaseTextSize = baseTextSize
        val savedAscentPx = -paint.ascent()
        val savedLineY = lineY
        val savedAscent = ascent
        val savedDescent = descent
        val savedLineWidth = lineWidth
        val savedBaselineOffset = baselineOffset
        val savedAscentValue = ascentValue
        val savedDescentValue = descentValue
        val savedCenterBox = centerBox
        val savedBaseFontStyle = baseFontStyle
        // The label uses 0.7125 of the current size; baseTextSize follows so style tags inside the
        // label scale from the smaller size.
        textSizeValue = savedTextSize * 0.7125f
        baseTextSize = textSizeValue
        centerBox = false
        baseFontStyle = 0
        refreshTypeface()
        val two = 2f
        val halfInset = inset / two
        // Centres the box vertically in the surrounding line's em, shifted down by half the inset.
        val top = baselineY - savedAscentPx + (em - box.y) / two + halfInset
        val left = cursorX
        // The frame is inset by half the inset at both sides; the top drops by 0.2 of the inset
        // and the bottom rises by 1.2 of it.
        val frame = RectF(left + halfInset, top + 0.2f * inset, left + box.x - halfInset, top + box.y - 1.2f * inset)
        renderUtils.drawBox(canvas!!, frame, radius, inset, paint.color, outlined)
        // Label drawing is clipped to the frame minus the inset, so long labels are cut at the
        // border.
        val clip = RectF(frame.left + inset, frame.top + inset, frame.right - inset, frame.bottom - inset)
        canvas!!.save()
        canvas!!.clipRect(clip)
        val content = "" + label
        val contentWidth = measureBlockSize(content).x
        // Centres the label horizontally using its unlimited-width measured size.
        cursorX += (box.x - contentWidth) / two
        // Centres the label's line height within the box height.
        val textTop = top + (box.y - -paint.ascent() - paint.descent()) / 2.0f
        baselineY = textTop + -paint.ascent()
        lineY = baselineY
        ascent = -paint.ascent()
        descent = paint.descent()
        originX = cursorX
        lineWidth = contentWidth
        // Renders the label as a nested line; renderLine re-applies its tags using the swapped-in
        // state.
        renderLine(content, 0, 0.0f)
        canvas!!.restore()
        originX = savedOriginX
        // Advances past the whole box regardless of label width, matching the width measureToken
        // added.
        cursorX = savedCursorX + box.x
        baselineY = savedBaselineY
        fontName = savedFontName
        fontStyle = savedFontStyle
        textSizeValue = savedTextSize
        ascent = savedAscent
        descent = savedDescent
        lineWidth = savedLineWidth
        lineY = savedLineY
        baselineOffset = savedBaselineOffset
        ascentValue = savedAscentValue
        descentValue = savedDescentValue
        baseTextSize = savedBaseTextSize
        centerBox = savedCenterBox
        baseFontStyle = savedBaseFontStyle
        // Reapplies the restored font to the paint, since the fields alone don't change it.
        refreshTypeface()
    }

    /**
     * Applies a style tag or a spacing tag. Returns false when the token is
     * not a tag handled here.
     */
    private fun applyTag(token: String): Boolean {
        val zero = 0.0f
        // Tags match case-insensitively against each TextStyle tag; the first match is applied and
        // the method returns true.
        val key = token.lowercase()
        // Box bounds are taken only while laying out, from the current line width and totalHeight.
        if (!drawing) {
            if (key == TextStyle.BOX_START.tag) {
                boxRect = RectF()
                boxRect!!.left = lineWidth
                boxRect!!.top = totalHeight
            }
            if (key == TextStyle.BOX_END.tag) {
                if (wrapPending) {
                    // A box that spanned a line break gets fixed extreme left and right values
                    // instead of the end tag's line width.
                    boxRect!!.left = -2.1474836E9f
                    boxRect!!.right = 2.1474836E9f
                } else {
                    boxRect!!.right = lineWidth
                }
                // The bottom is the closed lines' height plus the current line's ascent and
                // descent.
                boxRect!!.bottom = totalHeight + ascent + descent
            }
        }
        for (style in TextStyle.entries) {
            if (key == style.tag) {
                var changed: Boolean
                if (style.fontFamily != null) {
                    when (style.fontFamily) {
                        FontFamilyKind.SYSTEM -> fontName = "sans-serif"
                        FontFamilyKind.SANS -> fontName = sansFamily
                        FontFamilyKind.CONDENSED -> fontName = condensedFamily
                        FontFamilyKind.SERIF -> fontName = serifFamily
                        FontFamilyKind.MATH -> fontName = "Math"
                        else -> {}
                    }
                    changed = true
                } else {
                    changed = false
                }
                val sizeScale = style.sizeScale
                if (sizeScale != null) {
                    textSizeValue = baseTextSize * sizeScale
                    changed = true
                }
                val styleFontStyle = style.fontStyle
                if (styleFontStyle != null) {
                    // Bitwise OR keeps the base style bits under any style the tag adds.
                    fontStyle = styleFontStyle or baseFontStyle
                    changed = true
                }
                if (changed) {
                    refreshTypeface()
                }
                val colorName = style.color
                if (colorName != null) {
                    // This marker name means going back to the base colour rather than looking up
                    // a theme value.
                    if (colorName == "###DEFAULT_BASE_FONT_COLOR") {
                        setPaintColor(baseColor)
                    } else {
                        val theme = AppHost.theme(context)!!
                        setPaintColor(theme.getIntegerValue(colorName)!!)
                    }
                }
                val shift = style.baselineShift
                if (shift != null) {
                    // Negative shifts raise the baseline and require sizeScale. Example: scaled
                    // ascent 10, sizeScale 0.7, shift -0.5 give lineY - 14.28 + 5. Positive shifts
                    // lower it: ascent 10, shift 0.3 give lineY + 3.
                    baselineY = if (shift < 0f) {
                        val raised = -paint.ascent() / style.sizeScale!!
                        lineY - raised + (-(-paint.ascent() * shift)).toInt()
                    } else {
                        lineY + (-paint.ascent() * shift).toInt()
                    }
                }
                val styleUppercase = style.uppercase
                if (styleUppercase != null) {
                    uppercase = styleUppercase
                }
                val background = style.background
                if (background != null) {
                    val theme = AppHost.theme(context)!!
                    // The theme value becomes the highlight that draw paints behind the whole
                    // text.
                    highlightColor = theme.getIntegerValue(background)
                }
                val stylePadding = style.padding
                // Paddings are converted from dp and add up over repeated tags, but only during
                // layout; layout resets them, so drawing does not grow them.
                if (stylePadding != null && !drawing) {
                    if (padding == null) {
                        padding = RectF()
                    }
                    val pad = padding!!
                    pad.left = pad.left + AppHost.dpToPx(stylePadding.left)
                    pad.top = pad.top + AppHost.dpToPx(stylePadding.top)
                    pad.right = pad.right + AppHost.dpToPx(stylePadding.right)
                    pad.bottom = pad.bottom + AppHost.dpToPx(stylePadding.bottom)
                }
                val styleTop = style.paddingTop
                if (styleTop != null && !drawing) {
                    if (paddingTop == null) {
                        paddingTop = zero
                    }
                    paddingTop = paddingTop!! + AppHost.dpToPx(styleTop)
                }
                val styleBottom = style.paddingBottom
                if (styleBottom != null && !drawing) {
                    if (paddingBottom == null) {
                        paddingBottom = zero
                    }
                    paddingBottom = paddingBottom!! + AppHost.dpToPx(styleBottom)
                }
                if (style.marker != null) {
                    markerChar = style.marker
                    // Measured in the font active when the tag is met.
                    markerWidth = paint.measureText(markerChar.toString()) * 1.7f
                }
                val markerEnabled = style.markerEnabled
                if (markerEnabled != null && !markerEnabled) {
                    markerChar = null
                }
                // RESET also switches off ink-bound centring.
                if (style == TextStyle.RESET) {
                    centerBox = false
                }
                return true
            }
        }
        // Tags that are not styles may adjust spacing, moving cursorX and lineWidth by the same
        // amount so both passes stay aligned.
        val tag = extractTag(token)
        when (tag) {
            "" -> {
                val two = 2f
                cursorX += spaceWidth / two
                lineWidth += spaceWidth / two
                return true
            }

            "" -> {
                cursorX -= spaceWidth
                lineWidth -= spaceWidth
                return true
            }

            "" -> {
                val half = spaceWidth / 2
                cursorX -= half
                lineWidth -= half
                return true
            }
        }
        // Turns on ink-bound centring for the following text.
        if (tag == "centerBox") {
            centerBox = true
            return true
        }
        return false
    }

    private fun growLine(newAscent: Float, newDescent: Float) {
        // Raising the ascent moves the baseline down by the difference so the taller item fits.
        // Example: ascent 20 at lineY 20 and a new ascent of 30 give lineY 30.
        val current = ascent
        if (newAscent > current) {
            lineY += newAscent - current
            ascent = newAscent
        }
        if (newDescent > descent) {
            descent = newDescent
        }
    }

    private fun availableWidth(): Float {
        // Without padding the whole limit is available; with padding, left and right padding and
        // the marker indent are taken off. Example: limit 200, paddings 10 and 10, marker 15 leave
        // 165.
        val pad = padding ?: return widthLimit.toFloat()
        return widthLimit - pad.left - pad.right - markerWidth
    }

    private fun fits(size: Float): Boolean {
        // An empty line accepts anything, so an oversized item still lands on a line of its own.
        // Example: limit 100, marker 10, line width 60 and size 35 give 95 > 90, so it doesn't
        // fit.
        val limit = widthLimit
        if (limit != -1) {
            val width = lineWidth
            if (width != 0f && !(width + size <= limit - markerWidth)) {
                return false
            }
        }
        return true
    }

    private fun cbrt(value: Float): Float {
        // Cube root used to widen stretched parentheses less than they grow in height.
        return Math.cbrt(value.toDouble()).toFloat()
    }

    private fun measureBitmapSize(drawable: BitmapDrawable): PointF {
        // Sizes are intrinsic sizes times density, scaled down to widthLimit with the aspect ratio
        // kept. Example: 200x100 at density 2 is 400x200; a limit of 300 gives 300x150.
        if (cachedDensity == -1f) {
            cachedDensity = AppHost.density
        }
        var width = drawable.intrinsicWidth * cachedDensity
        var height = drawable.intrinsicHeight * cachedDensity
        val limit = widthLimit
        if (limit != -1 && width > limit) {
            height = height / width * limit
            width = limit.toFloat()
        }
        return PointF(width, height)
    }

    private fun measureBlockSize(content: String): PointF {
        // Measures a nested string by running layoutText with no width limit from a zero-width
        // line, then restores the saved fields; it returns the width and the line height reached.
        val savedLineWidth = lineWidth
        val savedLineY = lineY
        val savedAscent = ascent
        val savedDescent = descent
        val savedLimit = widthLimit
        val savedTypeface = typeface
        val savedTextSize = textSizeValue
        val savedFontName = fontName
        val savedFontStyle = fontStyle
        val savedCursorX = cursorX
        widthLimit = -1
        lineWidth = 0f
        ascent = -paint.ascent()
        descent = paint.descent()
        layoutText(content)
        val size = PointF(lineWidth, ascent + descent)
        fontStyle = savedFontStyle
        fontName = savedFontName
        textSizeValue = savedTextSize
        typeface = savedTypeface
        widthLimit = savedLimit
        descent = savedDescent
        ascent = savedAscent
        lineY = savedLineY
        lineWidth = savedLineWidth
        cursorX = savedCursorX
        return size
    }

    private fun loadDrawable(name: String): BitmapDrawable {
        // Wraps the bitmap without Resources, so no density scaling happens here;
        // measureBitmapSize applies it.
        val bitmap = renderUtils.loadBitmap(name)
        return BitmapDrawable(null, bitmap)
    }

    private fun resolveRef(spec: String?): String {
        // Splits at the first comma: the part before it is a PrefKey name, the rest an optional
        // suffix passed to the label lookup.
        var key = spec!!
        var suffix: String? = null
        val comma = spec.indexOf(",")
        if (comma != -1) {
            key = spec.substring(0, comma)
            suffix = spec.substring(comma + 1)
        }
        val prefKey = PrefKey.valueOf(key)
        return StringFormatter.replaceTokens(StringFormatter.resolveLabel(prefKey, suffix, false, true, false))
    }

    private fun formulaFromSpec(spec: String): FormulaNode {
        // Looks up a shared cache entry first; the entry is rebuilt when its theme name differs
        // from the current theme.
        val key = cacheKey(spec, true)
        var node: FormulaNode?
        if (formulaCache == null) {
            formulaCache = HashMap()
            node = null
        } else {
            node = formulaCache!![key]
        }
        if (node != null) {
            val themeName = AppHost.getThemeName(context)
            if (node.context.themeName != themeName) {
                node = null
            }
        }
        if (node == null) {
            val comma = spec.indexOf(',')
            // The spec reads as a BufferSign name, a comma, then the formula body; without a comma
            // substring(0, -1) throws.
            val type = BufferSign.valueOf(spec.substring(0, comma))
            // A separator set on this instance is handed to the parser; otherwise the parser's
            // default is used.
            val parser = if (separator != '\u0000') FormulaParser(separator) else FormulaParser()
            val tree = parser.parseNodeLogged(spec.substring(comma + 1))
            val created = newFactory(type, true).buildElement(tree, null)
            // Stored in the companion map, so every instance reuses the same node for the same
            // spec.
            formulaCache!![key] = created
            return created
        }
        return node
    }

    private fun formulaFor(spec: String, compact: Boolean): FormulaNode {
        // Same caching and theme check as formulaFromSpec, but the compact flag is part of the key
        // and is passed to the factory.
        val key = cacheKey(spec, compact)
        var node: FormulaNode?
        if (formulaCache == null) {
            formulaCache = HashMap()
            node = null
        } else {
            node = formulaCache!![key]
        }
        if (node != null) {
            val themeName = AppHost.getThemeName(context)
            if (node.context.themeName != themeName) {
                node = null
            }
        }
        if (node == null) {
            val comma = spec.indexOf(',')
            val type = BufferSign.valueOf(spec.substring(0, comma))
            val start = comma + 1
            // The first body character picks the parser; an empty body after the comma throws.
            val first = spec[start]
            val factory = newFactory(type, compact)
            // Numeric specs go to the tree parser, everything else to the formula parser.
            val created = if (!first.isDigit() && first != '(' && first != '-') {
                val parser = if (separator != '\u0000') FormulaParser(separator) else FormulaParser()
                factory.buildElement(parser.parseNodeLogged(spec.substring(start)), null)
            } else {
                factory.buildElement(renderUtils.parseTree(spec.substring(start)), null)
            }
            formulaCache!![key] = created
            return created
        }
        return node
    }

    private fun newFactory(type: BufferSign, compact: Boolean): FormulaFactory {
        // Every formula is built by a fresh factory with the instance's context.
        val factory = FormulaFactory(type, context, true, false, 1.0f)
        factory.setCompact(compact)
        return factory
    }

    private fun cacheKey(spec: String, compact: Boolean): String {
        // Appending the compact flag keeps the compact and non-compact builds of one spec apart.
        return spec + "" + compact
    }

    private fun wrapSub(spec: String): String {
        // Prefixes the sub1 style tag so the nested content is laid out and drawn under it.
        return "<sub1> " + spec + ""
    }

    private fun startsWithSpace(value: String): Boolean {
        return value.startsWith(" ")
    }

    private fun trimLeadingSpaces(value: String): String {
        // Removes only space characters; a string of spaces becomes empty.
        val length = value.length
        for (i in 0 until length) {
            if (value[i] != ' ') {
                return value.substring(i)
            }
        }
        return ""
    }

    private fun isOpenTag(value: String?, index: Int): Boolean {
        // Tokens produced by findEnd are never empty, so index 0 is in range for them.
        return value!![index] == '<'
    }

    private fun findEnd(value: String?, start: Int, limit: Int): Int {
        // A tag runs to its matching '>' (nested tags counted) and the index after it is returned;
        // text runs to the next '<', the string end or limit. Example: in "ab<b>cd", from 0 it
        // returns 2 and from 2 it returns 5.
        var i = start
        if (isOpenTag(value, i)) {
            i++
            var close = findClosingAngle(value, i)
            // A tag whose closing bracket lies past the limit counts as unterminated.
            if (limit != -1 && close != -1 && limit < close + 1) {
                return -1
            }
            if (close != -1) {
                close++
                return close
            }
            return -1
        }
        while (true) {
            if (i >= value!!.length || limit != -1 && i >= limit || value[i] == '<') {
                return i
            }
            i++
        }
    }

    private fun newlineSize(): PointF {
        val width = spaceWidth * 4.0f
        return PointF(width, ascent + descent)
    }

    private fun triangleSize(): PointF {
        val width = spaceWidth * 5.0f
        return PointF(width, ascent + descent)
    }

    private fun polarSize(): PointF {
        val width = spaceWidth * 2.0f
        return PointF(width, ascent + descent)
    }

    private fun backspaceSize(): PointF {
        val width = spaceWidth * 6.2f
        return PointF(width, ascent + descent)
    }

    /**
     * One em tall and one and a half ems wide.
     */
    private fun cameraSize(): PointF {
        val height = ascent + descent
        return PointF(1.5f * height, height)
    }

    private fun warningSize(): PointF {
        val width = spaceWidth * 6.0f
        return PointF(width, ascent + descent)
    }

    private fun sideTriangleSize(): PointF {
        val width = spaceWidth * 5.0f
        return PointF(width, ascent + descent)
    }

    private fun sortSize(): PointF {
        val width = spaceWidth * 6.0f
        return PointF(width, ascent + descent)
    }

    private fun rootSize(): PointF {
        // Two spaces wide; its height of 0.9 ascent sets the top of the drawn stroke.
        val width = spaceWidth * 2.0f
        val height = ascent * 0.9f
        return PointF(width, height)
    }

    private fun infoSize(): PointF {
        val width = spaceWidth * 5.5f
        return PointF(width, ascent + descent)
    }

    private fun enterSize(): PointF {
        val width = spaceWidth * 4.0f
        return PointF(width, ascent + descent)
    }

    private fun arrowSize(): PointF {
        val width = spaceWidth * 4.0f
        return PointF(width, ascent + descent)
    }

    private fun blockArrowSize(): PointF {
        val width = spaceWidth * 6.0f
        return PointF(width, ascent + descent)
    }

    private fun doubleArrowSize(): PointF {
        val width = spaceWidth * 5.0f
        return PointF(width, ascent + descent)
    }

    private fun slashSize(): PointF {
        // The height, 4.5 spaces, also sets the length of the slash stroke.
        return PointF(spaceWidth * 2.9f, 4.5f * spaceWidth)
    }

    private fun squareBracketSize(): PointF {
        val em = -paint.ascent() + paint.descent()
        return PointF(0.35999998f * em, em)
    }

    private fun angleBracketSize(): PointF {
        val em = -paint.ascent() + paint.descent()
        return PointF(0.35000002f * em, em)
    }

    private fun matrixSize(): PointF {
        // One em tall and 1.4 em wide.
        val em = -paint.ascent() + paint.descent()
        return PointF(1.4f * em, em)
    }

    private fun rectSize(): PointF {
        val em = -paint.ascent() + paint.descent()
        // 1.2 digit widths wide, so the rectangle symbols sit like a digit.
        val width = paint.measureText("0") * 1.2f
        return PointF(width, em)
    }

    private fun rectFractionSize(): PointF {
        val em = -paint.ascent() + paint.descent()
        val width = paint.measureText("0") * 1.4f
        return PointF(width, em)
    }

    private fun parenSize(): PointF {
        // Measures "(" at the unscaled size baseTextSize / scaleFactor, then widens it by the cube
        // root of how much an em exceeds that font's height, plus 20%. Example: em 30 and font
        // height 15 give a factor of about 1.26.
        val em = -paint.ascent() + paint.descent()
        val savedSize = paint.textSize
        paint.textSize = baseTextSize / scaleFactor!!
        val metrics = paint.fontMetrics
        val fontHeight = metrics.descent - metrics.ascent
        val parenWidth = paint.measureText("(")
        paint.textSize = savedSize
        val width = parenWidth * cbrt(em / fontHeight) * 1.2f
        return PointF(width, em)
    }

    private fun drawSlash() {
        // Sets the stroke width on the shared paint and leaves it there; later stroke helpers set
        // their own.
        paint.strokeWidth = spaceWidth * 0.3f
        val glyph = slashSize()
        // The slash starts 0.8 of a space left of the cursor and climbs at 45 degrees, rising as
        // far as it runs right.
        val startX = cursorX - 0.8f * spaceWidth
        val startY = lineY - spaceWidth * 4.0f + glyph.y
        canvas!!.drawLine(startX, startY, startX + glyph.y, startY - glyph.y, paint)
        cursorX += glyph.x
    }

    private fun drawSideTriangle(right: Boolean) {
        // A filled triangle 5 spaces wide and 3 high, centred a third of the ascent above the
        // baseline, pointing right or left.
        val width = 5.0f * spaceWidth
        val height = 3.0f * spaceWidth
        val inset = spaceWidth * 0.5f
        val mid = lineY - ascent / 3
        val shape = Path()
        if (right) {
            val startX = cursorX + inset
            val half = height / 2
            val top = mid - half
            shape.moveTo(startX, top)
            shape.lineTo(cursorX + width - inset, mid)
            shape.lineTo(cursorX + inset, mid + half)
            shape.lineTo(cursorX + inset, top)
        } else {
            shape.moveTo(cursorX + inset, mid)
            val tipX = cursorX + width - inset
            val half = height / 2
            shape.lineTo(tipX, mid - half)
            shape.lineTo(cursorX + width - inset, half + mid)
            shape.lineTo(cursorX + inset, mid)
        }
        val fill = Paint(paint)
        fill.style = Paint.Style.FILL
        canvas!!.drawPath(shape, fill)
        cursorX += width
    }

    private fun markUnderline() {
        // Only records the start; renderToken draws the rule once the next token has been drawn.
        underlineStart = cursorX
    }

    private fun drawUnderline() {
        // The rule sits 0.9 of the font ascent above the baseline, spanning the last token.
        val y = baselineY - -paint.ascent() * 0.9f
        paint.strokeWidth = spaceWidth * 0.3f
        canvas!!.drawLine(underlineStart!!, y, cursorX, y, paint)
    }

    private fun drawBackspace() {
        // A key outline with a pointed left end and a cross cut out of its body.
        val shape = Path()
        // Even-odd filling turns the cross drawn inside the body into a hole.
        shape.fillType = Path.FillType.EVEN_ODD
        val inset = spaceWidth * 0.2f
        val width = backspaceSize().x
        val two = 2f
        val bodyWidth = width - two * inset
        val cell = spaceWidth * 2.8f
        val half = cell / two
        // Vertical centre of the current font's line box.
        val centerY = lineY - -paint.ascent() + (-paint.ascent() + paint.descent()) / two
        val left = cursorX + inset
        val right = bodyWidth + left
        val top = centerY - half
        val bottom = centerY + half
        shape.moveTo(left, centerY)
        val tipX = left + half
        shape.lineTo(tipX, top)
        shape.lineTo(right, top)
        shape.lineTo(right, bottom)
        shape.lineTo(tipX, bottom)
        shape.lineTo(left, centerY)
        // Cross cut out of the key body.
        val step = cell * 0.15f
        val crossTop = top + step
        val crossTopInner = crossTop + step
        val crossBottom = bottom - step
        val crossBottomInner = crossBottom - step
        // The cross sits at 45% of the rectangular part of the body, past the point.
        val crossX = tipX + (right - left - half) * 0.45f
        val crossSize = crossBottom - crossTop
        val crossLeft = crossX - crossSize / two
        val crossLeftInner = crossLeft + step
        val crossRight = crossSize + crossLeft
        val crossRightInner = crossRight - step
        val halfStep = step / two
        shape.moveTo(crossLeft, crossTopInner)
        shape.lineTo(crossLeftInner, crossTop)
        shape.lineTo(crossX, centerY - halfStep)
        shape.lineTo(crossRightInner, crossTop)
        shape.lineTo(crossRight, crossTopInner)
        shape.lineTo(crossX + halfStep, centerY)
        shape.lineTo(crossRight, crossBottomInner)
        shape.lineTo(crossRightInner, crossBottom)
        shape.lineTo(crossX, halfStep + centerY)
        shape.lineTo(crossLeftInner, crossBottom)
        shape.lineTo(crossLeft, crossBottomInner)
        shape.lineTo(crossX - halfStep, centerY)
        shape.lineTo(crossLeft, crossTopInner)
        canvas!!.drawPath(shape, paint)
        cursorX += width
    }

    private fun drawRectFull() {
        // Full, upper and lower variants differ only in the fractions of the box they outline.
        val size = rectSize()
        drawRectGlyph(size, 0.0f, 1.0f)
        cursorX += size.x
    }

    private fun drawRectUpper() {
        val size = rectSize()
        drawRectGlyph(size, 0.4f, 1.0f)
        cursorX += size.x
    }

    private fun drawRectLower() {
        val size = rectSize()
        drawRectGlyph(size, 0.1f, 0.8f)
        cursorX += size.x
    }

    private fun drawRectGlyph(size: PointF, bottomLevel: Float, topLevel: Float) {
        // Outlines a rectangle across the symbol width, its edges at fractions of a box 0.7 em
        // tall starting 0.15 em below the ascent line. Example: levels 0.4 and 1.0 put the top at
        // that start and the bottom 0.6 of the box lower.
        paint.strokeWidth = size.y * 0.06f
        paint.strokeCap = Paint.Cap.ROUND
        val left = cursorX + size.y * 0.1f
        val right = cursorX + size.x - 0.1f * size.y
        val height = size.y * 0.7f
        val base = baselineY - -paint.ascent() + size.y * 0.15f
        val one = 1f
        val top = base + (one - topLevel) * height
        val bottom = base + (one - bottomLevel) * height
        canvas!!.drawLine(left, top, right, top, paint)
        canvas!!.drawLine(right, top, right, bottom, paint)
        canvas!!.drawLine(left, bottom, right, bottom, paint)
        canvas!!.drawLine(left, top, left, bottom, paint)
    }

    private fun drawRectFraction() {
        // Two rectangles with a line between them: the upper one reaches above the box (top level
        // 1.2), the lower one below it (bottom level -0.2).
        val size = rectFractionSize()
        drawRectGlyph(size, 0.75f, 1.2f)
        paint.strokeWidth = size.y * 0.06f
        paint.strokeCap = Paint.Cap.ROUND
        val left = cursorX
        val right = left + size.x - 0.0f * size.y
        val y = baselineY - -paint.ascent() + size.y * -0.9f + size.y * 2.8f * 0.5f
        canvas!!.drawLine(left + size.y * 0.0f, y, right, y, paint)
        drawRectGlyph(size, -0.2f, 0.25f)
        cursorX += size.x
    }

    private fun drawRectOutline(left: Float, top: Float, width: Float, height: Float) {
        // Four lines around the given rectangle, using the paint's current stroke settings.
        val right = left + width
        canvas!!.drawLine(left, top, right, top, paint)
        val bottom = top + height
        canvas!!.drawLine(right, top, right, bottom, paint)
        canvas!!.drawLine(right, bottom, left, bottom, paint)
        canvas!!.drawLine(left, bottom, left, top, paint)
    }

    private fun drawSquareBracket(right: Boolean) {
        // Three strokes, arms 0.12 em long, bar 0.84 em tall, opening right or left; the stroke
        // width is a fixed dp value.
        val size = squareBracketSize()
        paint.strokeWidth = AppHost.dpToPx(1.8f)
        paint.strokeCap = Paint.Cap.ROUND
        val left = cursorX + size.y * 0.12f
        val top = baselineY - -paint.ascent() + 0.08f * size.y
        val bottom = 0.84000003f * size.y + top
        val arm = size.y * 0.12f
        if (right) {
            val x = left + arm
            val armStart = x - arm
            canvas!!.drawLine(armStart, top, x, top, paint)
            canvas!!.drawLine(x, top, x, bottom, paint)
            canvas!!.drawLine(x, bottom, armStart, bottom, paint)
        } else {
            val armEnd = left + arm
            canvas!!.drawLine(armEnd, top, left, top, paint)
            canvas!!.drawLine(left, top, left, bottom, paint)
            canvas!!.drawLine(left, bottom, armEnd, bottom, paint)
        }
        cursorX += size.x
    }

    private fun drawAngleBracket(right: Boolean) {
        // Two strokes meeting at a point 0.15 em from the start, opening right or left.
        val size = angleBracketSize()
        paint.strokeWidth = AppHost.dpToPx(1.9f)
        paint.strokeCap = Paint.Cap.ROUND
        val left = cursorX + size.y * 0.1f
        val top = baselineY - -paint.ascent() + 0.1f * size.y
        val bottom = 0.8f * size.y + top
        val middle = (top + bottom) / 2
        val arm = size.y * 0.15f
        if (right) {
            val tip = left + arm
            canvas!!.drawLine(left, top, tip, middle, paint)
            canvas!!.drawLine(tip, middle, left, bottom, paint)
        } else {
            val tip = left + arm
            canvas!!.drawLine(tip, top, left, middle, paint)
            canvas!!.drawLine(left, middle, tip, bottom, paint)
        }
        cursorX += size.x
    }

    private fun drawParen(right: Boolean) {
        // Draws the parenthesis glyph at the unscaled size, stretched vertically to an em and
        // horizontally by the cube root of that stretch, about the current baseline.
        val size = parenSize()
        val glyph: String
        val shift: Float
        if (right) {
            glyph = ")"
            shift = 0.2f
        } else {
            glyph = "("
            shift = 0.0f
        }
        val savedSize = paint.textSize
        paint.textSize = baseTextSize / scaleFactor!!
        val metrics = paint.fontMetrics
        val fontHeight = metrics.descent - metrics.ascent
        val scaleY = size.y / fontHeight
        val scaleX = cbrt(scaleY)
        val target = canvas!!
        // The save count lets the finally block undo the scale even if drawing throws.
        val save = target.save()
        try {
            // The closing parenthesis is shifted right by 0.2 of its unwidened width.
            val offset = size.x / 1.2f * shift
            val x = cursorX + offset
            canvas!!.scale(scaleX, scaleY, x, lineY)
            canvas!!.drawText(glyph, x, lineY, paint)
        } finally {
            target.restoreToCount(save)
        }
        paint.textSize = savedSize
        cursorX += size.x
    }

    private fun drawWarning() {
        // Outlined equilateral triangle with a bar and a dot, 6 spaces wide with a one-space left
        // inset.
        val width = 6.0f * spaceWidth
        val inset = spaceWidth * 1.0f
        val side = width - inset
        paint.strokeWidth = spaceWidth * 0.40500003f
        val left = cursorX + inset
        val right = cursorX + width
        val two = 2f
        val apexX = side / two + left
        val sideD = side.toDouble()
        // Height of an equilateral triangle, the square root of 0.75 times the side squared.
        // Example: side 25 gives about 21.65.
        val height = Math.pow(0.75 * sideD * sideD, 0.5).toFloat()
        val top = lineY - ascent + (ascent + descent - height) / two
        val stroke = Paint(paint)
        stroke.style = Paint.Style.STROKE
        stroke.strokeCap = Paint.Cap.ROUND
        val bottom = top + height
        canvas!!.drawLine(left, bottom, right, bottom, stroke)
        canvas!!.drawLine(right, bottom, apexX, top, stroke)
        canvas!!.drawLine(apexX, top, left, bottom, stroke)
        canvas!!.drawLine(apexX, top + 0.35f * height, apexX, top + 0.63f * height, stroke)
        canvas!!.drawPoint(apexX, top + height * 0.8f, stroke)
        cursorX += width
    }

    private fun drawBlockArrow(right: Boolean) {
        // A filled arrow 6 spaces wide: shaft 0.4 em tall, head 0.8 em tall from the midpoint of
        // the inset span, pointing right or left.
        val width = 6.0f * spaceWidth
        val inset = spaceWidth * 0.5f
        val em = -paint.ascent() + paint.descent()
        val mid = lineY - ascent / 3
        val shaftHalf = 0.2f * em
        val headHalf = em * 0.4f
        val tail: Float
        val tip: Float
        val neck: Float
        if (right) {
            tail = cursorX + inset
            tip = cursorX + width - inset
            neck = (tip - tail) * 0.5f + tail
        } else {
            tail = cursorX + width - inset
            tip = cursorX + inset
            neck = tail - (tail - tip) * 0.5f
        }
        val shape = Path()
        val top = mid - shaftHalf
        shape.moveTo(tail, top)
        shape.lineTo(neck, top)
        shape.lineTo(neck, mid - headHalf)
        shape.lineTo(tip, mid)
        shape.lineTo(neck, headHalf + mid)
        val bottom = mid + shaftHalf
        shape.lineTo(neck, bottom)
        shape.lineTo(tail, bottom)
        shape.lineTo(tail, top)
        val fill = Paint(paint)
        fill.style = Paint.Style.FILL
        fill.color = -1
        canvas!!.drawPath(shape, fill)
        cursorX += width
    }

    private fun drawNewline() {
        // A horizontal line with a filled arrowhead at its left and a vertical stroke rising at
        // its right end.
        val width = 4.0f * spaceWidth
        val inset = spaceWidth * 0.0f
        val y = lineY - ascent * 0.3f
        val head = (width - inset) * 0.35f
        paint.strokeWidth = spaceWidth * 0.3f
        val start = cursorX + inset
        val end = cursorX + width - inset - 0.1f * width
        canvas!!.drawLine(start, y, end, y, paint)
        val top = y - head
        canvas!!.drawLine(end, y, end, top, paint)
        val shape = Path()
        shape.moveTo(start, y)
        val tipX = start + head
        shape.lineTo(tipX, top)
        shape.lineTo(tipX, head + y)
        shape.lineTo(start, y)
        val fill = Paint(paint)
        fill.style = Paint.Style.FILL
        canvas!!.drawPath(shape, fill)
        cursorX += width
    }

    private fun drawSortLines(ascending: Boolean) {
        // Three bars 5/12 of 5 spaces apart. Example: spaceWidth 3 gives bars 12 long minus steps
        // of 4: ascending draws 4, 8, 12, descending 12, 8, 4.
        val width = 6.0f * spaceWidth
        val inset = 1.0f * spaceWidth
        val two = 2f
        var length = width - two * inset
        val height = spaceWidth * 5.0f
        var y = lineY - ascent * 0.8f
        val stroke = height / 14
        val three = 3f
        val gap = height / 12 * three
        val step = length / 9 * three
        if (ascending) {
            length -= two * step
        }
        val linePaint = newPaint()
        linePaint.strokeCap = Paint.Cap.BUTT
        linePaint.strokeWidth = stroke
        var i = 0
        while (i < 3) {
            canvas!!.drawLine(cursorX + inset, y, cursorX + inset + length, y, linePaint)
            if (ascending) {
                length += step
            } else {
                length -= step
            }
            i++
            y += gap
        }
        cursorX += width
    }

    private fun drawMatrix() {
        // Square brackets one em tall around a 2 by 2 grid of small rectangles.
        val size = matrixSize()
        paint.strokeWidth = size.y * 0.07f
        paint.strokeCap = Paint.Cap.ROUND
        val left = cursorX
        val right = size.x + left
        val top = baselineY - -paint.ascent()
        val bottom = top + size.y
        val arm = size.y * 0.15f
        val leftArm = left + arm
        canvas!!.drawLine(leftArm, top, left, top, paint)
        canvas!!.drawLine(left, top, left, bottom, paint)
        canvas!!.drawLine(left, bottom, leftArm, bottom, paint)
        val rightArm = right - arm
        canvas!!.drawLine(rightArm, top, right, top, paint)
        canvas!!.drawLine(right, top, right, bottom, paint)
        canvas!!.drawLine(right, bottom, rightArm, bottom, paint)
        val cellWidth = size.y * 0.2f
        val cellHeight = 0.3f * size.y
        val firstColumn = left + 0.4f * size.y
        val secondColumn = firstColumn + cellWidth + size.y * 0.2f
        val firstRow = top + 0.1f * size.y
        val secondRow = firstRow + cellHeight + size.y * 0.2f
        drawRectOutline(firstColumn, firstRow, cellWidth, cellHeight)
        drawRectOutline(firstColumn, secondRow, cellWidth, cellHeight)
        drawRectOutline(secondColumn, firstRow, cellWidth, cellHeight)
        drawRectOutline(secondColumn, secondRow, cellWidth, cellHeight)
        cursorX += size.x
    }

    private fun drawRoot() {
        // A tick and a rising stroke, then a bar at the root's full height.
        val stroke = spaceWidth * 0.3f
        paint.strokeWidth = stroke
        val size = rootSize()
        canvas!!.drawLine(cursorX, lineY - size.y * 0.5f, size.x * 0.2f + cursorX, lineY - size.y * 0.55f, paint)
        canvas!!.drawLine(
            cursorX + 0.2f * size.x,
            lineY - 0.55f * size.y,
            cursorX + size.x * 0.5f,
            lineY - size.y * -0.1f,
            paint
        )
        val one = 1f
        canvas!!.drawLine(
            cursorX + 0.5f * size.x,
            lineY - -0.1f * size.y,
            cursorX + size.x * 1.0f,
            lineY - size.y * one,
            paint
        )
        // The bar runs to the end of the measured line, covering everything after the root on that
        // line.
        canvas!!.drawLine(
            cursorX + size.x * 1.0f,
            lineY - size.y * one,
            lineWidth + originX,
            lineY - size.y * one,
            paint
        )
        cursorX += size.x
    }

    private fun drawTriangle(pointingDown: Boolean) {
        // A filled triangle 5 spaces wide and 3 high, pointing down or up, centred 0.4 of the
        // ascent above the baseline.
        val width = 5.0f * spaceWidth
        val height = 3.0f * spaceWidth
        val inset = spaceWidth * 0.5f
        val mid = lineY - ascent * 0.4f
        val shape = Path()
        if (pointingDown) {
            val startX = cursorX + inset
            val two = 2f
            val half = height / two
            val top = mid - half
            shape.moveTo(startX, top)
            shape.lineTo(cursorX + width - inset, top)
            shape.lineTo(cursorX + width / two, mid + half)
            shape.lineTo(cursorX + inset, top)
        } else {
            val startX = cursorX + inset
            val two = 2f
            val half = height / two
            val bottom = mid + half
            shape.moveTo(startX, bottom)
            shape.lineTo(cursorX + width - inset, bottom)
            shape.lineTo(cursorX + width / two, mid - half)
            shape.lineTo(cursorX + inset, bottom)
        }
        val fill = Paint(paint)
        fill.style = Paint.Style.FILL
        canvas!!.drawPath(shape, fill)
        cursorX += width
    }

    private fun drawCheckMark() {
        // Two strokes with the knee a third of the way across, resting just above the baseline.
        val width = 4.0f * spaceWidth
        val inset = spaceWidth * 0.0f
        val left = cursorX + inset
        val right = cursorX + width - inset - 0.1f * width
        val span = right - left
        val top = lineY - 0.7f * span
        val bottom = lineY - 0.03f * span
        paint.strokeWidth = spaceWidth * 0.36f
        paint.strokeCap = Paint.Cap.ROUND
        val knee = left + span / 3
        val offset = span * 0.07f
        canvas!!.drawLine(left + offset, (bottom - top) / 2 + top + offset, knee, bottom, paint)
        canvas!!.drawLine(knee, bottom, right, top, paint)
        cursorX += width
    }

    private fun drawArrow(right: Boolean) {
        // A shaft 4 spaces wide with a two-stroke head, a fifth of the width long, at the right or
        // left end.
        val width = 4.0f * spaceWidth
        val inset = spaceWidth * 0.5f
        val y = lineY - -paint.ascent() / 3
        paint.strokeWidth = spaceWidth * 0.3f
        canvas!!.drawLine(cursorX + inset, y, cursorX + width - inset, y, paint)
        val head = width / 5
        if (right) {
            canvas!!.drawLine(cursorX + width - inset, y, cursorX + width - inset - head, y - head, paint)
            canvas!!.drawLine(cursorX + width - inset, y, cursorX + width - inset - head, y + head, paint)
        } else {
            canvas!!.drawLine(cursorX + inset, y, cursorX + inset + head, y - head, paint)
            canvas!!.drawLine(cursorX + inset, y, cursorX + inset + head, y + head, paint)
        }
        cursorX += width
    }

    private fun drawDoubleArrow() {
        // Two parallel shafts with heads at both ends.
        val width = 5.0f * spaceWidth
        val inset = spaceWidth * 0.8f
        val y = lineY - ascent / 3
        paint.strokeWidth = spaceWidth * 0.3f
        val gap = width / 13
        canvas!!.drawLine(cursorX + inset + gap, y - gap, cursorX + width - gap - inset, y - gap, paint)
        canvas!!.drawLine(cursorX + inset + gap, y + gap, cursorX + width - gap - inset, y + gap, paint)
        val head = width / 5
        val headTop = y - head
        canvas!!.drawLine(cursorX + width - inset, y, cursorX + width - inset - head, headTop, paint)
        val headBottom = y + head
        canvas!!.drawLine(cursorX + width - inset, y, cursorX + width - inset - head, headBottom, paint)
        canvas!!.drawLine(cursorX + inset, y, cursorX + inset + head, headTop, paint)
        canvas!!.drawLine(cursorX + inset, y, cursorX + inset + head, headBottom, paint)
        cursorX += width
    }

    private fun drawCamera() {
        // Even-odd fill: a rounded body with a trapezoid on top, and two concentric circles that
        // leave a ring cut out of the body.
        val shape = Path()
        shape.fillType = Path.FillType.EVEN_ODD
        val em = -paint.ascent() + paint.descent()
        val margin = em * 0.05f
        val width = cameraSize().x
        val sideMargin = 1.5f * margin
        val two = 2f
        val bodyWidth = width - two * sideMargin
        val bodyHeight = em - two * margin
        val radius = em * 0.15f
        val bump = em * 0.1f
        val topWidth = 0.4f * width
        val left = cursorX + sideMargin
        val right = left + bodyWidth
        val top = baselineY - -paint.ascent() + margin
        val bottom = top + bodyHeight
        val bumpLeft = (bodyWidth - topWidth) / two + left
        val bodyTop = top + bump
        shape.moveTo(bumpLeft, bodyTop)
        shape.lineTo(bumpLeft + bump, top)
        val bumpRight = (bodyWidth + topWidth) / two + left
        shape.lineTo(bumpRight - bump, top)
        shape.lineTo(bumpRight, bodyTop)
        shape.lineTo(bumpLeft, bodyTop)
        val direction = Path.Direction.CW
        shape.addRoundRect(left, bodyTop, right, bottom, radius, radius, direction)
        val centerX = (right + left) / two
        val centerY = (bottom + top) / 2.0f + bodyHeight * 0.05f
        shape.addCircle(centerX, centerY, 0.25f * bodyHeight, direction)
        shape.addCircle(centerX, centerY, 0.15f * bodyHeight, direction)
        canvas!!.drawPath(shape, paint)
        cursorX += width
    }

    private fun drawInfo() {
        // Outlined circle fitted into the line box, with a stem and a dot inside.
        val width = 5.5f * spaceWidth
        paint.strokeWidth = spaceWidth * 0.40500003f
        val left = cursorX
        val inner = spaceWidth * 1.0f + left
        val two = 2f
        val radius = (left + width - inner) / two
        val centerX = inner + radius
        val centerY = lineY - ascent + (ascent + descent - two * radius) / two + radius
        val stroke = Paint(paint)
        stroke.style = Paint.Style.STROKE
        canvas!!.drawCircle(centerX, centerY, radius, stroke)
        val stemTop = centerY - 0.2f * radius
        canvas!!.drawLine(centerX, stemTop, centerX, centerY + 0.6f * radius, paint)
        canvas!!.drawPoint(centerX, stemTop - radius * 0.3f, paint)
        cursorX += width
    }

    private fun drawPolar() {
        // Two strokes from the same left point: one along the line, one rising at 45 degrees.
        val width = 2.0f * spaceWidth
        val inset = spaceWidth * 0.0f
        val y = lineY - ascent / 8
        paint.strokeWidth = spaceWidth * 0.3f
        canvas!!.drawLine(cursorX + width - inset, y, cursorX + inset, y, paint)
        canvas!!.drawLine(cursorX + inset, y, cursorX + width - inset, y - (width - 2 * inset), paint)
        cursorX += width
    }

    companion object {
        /**
         * Shared by all instances and recoloured each time sharedPaintColored runs.
         */
        var sharedColorPaint: Paint? = null
        var fontCache: MutableMap<String?, Any?>? = null
        /**
         * Formula cache shared across all instances, keyed by spec and compact flag, created on
         * first use.
         */
        var formulaCache: MutableMap<String, FormulaNode>? = null
        /**
         * Loads bitmaps and parses numeric formula trees for every instance.
         */
        val renderUtils = RenderUtils()

        val utils: RenderUtils
            get() = renderUtils

        fun loadBitmap(name: String): android.graphics.Bitmap? = renderUtils.loadBitmap(name)

        private fun findClosingAngle(value: String?, start: Int): Int {
            // Returns the index of the '>' closing the tag, skipping nested pairs, or -1 when
            // missing. Example: in "<a<b>>" from 1 it returns 5.
            val length = value!!.length
            var depth = 0
            var i = start
            while (i < length) {
                val ch = value[i]
                if (ch == '<') {
                    depth++
                } else if (ch == '>') {
                    if (depth == 0) {
                        return i
                    }
                    depth--
                }
                i++
            }
            return -1
        }

        private fun extractAfterColon(token: String): String {
            // Returns the text between the first colon and the matching '>'. Example: "<key:A,b>"
            // gives "A,b".
            val start = token.indexOf(':') + 1
            val end = findClosingAngle(token, start)
            return token.substring(start, if (end < 0) findClosingAngle(token, start) else end)
        }

        private fun extractTag(token: String): String? {
            // Returns the name between '<' and the first colon, or the first '>' when there is no
            // colon; text that doesn't start with '<' gives null. Example: "<expr:X>" gives
            // "expr", "<br>" gives "br".
            if (!token.startsWith("<")) {
                return null
            }
            val colon = token.indexOf(':')
            if (colon != -1) {
                return token.substring(1, colon)
            }
            val close = token.indexOf('>')
            if (close != -1) {
                return token.substring(1, close)
            }
            return null
        }

        /** Whether [text] starts with a tag (`<name:argument>` or `<name>`). */
        fun hasType(text: String): Boolean = extractTag(text) != null

        /** The name of the tag [text] starts with. */
        fun getType(text: String): String? = extractTag(text)

        /** The argument of the tag [text] starts with. */
        fun stripType(text: String): String = extractAfterColon(text)
    }
}
