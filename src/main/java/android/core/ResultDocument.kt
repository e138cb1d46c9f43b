package android.core

/** What a calculator screen's editor shows: the current result and the list of entries. */
open class ResultDocument {
    private var result: CalcResult? = null
    private val entries = Entries()
    private var unitChoice = UnitChoice.FIRST
    private var selected = -1

    fun result(): CalcResult? = result

    fun setResult(value: CalcResult?) {
        result = value
    }

    fun isEmpty(): Boolean = result == null && entries.items().isEmpty()

    fun entries(): Entries = entries

    /** Which angle unit is current, deciding the order of the unit menu. */
    fun unitChoice(): UnitChoice = unitChoice

    fun setUnitChoice(choice: UnitChoice) {
        unitChoice = choice
    }

    fun select(index: Int) {
        selected = index
    }

    fun selectedIndex(): Int = selected

    /** The entries of the document. */
    class Entries {
        private val list = ArrayList<ListEntry>()

        fun items(): List<ListEntry> = list

        fun itemAt(index: Int): ListEntry = list[index]

        fun add(entry: ListEntry) {
            list.add(entry)
        }
    }
}
