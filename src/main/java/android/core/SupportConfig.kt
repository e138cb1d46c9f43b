package android.core

/** Contact data of the support; the address is a hidden string. */
object SupportConfig {
    @JvmStatic
    fun getFeedbackAddress(): String = ValueDecoder.decode("")
}
