package android.core

/** Something a view watches: while it is active the view shows its state, and [refresh] redraws it. */
abstract class ActivatableItem {
    abstract fun isActive(): Boolean

    abstract fun refresh()
}
