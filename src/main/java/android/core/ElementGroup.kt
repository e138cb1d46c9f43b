package android.core

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/**
 * A titled group of detail results: the header comes first, then the results. The group hides
 * itself while none of its results is enabled.
 */
class ElementGroup(context: Context?, private val header: SectionLayout) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        addView(header)
    }

    /** Shows the group when one of its results is enabled; called when a result changes. */
    fun update(model: BaseItem) {
        var anyEnabled = model.getEnabled() == true
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is DetailResultView && child.model.getEnabled() == true) {
                anyEnabled = true
            }
        }
        visibility = if (anyEnabled) View.VISIBLE else View.GONE
    }
}
