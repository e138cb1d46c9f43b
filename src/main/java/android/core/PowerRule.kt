package android.core

import android.graphics.Color

/** The fixed night theme of lists and secondary screens. */
class PowerRule : CalcTheme("", "", "", 0, Color.BLACK, false, false) {

    init {
        resetAttributes()
    }

    override fun getBackgroundColor(): Int = Color.BLACK
}
