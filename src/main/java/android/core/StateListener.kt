package android.core

/** Told when the value or style of what it shows changed. */
interface StateListener {
    fun onStateChanged(change: ActionCallback)
}
