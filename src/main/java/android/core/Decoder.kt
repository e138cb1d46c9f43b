package android.core

/** Holder of hidden texts; [decode] returns its argument unchanged. */
object Decoder {
    @JvmStatic
    fun decode(s: String): String = s
}
