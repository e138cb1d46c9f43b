package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

// Reads and writes optional KeypadState objects, preceded by a presence flag.

/**
 * Codec for nullable [KeypadState] payloads.
 */
class NullableStreamCodec {
    /** Writes a boolean presence marker and, if the state is present, the state itself. */
    @Throws(IOException::class)
    fun write(output: ObjectOutputStream, state: KeypadState?) {
        // Write a boolean flag indicating whether the state is non-null
        output.writeBoolean(state != null)
        // If non-null, encode the nested state object
        state?.writeState(output)
    }

    /** Reads the presence flag, loading the state when present, or returning null otherwise. */
    @Throws(IOException::class)
    fun read(input: ObjectInputStream, version: ErrorStrings?): KeypadState? {
        // If the flag indicates a state is present, read and return it
        return if (input.readBoolean()) {
            val state = KeypadState()
            state.readState(input, version)
            state
        } else {
            // If no state was recorded, return null
            null
        }
    }
}
