package android.core

/** Holds the app's one sound and feedback helper (click sounds, launching the other edition). */
object SoundHolder {
    @JvmStatic
    val instance: FeedbackHelper by lazy { FeedbackHelper() }
}
