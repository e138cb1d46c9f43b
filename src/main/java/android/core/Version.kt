/*
 * Stores a three-part version number with ordering checks, text formatting and stream reading and
 * writing in major, minor, patch order. readFrom fills this instance, but writeTo emits the values
 * from Versions.provider, so writing and then reading back yields the provider's version.
 * isAtLeast compares part by part, and the companion supplies a string unmasking helper.
 */
package android.core

import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class Version {

    var major: Int = 0
    var minor: Int = 0
    var patch: Int = 0

    constructor(major: Int, minor: Int, patch: Int) {
        this.major = major
        this.minor = minor
        this.patch = patch
    }

    constructor() {}

    fun readFrom(stream: ObjectInputStream) {
        // The order must match writeTo: major, minor, then patch.
        major = stream.readInt()
        minor = stream.readInt()
        patch = stream.readInt()
    }

    // Writes the version held by Versions.provider, not the fields of this instance
    fun writeTo(stream: ObjectOutputStream) {
        // createSettings is called separately for each of the three parts.
        stream.writeInt(Versions.provider.createSettings().major)
        stream.writeInt(Versions.provider.createSettings().minor)
        stream.writeInt(Versions.provider.createSettings().patch)
    }

    /** The last part of the version (see [patch]). */
    fun getLimit(): Int = patch

    /**
     * Writes the same patch field that getLimit reads.
     */
    fun setLimit(value: Int) {
        patch = value
    }

    fun isAtLeastMajor(major: Int): Boolean {
        // Minor and patch are zero, so any version with that major, such as 3.0.0 or 3.9.2 against
        // 3, passes.
        return isAtLeast(Version(major, 0, 0))
    }

    fun isAtLeast(major: Int, minor: Int, patch: Int): Boolean {
        return isAtLeast(Version(major, minor, patch))
    }

    fun isAtLeast(o: Version): Boolean {
        // Compares major, then minor, then patch, deciding at the first difference: 2.1.0 is at
        // least 2.0.5 because minor 1 beats 0, and equal versions return true.
        if (this.major > o.major) {
            return true
        } else if (this.major < o.major) {
            return false
        }
        if (this.minor > o.minor) {
            return true
        } else if (this.minor < o.minor) {
            return false
        }
        return this.patch >= o.patch
    }

    fun format(): String {
        var r = major.toString() + "" + minor
        // A zero patch is left out of the text.
        if (patch != 0) {
            r += "" + patch
        }
        return r
    }

    override fun toString(): String {
        return format()
    }

    companion object {
        // Decodes a string whose characters are XOR-masked alternately with 0x21 and 0x0b
        @JvmStatic
        fun objectToString(o: Any?): String {
            val s = o as String
            val length = s.length
            val cs = CharArray(length)
            // Uses the same backward two-step walk as DecimalRange2.decode: the last character and
            // every second one before it take 0x21, the others 0x0b, and an empty string returns
            // empty.
            var i = length - 1
            while (i >= 0) {
                val charAt = s[i]
                val i1 = i - 1
                cs[i] = (charAt.code xor 0x21).toChar()
                if (i1 < 0) {
                    break
                }
                i -= 2
                cs[i1] = (s[i1].code xor 0xb).toChar()
            }
            return String(cs)
        }
    }
}
