package android.core

/** The running session and the render context that screens use by default. */
object SessionState {
    @JvmField
    val DEFAULT: RenderContext = RenderContext.DEFAULT

    @JvmStatic
    fun current(): SessionController? = SessionController.getInstance()
}
