/*
 * Holds an editable number as text: a digits builder that may begin with a minus sign, an optional
 * fraction builder, a decimal position that is -1 when absent, and a BufferSign notation. Blank,
 * zero and integer checks read the digits after stripTrailingDot and trimTrailingZeros, dropping
 * the sign unless keepSign is set. toggleSign and deleteRange keep decimalPos in step with edits
 * to digits. Object streams carry digits, fraction, decimalPos, a notation flag and the notation
 * name in that order, and the companion forwards to the instance read and write methods.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class NumberBuffer : Serializable {
    var digits: StringBuilder = StringBuilder()
    var fraction: StringBuilder? = StringBuilder()
    /**
     * Either -1 or an index into digits where the decimal marker is placed by toString.
     */
    var decimalPos: Int = -1
    var notation: BufferSign? = null

    constructor() {}

    /**
     * Both strings must be non-null, since !! throws on null.
     */
    constructor(initialDigits: String?, fraction: String?, notation: BufferSign?) {
        this.digits = StringBuilder(initialDigits!!)
        this.fraction = StringBuilder(fraction!!)
        this.notation = notation
        this.decimalPos = -1
    }

    /**
     * Keeps the given builders themselves, so later edits to them show up in this buffer.
     */
    constructor(initialDigits: StringBuilder, fraction: StringBuilder?, notation: BufferSign?) {
        this.digits = initialDigits
        this.fraction = fraction
        this.notation = notation
        this.decimalPos = -1
    }

    /**
     * Property initialisers run before this body, so copyFrom fills fresh empty builders.
     */
    constructor(other: NumberBuffer) {
        copyFrom(other)
    }

    /**
     * A leading minus, ASCII or U+2212, is dropped unless keepSign is true; what is left counts as
     * blank when it is empty or trimTrailingZeros leaves nothing.
     */
    fun isBlank(keepSign: Boolean = false): Boolean {
        val stringBuilder: StringBuilder = digits
        val buffer = StringFormatter.stripTrailingDot(stringBuilder.toString())
        val s = if (!keepSign && !buffer.isEmpty() && (buffer.get(0) == '\u2212' || buffer.get(0) == '-'))
            buffer.substring(1)
        else
            buffer
        return s.isEmpty() || s == ""
                || Evaluator3.getCurrent().trimTrailingZeros(s, 0) == ""
    }

    val hasDecimalPoint: Boolean
        get() = decimalPos != -1

    val isEmptyDigits: Boolean
        get() = digits.toString() == ""

    val isDefaultDigits: Boolean
        get() = digits.toString() == ""

    /**
     * Removes or inserts a leading minus and shifts decimalPos by one to match, e.g. digits 125
     * with decimalPos 2 become -125 with decimalPos 3; while isInteger() is true nothing changes.
     */
    fun toggleSign() {
        if (isInteger()) {
            return
        }

        if (this.isNegative) {
            digits.deleteCharAt(0)
            if (decimalPos != -1) {
                decimalPos--
            }
        } else {
            digits.insert(0, '-')

            if (decimalPos != -1) {
                decimalPos++
            }
        }
    }

    /**
     * The range must end at or before decimalPos; that position then moves left by the deleted
     * length, e.g. deleting 0 to 1 with decimalPos 3 leaves 2.
     */
    fun deleteRange(from: Int, to: Int) {
        Checks.check(this.decimalPos == -1 || to <= this.decimalPos)
        digits.delete(from, to)
        if (this.decimalPos != -1) {
            this.decimalPos -= (to - from)
        }
    }

    /**
     * Empties both builders in place and clears decimalPos; fraction must be non-null.
     */
    fun reset(notation: BufferSign?) {
        digits.setLength(0)
        fraction!!.setLength(0)
        this.notation = notation
        resetDecimalPos()
    }

    fun resetDecimalPos() {
        decimalPos = -1
    }

    /**
     * Copies text into this buffer's own builders instead of sharing other's, so later edits stay
     * separate; this fraction must be non-null.
     */
    fun copyFrom(other: NumberBuffer) {
        digits.setLength(0)
        digits.append(other.digits)

        fraction!!.setLength(0)
        fraction!!.append(other.fraction)

        notation = other.notation
        decimalPos = other.decimalPos
    }

    fun isEmpty(): Boolean {
        return digits.length == 0 && fraction!!.length == 0
    }

    /**
     * A null fraction and an empty one count as the same, so two buffers without a fraction match;
     * otherwise the texts must be equal.
     */
    fun hasSameFraction(other: NumberBuffer): Boolean {
        val empty2 = other.fraction == null || other.fraction!!.length == 0 || other.fraction.toString() == ""
        val empty1 = fraction == null || fraction!!.length == 0 || fraction.toString() == ""
        if (empty2 != empty1) {
            return false
        }
        return empty1 || fraction.toString() == other.fraction.toString()
    }

    /**
     * Compares fraction with null and empty alike, then notation identity, decimalPos and digits
     * text, in that order.
     */
    fun isEquivalentTo(other: NumberBuffer?, comparator: Compare): Boolean {
        return when {
            this === other -> true
            other == null -> false
            !hasSameFraction(other) -> false
            this.notation !== other.notation -> false
            this.decimalPos != other.decimalPos -> false
            digits.toString() != other.digits.toString() -> false
            else -> true
        }
    }

    /**
     * Holds when digits are blank under keepSign and the fraction is empty.
     */
    fun isInteger(keepSign: Boolean = false): Boolean {
        return this.isBlank(keepSign) && (fraction!!.length == 0 || fraction.toString() == "")
    }

    fun hasFraction(): Boolean {
        return fraction!!.length > 0
    }

    fun containsSeparator(): Boolean {
        val value = digits.toString()
        return value.indexOf("", 0, false) != -1
    }

    val isNegative: Boolean
        get() {
            // Both ASCII minus and U+2212 count as a sign.
            return digits.length > 0 && (digits.get(0) == '-' || digits.get(0) == '\u2212')
        }

    val isZero: Boolean
        get() {
            val stringBuilder: StringBuilder = digits
            val digitsStr = StringFormatter.stripTrailingDot(stringBuilder.toString())
            // Zero needs digits that are empty or trim to nothing and an empty fraction; the sign
            // is not stripped first, unlike isBlank's default.
            return (digitsStr == "" || Evaluator3.getCurrent().trimTrailingZeros(digitsStr, 0) == "") &&
                    (fraction!!.length == 0 || fraction.toString() == "")
        }

    override fun equals(other: Any?): Boolean {
        when {
            (this === other) -> return true
            (other == null) -> return false
            (NumberBuffer::class.java != other.javaClass) -> return false
            else -> {
                val numberBuffer = other as NumberBuffer
                // Unlike isEquivalentTo, a null fraction matches only another null fraction here.
                return when {
                    (if (this.fraction == null) numberBuffer.fraction != null
                    else this.fraction.toString() != numberBuffer.fraction.toString()) -> false
                    (this.notation !== numberBuffer.notation) -> false
                    (this.decimalPos != numberBuffer.decimalPos) -> false
                    (this.digits.toString() != numberBuffer.digits.toString()) -> false
                    else -> true
                }
            }
        }
    }

    val isMinusSign: Boolean
        get() {
            // True only when the digits are a lone minus sign, ASCII or U+2212.
            return digits.length == 1
                    && (digits.get(0) == '-' || digits.get(0) == '\u2212')
        }

    /**
     * Splits digits at decimalPos and rejoins them around a marker string, then appends the
     * fraction behind another string only when the fraction is non-empty.
     */
    override fun toString(): String {
        var value: String = digits.toString()
        if (decimalPos != -1) {
            val head = value.substring(0, decimalPos)
            val marker = ""
            val tail = value.substring(decimalPos)
            value = head + marker + tail
        }
        value = if (fraction!!.length > 0)
            value + "" + fraction
        else
            value
        return value
    }

    /**
     * Reads fields in the order writeToStream writes them; version must be non-null. Afterwards it
     * removes two strings from digits, deletes one further match found past index 0, and may
     * switch the notation.
     */
    fun readFromStream(stream: ObjectInputStream, version: ErrorStrings?) {
        digits.setLength(0)
        digits.append(stream.readUTF())
        fraction!!.setLength(0)
        fraction!!.append(stream.readUTF())
        decimalPos = stream.readInt()
        // Streams older than version 65 carry an extra int, which is skipped.
        if (!version!!.isAtLeastMajor(65)) {
            stream.readInt()
        }

        // The notation is replaced only when the flag is set, otherwise the current one stays;
        // BufferSign.valueOf throws on an unknown name.
        val notation = stream.readBoolean()
        if (notation) {
            val name = stream.readUTF()
            this.notation = BufferSign.valueOf(name)
        }

        if (digits.contains(ComplexOps.decodeString(""))) {
            val replaced = digits.toString().replace(ComplexOps.decodeString(""), "", false)
            digits.setLength(0)
            digits.append(replaced)
        }

        if (digits.contains(NameStrings.xorDecode(""))) {
            val stripped = digits.toString().replace(NameStrings.xorDecode(""), "", false)
            digits.setLength(0)
            digits.append(stripped)
        }

        val bullOffset = digits.toString().indexOf(NameStrings.xorDecode(""))
        if (bullOffset > 0) {
            digits.deleteCharAt(bullOffset)
            if (digits.length == 0) {
                digits.append("")
            }
        }

        // Any digit from 'A' to 'F' switches the buffer to the hexadecimal notation.
        val hexLetters = digits.length
        var i = 0
        while (i < hexLetters) {
            val letter = digits.get(i)
            // Only uppercase codes 65 to 70 trigger the switch, and scanning stops at the first
            // one.
            if (letter.code >= 65 && letter.code <= 70) {
                this.notation = BufferSign.l
                return
            }
            i++
        }
    }

    fun writeToStream(stream: ObjectOutputStream) {
        stream.writeUTF(digits.toString())
        stream.writeUTF(fraction.toString())
        stream.writeInt(decimalPos)
        // The boolean ahead of the name tells the reader whether a name follows.
        stream.writeBoolean(notation != null)
        if (notation != null) {
            stream.writeUTF(notation!!.name)
        }
    }

    companion object {
        @JvmField
        val recordIo: SerializableRecordIo = SerializableRecordIo()

        /**
         * Static entry points that forward to the instance read and write methods.
         */
        @JvmStatic
        fun readFrom(buffer: NumberBuffer, stream: ObjectInputStream, version: ErrorStrings?) {
            buffer.readFromStream(stream, version)
        }

        @JvmStatic
        fun writeTo(buffer: NumberBuffer, stream: ObjectOutputStream) {
            buffer.writeToStream(stream)
        }
    }
}
