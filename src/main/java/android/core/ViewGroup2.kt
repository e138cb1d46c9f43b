package android.core

import android.content.Context
import android.widget.LinearLayout

/** A vertical group that indents the views of a detail item. */
class ViewGroup2(context: Context?) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }
}
