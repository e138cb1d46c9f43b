package android.core

/** Shares a captured view. */
interface ShareAction {
    /** Shares the view as an image; false when it could not be captured. */
    fun shareView(): Boolean

    /** Tells the user that the capture came out empty; returns whether it did. */
    fun reportEmptyCapture(): Boolean
}
