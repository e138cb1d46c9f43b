/*
 * Extends CalcState with a boolean flag and an optional NodeRecord payload, and keeps both in step
 * with the base state through stream reads, saves, copies and resets. Reading, saving and copying
 * each handle the base class first, so the flag and then the payload follow the base fields in the
 * stream.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.ParseException

class FlaggedRecord : CalcState() {
    private var flag = false
    private var payload: NodeRecord? = null

    @Throws(IOException::class, ClassNotFoundException::class, ParseException::class)
    override fun readState(stream: ObjectInputStream, version: Version) {
        super.readState(stream, version)
        flag = stream.readBoolean()
        // Streams older than major version 44 have no payload, so it is set to null; save always
        // writes it, so reads must follow save's order of base state, flag, payload.
        if (version.isAtLeastMajor(44)) {
            payload = NodeRecord.readFromStream(stream, version)
        } else {
            payload = null
        }
    }

    /**
     * Clears only the flag and keeps the payload, unlike resetDefaults, which clears both.
     */
    override fun reset() {
        flag = false
        super.reset()
    }

    @Throws(IOException::class)
    override fun save(stream: ObjectOutputStream) {
        super.save(stream)
        stream.writeBoolean(flag)
        NodeRecord.writeToStream(payload, stream)
    }

    override fun resetDefaults() {
        super.resetDefaults()
        flag = false
        payload = null
    }

    override fun copyFrom(other: Session) {
        Assert.check(other is FlaggedRecord)
        val source = other as FlaggedRecord
        super.copyFrom(other)
        flag = source.flag
        // Only the reference is assigned, so both records share the same payload object.
        payload = source.payload
    }

    fun getPayload(): NodeRecord? {
        return payload
    }

    fun setFlag(value: Boolean) {
        flag = value
    }

    fun setPayload(value: NodeRecord?) {
        payload = value
    }

    fun isFlag(): Boolean {
        return flag
    }
}
