package android.core

import android.graphics.Color

/** The fixed day theme of lists and secondary screens. */
class SumRule : CalcTheme("", "", "", 0, Color.WHITE, false, false) {

    init {
        resetAttributes()
    }

    override fun getBackgroundColor(): Int = Color.WHITE
}
