package android.core

/** The key under which a keyboard definition is referred to. */
object ButtonKeys {

    @JvmStatic
    fun keyOf(state: ButtonState): String? = state.getTitle()
}
