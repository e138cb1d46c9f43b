package android.core

import android.graphics.Color

/** The plain theme: light grey keys on a white panel, with the shared default sizes. */
class StandardTheme : CalcTheme("", "", "", 0, Color.WHITE, true, false) {

    init {
        resetAttributes()
    }

    override fun getBackgroundColor(): Int = Color.WHITE
}
