/*
 * Holds a set of number-formatting values and the Evaluator2 they format with. setDefaults fills
 * them from fixed defaults, loadFromPreferences from AppSettings, and copyFrom or copy from
 * another instance. They are read back directly or through lookup methods that map a NumberBase or
 * EvalFlags value to one field. Neither setDefaults nor loadFromPreferences touches paint, so it
 * keeps whatever setPaint or setBuilder last stored.
 */
package android.core

class FormatSettings2 {
    var fontSize = 0

    var spacing = 0

    var autoSize = false

    var decimalSeparator = '\u0000'

    var groupSeparator = '\u0000'

    var padChar = '\u0000'

    /**
     * Renames the generated setter so it does not clash on the JVM with the explicit
     * setPaint(Evaluator2?) function below, which has the same signature.
     */
    @set:JvmName("setPaintValue")
    var paint: Evaluator2? = null

    var indentWidth = 0

    var tabWidth = 0

    var breakIndex = 0

    var wrapping = false

    var baseSize = 0

    var rightMargin = 0

    var maxWidth = 0

    var lineHeight = 0

    var lineSpacing = 0

    var leftMargin = 0
    var enabled = false

    /**
     * Only NumberBase.E has a spacing; every other base gets 0.
     */
    fun getSpacingFor(nBase: NumberBase) : Int {
        return when(nBase) {
            NumberBase.c -> 0
            NumberBase.L -> 0
            NumberBase.E -> spacing
            NumberBase.l -> 0
        }
    }

    /**
     * Each base reads its own field: E reads fontSize, while c, L and l read baseSize, maxWidth
     * and lineSpacing.
     */
    fun getSizeFor(nBase: NumberBase) : Int {
        return when(nBase) {
            NumberBase.c -> baseSize

            NumberBase.L -> maxWidth

            NumberBase.E -> fontSize

            NumberBase.l -> lineSpacing
        }
    }

    /**
     * AUTO has no margin field and returns -1. Both engineering modes share breakIndex.
     */
    fun getMarginFor(flags: EvalFlags) : Int {
        return when(flags) {
            EvalFlags.AUTO -> -1

            EvalFlags.FIXED -> indentWidth

            EvalFlags.SCIENTIFIC -> tabWidth
            EvalFlags.ENGINEERING, EvalFlags.ENGINEERING_SI -> breakIndex
        }
    }

    /**
     * Throws a NullPointerException if no engine has been set through setPaint or setBuilder.
     */
    fun getPaintStyle() : DecimalMath {
        return paint!!.decimalMath
    }

    /**
     * Returns a new instance with every field copied. paint is copied as a reference, so both
     * instances share one engine.
     */
    fun copy() : FormatSettings2 {
        val copy = FormatSettings2()

        copy.fontSize = fontSize
        copy.spacing = spacing
        copy.autoSize = autoSize
        copy.decimalSeparator = decimalSeparator
        copy.groupSeparator = groupSeparator
        copy.padChar = padChar
        copy.indentWidth = indentWidth
        copy.tabWidth = tabWidth
        copy.breakIndex = breakIndex
        copy.wrapping = wrapping
        copy.baseSize = baseSize
        copy.rightMargin = rightMargin
        copy.maxWidth = maxWidth
        copy.lineHeight = lineHeight
        copy.lineSpacing = lineSpacing
        copy.leftMargin = leftMargin
        copy.enabled = enabled
        copy.paint = paint

        return copy
    }

    /**
     * Resets every field except paint. tabWidth and breakIndex become -1, the same value
     * getMarginFor returns for AUTO.
     */
    fun setDefaults() {
        fontSize = 12

        spacing = 3

        autoSize = true

        decimalSeparator = '.'

        groupSeparator = ' '

        padChar = ' '

        indentWidth = 6

        tabWidth = -1

        breakIndex = -1

        wrapping = true

        baseSize = 16

        rightMargin = 8

        maxWidth = 16

        lineHeight = 8

        lineSpacing = 16

        leftMargin = 4

        enabled = false
    }

    fun copyFrom(other: FormatSettings2) {
        fontSize = other.fontSize
        spacing = other.spacing
        autoSize = other.autoSize
        decimalSeparator = other.decimalSeparator
        groupSeparator = other.groupSeparator
        padChar = other.padChar
        indentWidth = other.indentWidth
        tabWidth = other.tabWidth
        breakIndex = other.breakIndex
        wrapping = other.wrapping
        baseSize = other.baseSize
        rightMargin = other.rightMargin
        maxWidth = other.maxWidth
        lineHeight = other.lineHeight
        lineSpacing = other.lineSpacing
        leftMargin = other.leftMargin
        enabled = other.enabled
        paint = other.paint
    }

    /** Reloads the settings from the preferences for the state [allowed] (see [loadFromPreferences]). */
    fun setAllowed(allowed: Boolean) = loadFromPreferences(allowed)

    /** Sets the engine whose math the settings format numbers with ([paint]). */
    fun setBuilder(builder: Evaluator2?) {
        paint = builder
    }

    /** Sets the engine whose math the settings format numbers with ([paint]). */
    fun setPaint(builder: Evaluator2?) {
        paint = builder
    }

    /**
     * Only fontSize and spacing depend on z, and both are read for NumberBase.E. Every other field
     * is read regardless of z, and paint is left as it is.
     */
    fun loadFromPreferences(z: Boolean) {
        val settings = AppSettings.instance
        val base = NumberBase.E


        fontSize = settings.getFontSizeFor(base, z)
        spacing = settings.getSpacingFor(base, z)

        autoSize = settings.isEnabled()

        decimalSeparator = settings.getDecimalChar()

        groupSeparator = settings.getSeparator()

        padChar = settings.getGroupChar()

        indentWidth = settings.getAngleStep()

        tabWidth = settings.getDecimalStart()

        breakIndex = settings.getDecimalEnd()

        wrapping = settings.isFixed()

        baseSize = settings.getBaseDecimal()

        rightMargin = settings.getRounding()

        maxWidth = settings.getMaxWidth()

        lineHeight = settings.getBufferCount()

        lineSpacing = settings.getBaseHex()

        leftMargin = settings.getLeftMargin()

        enabled = settings.isScaled()
    }

    companion object {
        // The encoded literals were blanked: the argument comes back unchanged.
        @JvmStatic
        fun decode(encoded: Any): String = encoded.toString()

        // Decodes from the last character backwards, alternating two XOR keys
        @JvmStatic
        fun decodeXor(o: Any) : String {
            // The cast throws ClassCastException for anything but a String. The output always has
            // the same length as the input.
            val s = o as String

            var char0 = 0.toChar()
            val charArray = CharArray(s.length)
            var i1 = 0
            var i2 = charArray.size - 1

            // Each turn of the loop fills two positions, moving toward index 0: the current one
            // with key 0x50 and the one before it with 0x0c. Counting starts at the end, so the
            // length decides which key a position gets. For length 3, indexes 2 and 0 use 0x50 and
            // index 1 uses 0x0c.
            while(i2 >= 0) {
                char0 = s.get(i2)
                i1 = i2 - 1

                var c = char0.code.xor(0x50).toChar()

                charArray[i2] = c

                i2 = i1

                // Stops when an odd length leaves no partner position for the second key.
                if (i1 < 0) {
                    break
                }

                char0 = s.get(i1)
                i1 = i2 - 1

                c = char0.code.xor(0x0c).toChar()

                charArray[i2] = c

                i2 = i1
            }

            return String(charArray)
        }
    }
}
