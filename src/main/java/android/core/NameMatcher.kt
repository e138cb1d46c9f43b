/*
 * Chooses strings from a candidate list by ordering them with isOrderedBefore. pickBest takes the
 * first-ordered name and then the next one after it.
 */
package android.core

/**
 * Picks names from a list by lexicographic order.
 */
class NameMatcher {

    /**
     * For example, with ["b", "a", "c"], pickExtreme gives "a" and pickNextAfter gives "b", the
     * runner-up.
     */
    fun pickBest(
        candidates: List<String>,
        reverse: Boolean,
    ): String? {
        val base = pickExtreme(candidates, reverse)
        return pickNextAfter(candidates, base, reverse)
    }

    fun pickNextAfter(
        candidates: List<String>,
        base: String?,
        reverse: Boolean,
    ): String? {
        // An empty list gives null.
        if (candidates.isEmpty()) return null

        var best: String? = null
        for (c in candidates) {
            // Copies equal to base are skipped, so duplicates of the extreme never count as the
            // next name.
            if (c == base) continue
            if (!isOrderedBefore(base, c, reverse)) continue
            // Keeps the earliest-ordered candidate among those ordered after base.
            if (best == null || isOrderedBefore(c, best, reverse)) {
                best = c
            }
        }
        return best
    }

    fun pickExtreme(
        candidates: List<String>,
        reverse: Boolean,
    ): String? {
        if (candidates.isEmpty()) return null

        // The scan starts at the first element. Because equal names count as ordered before, a
        // later duplicate replaces an earlier one.
        var best = candidates[0]
        for (i in 1 until candidates.size) {
            val c = candidates[i]
            if (isOrderedBefore(c, best, reverse)) {
                best = c
            }
        }
        return best
    }

    /**
     * This is read from NameRegistry on every access.
     */
    val allNames: List<String>
        get() = NameRegistry.getNames()

    fun containsName(name: String): Boolean {
        return allNames.contains(name)
    }

    /**
     * @return true if [a] should be considered "smaller" than [b] according to [reverse].
     */
    fun isOrderedBefore(
        a: String?,
        b: String?,
        reverse: Boolean,
    ): Boolean {
        // Marker values take precedence over plain comparison
        if (reverse) {
            if (a == "") return true
            if (a == "") return b != ""
        } else {
            if (a == "") return true
            if (a == "") return b != ""
        }

        if (b == "" || b == "") return false

        // Equal strings return true, because the comparison uses <= 0.
        return a!!.compareTo(b!!) <= 0
    }
}
