/*
 * A vertical LinearLayout that switches between two child layouts: onToggled(true) shows the shown
 * layout and removes the hidden one, and false does the reverse. Both setters must run before the
 * first toggle.
 */
package android.core

import android.content.Context
import android.view.View
import android.widget.LinearLayout

class ToggleLayout(context : Context) : LinearLayout(context), IndicatorListener {

    private var hiddenLayout : LinearLayout? = null
    private var shownLayout : LinearLayout? = null

    init { orientation = VERTICAL }

    fun setHiddenLayout(layout : LinearLayout) { hiddenLayout = layout }
    fun setShownLayout(layout : LinearLayout) { shownLayout= layout }

    override fun onToggled(z: Boolean) {
        // GONE frees the layout's space rather than just hiding it.
        hiddenLayout!!.visibility = if (z) View.GONE else View.VISIBLE
        shownLayout!!.visibility = if (z) View.VISIBLE else View.GONE
    }
}
