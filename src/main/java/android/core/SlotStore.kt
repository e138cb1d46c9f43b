/*
 * Reads and writes numbered entries in the current model state's options, keyed by the number's
 * decimal string. Both methods need SessionController and its model state to be non-null.
 */
package android.core

class SlotStore {
    /**
     * A missing key returns a fresh copy of an empty node, while a found record must hold a
     * non-null node.
     */
    fun getEntry(number: Int): Node {
        val oldWayClass = SessionController.getInstance()!!
        val targetClass = oldWayClass.getModelState()!!
        val reference = number.toString()
        val record = targetClass.options.lookup(reference)
        if (record != null) {
            return record.node!!
        }
        return Calculator.CellRules.emptyNode().copyOf(true)
    }

    /**
     * The store keeps a copy of the node, never the caller's instance.
     */
    fun setEntry(number: Int, node: Node) {
        val oldWayClass = SessionController.getInstance()!!
        val targetClass = oldWayClass.getModelState()!!
        val clone = node.copyOf(false)
        val reference = number.toString()
        val record = targetClass.options.lookup(reference)

        // An editable zero removes an existing record unless matchesOption holds for it. For
        // example, setEntry(3, zero) with a non-matching "3" record deletes that record. Otherwise
        // the record is updated in place or inserted.
        if (Calculator.CellRules.isEditable(clone)) {
            if ((clone as Atom).isZero) {
                if (record != null) {
                    if (!targetClass.matchesOption(record)) {
                        targetClass.options.remove(record)
                        return
                    }
                }
            }
        }

        if (record != null) {
            record.setNodeRef(clone)
        } else {
            targetClass.options.put(reference, clone)
        }
    }

    /**
     * Zero maps to a message string, and any other number to its decimal text; for example, 12
     * gives "12".
     */
    fun getEntryText(number: Int): String {
        return if (number == 0) {
            StringFormatter.getMessage(RuleContext.decryptString(""))
        } else {
            number.toString()
        }
    }
}
