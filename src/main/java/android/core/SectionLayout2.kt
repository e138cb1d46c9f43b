package android.core

import android.content.Context
import android.widget.LinearLayout

/** The vertical body of the about page, filling the space left by its header. */
class SectionLayout2(context: Context) : SectionLayout(context) {
    init {
        orientation = LinearLayout.VERTICAL
    }
}
