package android.core

/** Something that recomputes its state when one of its check boxes changes (CheckedChangeListener). */
abstract class SelectionOwner {
    abstract fun onSelectionChanged()

    companion object {
        @JvmStatic
        fun update(owner: SelectionOwner) = owner.onSelectionChanged()
    }
}
