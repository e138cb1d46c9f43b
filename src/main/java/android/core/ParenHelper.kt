package android.core

/** The bracket symbols put around an inserted expression. */
object ParenHelper {
    @JvmStatic
    val instance: ParenHelper
        get() = this

    val openSymbol: String = "("
    val closeSymbol: String = ")"
}
