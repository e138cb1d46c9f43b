/*
 * Holds a source and a target PrefKey, a label, a tag and a repeat count, and copies or serializes
 * them. Both constructors reset first and then assign, so keys left unset become PrefKey.DEFAULT
 * and the count becomes 1, while label and tag start null. writeTo and readFrom share one binary
 * layout: a presence flag before each nullable field, then the count as an int. The two must keep
 * the same order.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class TextLookup {
    private var label: String? = null
    private var tag: String? = null
    /**
     * The accessors get different JVM names so they don't clash with the explicit getRepeatCount
     * and setRepeatCount functions of the same signature; the same holds for source and target.
     */
    @get:JvmName("repeatCountField") @set:JvmName("repeatCountFieldSet") var repeatCount: Int = 1
    @get:JvmName("sourceField") @set:JvmName("sourceFieldSet") var source: PrefKey? = null
    @get:JvmName("targetField") @set:JvmName("targetFieldSet") var target: PrefKey? = null

    /**
     * With this constructor the target is always PrefKey.DEFAULT.
     */
    constructor(source: PrefKey? = PrefKey.DEFAULT, repeatCount: Int = 1) {
        reset()
        this.source = source
        target = PrefKey.DEFAULT
        this.repeatCount = repeatCount
    }

    constructor(source: PrefKey?, target: PrefKey?, repeatCount: Int = 1) {
        reset()
        this.source = source
        this.target = target
        this.repeatCount = repeatCount
    }

    fun getTarget(): PrefKey? = target

    fun getLabel(): String? = label

    fun setSource(value: PrefKey?) {
        source = value
    }

    fun setTag(value: String?) {
        tag = value
    }

    fun getRepeatCount(): Int = repeatCount

    fun getSource(): PrefKey? = source

    /**
     * Builds through the defaulted constructor and then overwrites all five fields, so the result
     * matches this object.
     */
    fun copy(): TextLookup {
        val result = TextLookup()
        result.source = source
        result.label = label
        result.target = target
        result.tag = tag
        result.repeatCount = repeatCount
        return result
    }

    fun getTag(): String? = tag

    /**
     * Label and tag are left unchanged.
     */
    fun reset() {
        target = PrefKey.DEFAULT
        source = PrefKey.DEFAULT
        repeatCount = 1
    }

    fun setRepeatCount(value: Int) {
        repeatCount = value
    }

    fun setTarget(value: PrefKey?) {
        target = value
    }

    /** A copy of this cell for a keyboard screen. */
    fun toScreenData(): TextLookup {
        // copyFrom then overwrites the constructor values, so the result equals copy().
        val copy = TextLookup(source, target, repeatCount)
        copy.copyFrom(this)
        return copy
    }

    fun copyFrom(other: TextLookup) {
        source = other.source
        label = other.label
        target = other.target
        tag = other.tag
        repeatCount = other.repeatCount
    }

    @Throws(IOException::class)
    fun readFrom(stream: ObjectInputStream, strings: ErrorStrings?) {
        if (stream.readBoolean()) {
            // The ErrorStrings argument is passed to the codec as is.
            source = PrefKey.codec.readEnum(stream, strings)
        } else {
            source = null
        }
        if (stream.readBoolean()) {
            label = stream.readUTF()
        } else {
            label = null
        }
        if (stream.readBoolean()) {
            target = PrefKey.codec.readEnum(stream, strings)
        } else {
            target = null
        }
        if (stream.readBoolean()) {
            tag = stream.readUTF()
        } else {
            tag = null
        }
        // Example: flags true, false, true, true read the source, skip the label, then read the
        // target and the tag, followed by the int count.
        repeatCount = stream.readInt()
    }

    @Throws(IOException::class)
    fun writeTo(stream: ObjectOutputStream) {
        val sourceValue = source
        stream.writeBoolean(sourceValue != null)
        if (sourceValue != null) {
            PrefKey.codec.writeEnum(sourceValue, stream)
        }
        stream.writeBoolean(label != null)
        val s = label
        if (s != null) {
            // writeUTF throws UTFDataFormatException for a string whose modified UTF-8 form
            // exceeds 65535 bytes.
            stream.writeUTF(s)
        }
        stream.writeBoolean(target != null)
        val targetValue = target
        if (targetValue != null) {
            PrefKey.codec.writeEnum(targetValue, stream)
        }
        stream.writeBoolean(tag != null)
        val tagValue = tag
        if (tagValue != null) {
            stream.writeUTF(tagValue)
        }
        stream.writeInt(repeatCount)
    }

    fun setLabel(s: String?) {
        label = s
    }

    companion object {
        // Undoes the XOR applied alternately with two keys, walking from the last character backwards
        @JvmStatic
        fun decodeString(obj: Any): String {
            val str = obj as String
            var next = str.length - 1
            val charArray = CharArray(str.length)
            var i = next
            while (i >= 0) {
                next = i - 1
                charArray[i] = (str[i].toInt() xor 72).toChar()
                // For length 3, indices 2, 1 and 0 are filled, then next becomes -1 and the loop
                // stops.
                if (next < 0) {
                    break
                }
                i -= 2
                charArray[next] = (str[next].toInt() xor 55).toChar()
            }
            return String(charArray)
        }
    }
}
