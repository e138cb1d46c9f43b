/*
 * Tracks state for a host: a selection flag, a lock flag, a hit count, a rank, nine minimum values
 * and one nullable slot per model option plus one. It reads the current model state from the
 * SessionController singleton twice: once to size the slots array at construction and again in
 * toStateList. toStateList writes the flags as 1 or 0, then the kept slots, the nine minimums, the
 * rank and the hit count, in a fixed order.
 */
package android.core

class ValueTracker(private val host : TrackerHost) {

    private var selected = false

    private var hitCount = 0

    private var rank = 0

    private var locked = false

    /**
     * All nine start at Int.MAX_VALUE and are written out by toStateList in this declaration
     * order.
     */
    private var minStart = Int.MAX_VALUE
    private var minEnd = Int.MAX_VALUE
    private var minCost = Int.MAX_VALUE
    private var minDepth = Int.MAX_VALUE
    private var minWidth = Int.MAX_VALUE
    private var minHeight = Int.MAX_VALUE
    private var minSpan = Int.MAX_VALUE
    private var minGap = Int.MAX_VALUE
    private var minScore = Int.MAX_VALUE

    /**
     * Sized once at construction from the option count plus one, so 4 options give 5 slots.
     * Building a tracker therefore needs a session and model state, and the array is not resized
     * if the options change later.
     */
    private var slots = Array<Int?>(computeSlotCount()) { null }

    fun setMinEnd(e : Int) { minEnd = e }
    fun setLocked(l : Boolean) { locked = l }
    fun setMinStart(i : Int) { minStart = i }
    fun setHitCount(i : Int) {
        hitCount = i
    }
    fun getRank(): Int {
        return rank
    }
    fun setMinSpan(d : Int) { minSpan = d }
    fun indexOf(s : String) : Int {
        val state = SessionController.instance!!.getModelState()!!
        val size = state.options.getItems().size
        // The first branch returns the option count, which is the index of the extra last slot;
        // other names use the options' own lookup.
        return when {
            s == "" -> size
            else -> state.options.indexOf(s)
        }
    }
    fun toStateList() : List<Any?> {
        val state = SessionController.instance!!.getModelState()!!
        return mutableListOf<Any?>().apply {
            add(if (locked) 1 else 0)
            add(if (selected) 1 else 0)
            val size = state.options.getItems().size
            // Slots beyond the known options are always kept; the others only when fixed
            for (i in slots.indices) {
                // Example: with 3 options, 4 slots and only option 1 fixed, slots 1 and 3 are
                // written, so the list length depends on how many options are fixed.
                if (i < size && !state.options.get(i).isFixed()) continue
                add(slots[i])
            }
            add(minStart)
            add(minEnd)
            add(minCost)
            add(minDepth)
            add(minWidth)
            add(minHeight)
            add(minSpan)
            add(minGap)
            add(minScore)
            add(rank)
            add(hitCount)
        }
    }

    fun setMinCost(i : Int) {minCost = i }
    fun setSelected(z : Boolean) { selected = z }
    fun getSlots(): Array<Int?> {
        return slots
    }
    fun setRank(k: Int) {rank = k }
    fun setMinWidth(j : Int) { minWidth = j }
    fun setMinHeight(i : Int) { minHeight = i }
    fun setMinGap(i : Int) {
        minGap = i
    }
    fun setMinDepth(i: Int) {
        minDepth = i
    }
    fun setMinScore(c: Int) {
        minScore = c
    }

    fun computeSlotCount(): Int {
        // Throws if there is no session or model state, because both lookups assert non-null.
        val state = SessionController.instance!!.getModelState()!!
        return state.options.getItems().size + 1
    }
}
