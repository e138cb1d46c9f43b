package android.core

import java.lang.ref.WeakReference

/** Remembers the main calculator views that exist, without keeping them alive. */
object ViewRegistry {
    @JvmStatic
    val instance: ViewRegistry
        get() = this

    private val views = ArrayList<WeakReference<CalculatorView>>()

    fun register(view: CalculatorView) {
        views.removeAll { it.get() == null || it.get() === view }
        views.add(WeakReference(view))
    }

    /** The registered views that still exist. */
    fun views(): List<CalculatorView> = views.mapNotNull { it.get() }
}
