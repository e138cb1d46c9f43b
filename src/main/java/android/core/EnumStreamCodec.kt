/*
 * Writes PrefKey enum values to a Java object stream as their name in UTF form, and reads them
 * back with valueOf. On read, a few stored names are first rewritten to other names, so older
 * spellings still map to a current constant.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class EnumStreamCodec {
    @Throws(IOException::class)
    fun readEnum(input: ObjectInputStream, prefKey: Version?): PrefKey {
        var name: String? = input.readUTF()
        if (name != null) {
            // The hashCode switch only pre-filters; each case still checks equality before
            // renaming, and a name that matches no case passes through unchanged.
            when (name.hashCode()) {
                874097760 -> if (name == StringDecoder.decode("")) {
                    name = ValueCell.decodeText("")
                }

                -826731499 -> if (name == StringDecoder.decode("")) {
                    name = ValueCell.decodeText("")
                }

                -958777135 -> if (name == ValueCell.decodeText("")) {
                    name = StringDecoder.decode("")
                }
            }
        }
        // valueOf throws IllegalArgumentException for a name with no PrefKey constant, so an
        // unknown stored name fails the whole read.
        return PrefKey.valueOf(name!!)
    }

    @Throws(IOException::class)
    fun writeEnum(enumValue: PrefKey, output: ObjectOutputStream) {
        output.writeUTF(enumValue.name)
    }
}
