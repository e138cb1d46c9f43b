package android.core

/** Which states of a key slot count as special (set when the settings keys are restricted). */
object ActionRegistry {

    private val special: Set<Flag> = setOf(Flag.LOCKED, Flag.DISABLED, Flag.HIDDEN)

    @JvmStatic
    fun specialValues(): Set<Flag> = special
}
