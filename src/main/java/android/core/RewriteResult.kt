package android.core

/** Outcome of finishing a parsed function: is it valid, and did it take the superscript that followed it? */
class RewriteResult(private val valid: Boolean, private val consumed: Boolean) {

    /** Is the function complete and valid? */
    fun isValid(): Boolean = valid

    /** Did the function take the superscript after it (so it is no power)? */
    fun consumedSuffix(): Boolean = consumed

    companion object {
        /** An invalid result. */
        @JvmStatic
        fun invalid(): RewriteResult = RewriteResult(false, false)
    }
}
