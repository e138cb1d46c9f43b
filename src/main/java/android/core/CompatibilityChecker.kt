package android.core

// Tells whether an index is one of those accepted for a given flag.

class CompatibilityChecker {
    /**
     * Returns true if the given index is accepted for the given flag.
     */
    fun isCompatible(flag: Flag?, index: Int): Boolean {
        if (flag == Flag.EVEN_ONLY && (index == 0 || index == 2)) return true
        if (flag == Flag.SKIP_THIRD && (index == 0 || index == 1 || index == 3)) return true
        if ((flag == Flag.FIRST_ONLY || flag == Flag.LEADING_ONLY) && index == 0) return true
        if (flag == Flag.HEAD_ONLY && index == 0) return true
        return (flag == Flag.SECOND_ONLY && index == 1)
    }
}
