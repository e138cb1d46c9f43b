/*
 * Helpers over ActionType2: a one-way mapping to a paired key, a swap of two inverse pairs,
 * serialization of a nullable key by name, and pass-throughs to the enum's named groups.
 * readNullableKey and writeNullableKey form a matched pair. The stream holds a boolean presence
 * flag, followed by the constant's name in modified UTF-8 only when the flag is true.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class EnumHelper {
    // Maps each key to its paired key; unexpected keys are reported and fall back to j
    fun normalizeKey(flag: ActionType2): ActionType2 = when(flag) {
        ActionType2.B -> ActionType2.Qa
        ActionType2.qd -> ActionType2.Vb
        ActionType2.GC -> ActionType2.ta
        ActionType2.H -> ActionType2.ob
        ActionType2.Ld -> ActionType2.pB
        ActionType2.iC -> ActionType2.x
        ActionType2.KC -> ActionType2.tc_2
        ActionType2.wB -> ActionType2.ic
        ActionType2.oA -> ActionType2.Xb
        ActionType2.Ua -> ActionType2.LB
        ActionType2.X -> ActionType2.Ta
        ActionType2.rB -> ActionType2.QC
        else -> {
            // Reports the unexpected key by name; if fail returns, j becomes the result.
            Assert.fail("$flag")
            ActionType2.j
        }
    }

    /**
     * Each values* method returns the matching ActionType2 group as given by the enum.
     */
    fun valuesPrimary(): Array<ActionType2> = ActionType2.primaryGroup()

    fun valuesSecondary(): Array<ActionType2> = ActionType2.secondaryGroup()

    fun valuesTertiary(): Array<ActionType2> = ActionType2.tertiaryGroup()

    // Swaps the two pairs of mutually inverse keys; all other keys stay unchanged
    fun inverseKey(flag: ActionType2): ActionType2 = when (flag) {
        // The mapping is its own inverse: applying inverseKey twice gives back the original key,
        // e.g. yA becomes p and then yA again.
        ActionType2.yA -> ActionType2.p
        ActionType2.rc -> ActionType2.aa
        ActionType2.p -> ActionType2.yA
        ActionType2.aa -> ActionType2.rc
        else -> flag
    }

    /**
     * version is not read. A stored name that no longer matches a constant makes valueOf throw
     * IllegalArgumentException instead of returning null.
     */
    @Throws(IOException::class)
    fun readNullableKey(stream: ObjectInputStream, version: Version?): ActionType2? = if(stream.readBoolean()) {
        val s = stream.readUTF()
        ActionType2.valueOf(s)
    } else null

    @Throws(IOException::class)
    fun writeNullableKey(flag: ActionType2?, stream: ObjectOutputStream) {
        // The flag is written first so the reader knows whether a name follows; a null key writes
        // only false.
        stream.writeBoolean(flag != null)
        if(null != flag) {
            stream.writeUTF(flag.name)
        }
    }

    fun valuesExtra(): Array<ActionType2> = ActionType2.extraGroup()

    fun valuesLast(): Array<ActionType2> = ActionType2.lastGroup()

    fun valuesMiddle(): Array<ActionType2> = ActionType2.middleGroup()

    fun valuesAlt(): Array<ActionType2> = ActionType2.altGroup()

    fun valuesAltTwo(): Array<ActionType2> = ActionType2.altTwoGroup()

    fun valuesAltThree(): Array<ActionType2> = ActionType2.altThreeGroup()

    fun valuesAltFour(): Array<ActionType2> = ActionType2.altFourGroup()

    fun valuesAltFive(): Array<ActionType2> = ActionType2.altFiveGroup()
}
