package android.core

import android.view.View

/** Prepares views of the list screens the way the app's views are prepared. */
object ViewHelper {
    @JvmStatic
    fun setup(view: View, enabled: Boolean) = StringDecoder.requireView(view, enabled)

    @JvmStatic
    fun requireView(view: View, enabled: Boolean) = StringDecoder.requireView(view, enabled)
}
