package android.core

import android.graphics.Color

/** The fixed night theme of dialogs and menus. */
class ProductRule : CalcTheme("", "", "", 0, Color.BLACK, false, false) {

    init {
        resetAttributes()
    }

    override fun getBackgroundColor(): Int = Color.BLACK

    companion object {
        /** The background colour of this theme. */
        @JvmStatic
        fun loadPreferences(): Int = (RuleRegistry.productRule as CalcTheme).getBackgroundColor()
    }
}
