/*
 * Creates the shared ElementViewFactory lazily and checks whether an item is a paged builder ready
 * for use.
 */
package android.core

class GateHelper {
    /**
     * Creates and stores an instance only when none is set, then returns whatever the companion
     * holds.
     */
    fun getSingleton(): ElementViewFactory? {
        if (ElementViewFactory.Companion.getInstance() == null) {
            ElementViewFactory.Companion.setInstance(ElementViewFactory())
        }
        return ElementViewFactory.Companion.getInstance()
    }

    /**
     * Non-PAGED items fail at once. For the EDITABLE page type, the cached node must also be
     * editable and entering. The item then passes if all pages are built or, failing that, all are
     * present.
     */
    fun isValidItem(item: BaseItem): Boolean {
        if (item.createKind() != ItemKind.PAGED) {
            return false
        }
        // This cast assumes that every item whose kind is PAGED is a PagedNodeBuilder.
        val pageable = item as PagedNodeBuilder
        if (pageable.pageType == Filter.EDITABLE) {
            val node = item.cached
            if (!Calculator.CellRules.isEditable(node)) {
                return false
            }

            if (!(node as Atom).isEntering()) {
                return false
            }
        }

        if (pageable.allPagesBuilt()) {
            return true
        } else return pageable.allPagesPresent()

    }
}
