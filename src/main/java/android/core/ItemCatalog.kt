/*
 * Builds a fixed list of ValueHolder entries once, when the object is first used. Most entries
 * come from ListStrings and LabelStrings lookups and one is built straight from a string. The
 * object also offers two string-wrapping helpers.
 */
package android.core

object ItemCatalog {
    val items: List<ValueHolder>

    /**
     * The list order is fixed. When the format is not Mode2.DEFAULT, two entries are inserted
     * after the fourth and one is appended at the end. That gives 17 entries in the default format
     * and 20 otherwise.
     */
    init {
        val list: MutableList<ValueHolder> = ArrayList<ValueHolder>()
        list.add(ValueHolder(ListStrings.get("")))
        list.add(ValueHolder(LabelStrings.get("")))
        list.add(ValueHolder(ListStrings.get("")))
        list.add(ValueHolder(LabelStrings.get("")))
        // The format is read only during object initialization, so later format changes do not
        // change items.
        if (AppState.getFormat() !== Mode2.DEFAULT) {
            list.add(ValueHolder(ListStrings.get("")))
            list.add(ValueHolder(LabelStrings.get("")))
        }
        list.add(ValueHolder(ListStrings.get("")))
        list.add(ValueHolder(LabelStrings.get("")))
        list.add(ValueHolder(ListStrings.get("")))
        list.add(ValueHolder(LabelStrings.get("")))
        list.add(ValueHolder(ListStrings.get("")))
        list.add(ValueHolder(LabelStrings.get("")))
        list.add(ValueHolder(ListStrings.get("")))
        list.add(ValueHolder(LabelStrings.get("")))
        list.add(ValueHolder(ListStrings.get("")))
        list.add(ValueHolder(LabelStrings.get("")))
        list.add(ValueHolder(ListStrings.get("")))
        list.add(ValueHolder(""))
        list.add(ValueHolder(LabelStrings.get("")))
        if (AppState.getFormat() !== Mode2.DEFAULT) {
            list.add(ValueHolder(ListStrings.get("")))
        }
        items = list
    }

    fun wrapLabel(label: String): String {
        return "" + label + ""
    }

    /**
     * Accepts null, which ends up in the result as the text null.
     */
    fun wrapText(text: String?): String {
        return "" + text + ""
    }
}
