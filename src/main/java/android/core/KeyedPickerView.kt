package android.core

import android.content.Context

// A TintedBitmapView bound to a ButtonKind key; it notifies a listener with that
// key and is shown filled while the key is the current precision mode.

/**
 * Picker view that passes its [ButtonKind] key to a listener when activated.
 */
class KeyedPickerView(
    context: Context?,
    @JvmField var key: ButtonKind,
    size: Int,
) : TintedBitmapView(context, RenderContext.LABELED, size) {
    /** Listener that receives picker interaction callbacks. */
    @JvmField
    var listener: ChartListener? = null

    /** Registers the given listener for picker notifications. */
    fun registerListener(listener: ChartListener?) {
        this.listener = listener
    }

    /** Invokes the stored callback when the view reports interaction. */
    override fun onTap() {
        listener!!.onPicked(key)
    }

    /**
     * Determines whether a filled appearance should be shown: true when the current precision mode equals the key.
     */
    override fun hasFill(): Boolean {
        val settings = AppSettings.current
        return settings.precisionMode == key
    }
}
